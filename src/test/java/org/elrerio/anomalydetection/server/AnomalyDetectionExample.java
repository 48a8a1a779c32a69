/*
 * Builds one RestRequest from up to seven command-line arguments laid over defaults. It then calls
 * the five jobs in turn on a single ElasticAnomalyDetectionService and prints each result. Chart
 * series go through printSeries, feature lists through printFeatures, and alarm rows are printed
 * field by field.
 */
package org.elrerio.anomalydetection.server;

import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;

/**
 * Runs the five jobs of ElasticAnomalyDetectionService against the Elasticsearch of
 * anomalydetection.properties and prints what they return.
 * Arguments: fromTime toTime interval trafficClassKey featureKey featureAttribute normalized; the
 * defaults cover stubs/sample-data.ndjson.
 */
public class AnomalyDetectionExample {

    public static void main(String[] args) {
        // The defaults are in argument order and are used wherever fewer arguments are given.
        String[] values = {"1797332400000", "1797422730000", "3600", "1", "SA", "flows", "false"};
        // Copies the arguments over the defaults position by position. Missing arguments keep
        // their defaults and arguments beyond the seventh are ignored, so a single argument
        // replaces only fromTime.
        System.arraycopy(args, 0, values, 0, Math.min(args.length, values.length));
        RestRequest request = new RestRequest();
        request.setFromTime(values[0]);
        request.setToTime(values[1]);
        // A non-numeric interval makes Integer.parseInt throw NumberFormatException, which ends
        // the run before any query is sent.
        request.setInterval(Integer.parseInt(values[2]));
        request.setTrafficClassKey(values[3]);
        request.setFeatureKey(values[4]);
        request.setFeatureAttribute(values[5]);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so text such as
        // "yes" gives false.
        request.setNormalized(Boolean.parseBoolean(values[6]));

        ElasticAnomalyDetectionService service = new ElasticAnomalyDetectionService();
        System.out.println("== Top keys chart (getAggregatedData) ==");
        printSeries(service.getAggregatedData(request));
        System.out.println("== Metrics chart (getAllData) ==");
        printSeries(service.getAllData(request));
        System.out.println("== Feature lists (getFeatures) ==");
        ElasticAnomalyDetectionService.FeatureResponse features = service.getFeatures(request);
        printFeatures("keys", features.getListKeys());
        printFeatures("attributes", features.getListAttribute());
        printFeatures("traffic classes", features.getListTrafficClassKeys());
        System.out.println("== Alarm counts (getAlarmCounts) ==");
        printSeries(service.getAlarmCounts(request));
        System.out.println("== Alarm table (getAlarmsTable) ==");
        // Each row is a map; a key missing from it prints as "null" through string concatenation.
        for (Map<String, Object> row : service.getAlarmsTable(request)) {
            System.out.println(row.get("agg_key") + " " + row.get("attribute") + " traffic class " + row.get("traffic_class")
                    + ": " + row.get("startTime") + " to " + row.get("endTime"));
        }
        // The service leaves its REST clients open.
        System.exit(0);
    }

    private static void printSeries(List<NetflowExporterDateHistogramBucket> series) {
        for (NetflowExporterDateHistogramBucket bucket : series) {
            // Prints the map's toString, so points appear in the map's iteration order, which is
            // insertion order for the bucket's LinkedHashMap.
            System.out.println(bucket.getName() + ": " + bucket.getPositiveMap());
        }
    }

    private static void printFeatures(String title, List<ElasticAnomalyDetectionService.Feature> features) {
        // Writes one line per list: the title, then label=value for each feature. An empty list
        // prints only the title and its colon.
        StringBuilder line = new StringBuilder(title + ":");
        for (ElasticAnomalyDetectionService.Feature feature : features) {
            line.append(" ").append(feature.getLabel()).append("=").append(feature.getValue());
        }
        System.out.println(line);
    }
}
