/*
 * Exercises the five jobs of ElasticAnomalyDetectionService end to end against one Elasticsearch
 * node. Each test bulk-loads documents into indices named anomaly_agg_data_ or anomaly_metrics_
 * plus yyyyMMdd and builds a RestRequest with request(). It then calls one job and compares series
 * names, values at two half-hour points, feature lists or alarm rows. The node and its RestClient
 * start once in startElasticsearch and are shared through a static field, while JUnit's default
 * per-method lifecycle gives each test a fresh service.
 */
package org.elrerio.anomalydetection.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.elrerio.anomalydetection.stubs.StandInElasticsearch;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;

/**
 * Runs the service against one Elasticsearch node on the port of the tests' own
 * anomalydetection.properties. Every test writes its documents into the daily indices of its own
 * days; the JVM runs in UTC.
 */
class ElasticAnomalyDetectionServiceTest {

    private static RestClient client;

    /**
     * An instance field, so each test method gets its own service; calls within one test share it,
     * which repeatedCallsOfOneServiceReuseItsClient depends on.
     */
    private final ElasticAnomalyDetectionService service = new ElasticAnomalyDetectionService();

    @BeforeAll
    static void startElasticsearch() throws Exception {
        // Runs once before any test. open starts the node and puts the index template before it
        // returns the client, so every later load goes to a running node.
        client = StandInElasticsearch.open();
    }

    /** Writes documents, given as JSON with single quotes, into one index. */
    private static void load(String index, String... docs) throws Exception {
        StringBuilder bulk = new StringBuilder();
        for (String doc : docs) {
            // Each document becomes an action line naming the index followed by its source line,
            // each ending in a newline as the bulk API requires. For example, {'a':1} into idx
            // gives {"index":{"_index":"idx"}} then {"a":1}. Every single quote is replaced, so
            // document text cannot carry an apostrophe.
            bulk.append("{\"index\":{\"_index\":\"").append(index).append("\"}}\n").append(doc.replace('\'', '"')).append('\n');
        }
        // bulk asks for a refresh, so the documents are searchable as soon as load returns.
        StandInElasticsearch.bulk(client, bulk.toString());
    }

    /** A metrics document of tenant 1 with entropy set, at a UTC time, with further fields. */
    private static String metric(String time, String trafficClass, String fields) {
        // For example, metric("D 10:05:00", "1", "'value':3") yields a document with time 'D
        // 10:05:00 UTC' and value 3. The comma before fields is always written, so fields must
        // hold at least one field.
        return "{'tenant_id':'1','entropy':true,'traffic_class_id':'" + trafficClass + "','time':'" + time + " UTC'," + fields + "}";
    }

    /**
     * Always tenant 1, traffic class 1 and key name SA. The value is written unquoted as a double,
     * so 3 becomes 3.0 in the JSON.
     */
    private static String aggData(String time, String keyValue, String attributeName, double value) {
        return "{'tenant_id':'1','traffic_class_id':'1','agg_key_name':'SA','agg_key_value':'" + keyValue + "','attribute_name':'"
                + attributeName + "','attribute_value':" + value + ",'time':'" + time + " UTC'}";
    }

    /** A request between two UTC times given as yyyy-MM-ddTHH:mm:ss. */
    private static RestRequest request(String from, String to, int interval) {
        RestRequest request = new RestRequest();
        // Appending Z makes Instant.parse read the time as UTC, and the epoch milliseconds are
        // then stored as strings. For example, 10:00:00 and 11:00:00 of one day are 3600000 apart.
        request.setFromTime(String.valueOf(Instant.parse(from + "Z").toEpochMilli()));
        request.setToTime(String.valueOf(Instant.parse(to + "Z").toEpochMilli()));
        request.setInterval(interval);
        // These are shared defaults; tests override single fields after calling request().
        request.setTrafficClassKey("1");
        request.setFeatureKey("SA");
        request.setFeatureAttribute("initB");
        return request;
    }

    private static List<String> names(List<NetflowExporterDateHistogramBucket> series) {
        List<String> names = new ArrayList<>();
        series.forEach(bucket -> names.add(bucket.getName()));
        return names;
    }

    /** The values of one series at 10:00 and 10:30 of a day. */
    private static List<Double> halfHours(NetflowExporterDateHistogramBucket series, String day) {
        // Keys are ISO times with two fraction digits and Z. A missing point gives null, and
        // List.of rejects null, so it fails the test with NullPointerException rather than an
        // assertion message.
        return List.of(series.getPositiveMap().get(day + "T10:00:00.00Z"), series.getPositiveMap().get(day + "T10:30:00.00Z"));
    }

    private static Map<String, Object> row(String key, String attribute, String trafficClass, String start, String end) {
        // Map equality depends only on entries, so this row equals any map the service returns
        // with the same five entries, whatever its type or order.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("agg_key", key);
        row.put("attribute", attribute);
        row.put("traffic_class", trafficClass);
        row.put("startTime", start);
        row.put("endTime", end);
        return row;
    }

    @Test
    void topKeysChartGivesTenBestKeysWithAveragesPerInterval() throws Exception {
        List<String> docs = new ArrayList<>();
        // Keys k101 to k111 get values 1 to 11 at 10:05, so eleven keys compete for ten places and
        // k101 drops out.
        for (int i = 1; i <= 11; i++) {
            docs.add(aggData("2026-01-05 10:05:00", "k" + (100 + i), "initB", i));
        }
        // A second point makes k111 average (11 + 3) / 2 = 7. k111 is still expected first
        // although k110 averages 10, so ranking is not by that average.
        docs.add(aggData("2026-01-05 10:10:00", "k111", "initB", 3));
        // Left out of the result because its attribute is respB, not the requested initB.
        docs.add(aggData("2026-01-05 10:10:00", "k200", "respB", 50));
        load("anomaly_agg_data_20260105", docs.toArray(new String[0]));

        List<NetflowExporterDateHistogramBucket> series = service.getAggregatedData(request("2026-01-05T10:00:00", "2026-01-05T11:00:00", 1800));

        assertEquals(List.of("k111", "k110", "k109", "k108", "k107", "k106", "k105", "k104", "k103", "k102"), names(series));
        // Nothing falls between 10:30 and 11:00, so the second point is expected as 0.0 rather
        // than missing.
        assertEquals(List.of(7.0, 0.0), halfHours(series.get(0), "2026-01-05"));
        assertEquals(List.of(10.0, 0.0), halfHours(series.get(1), "2026-01-05"));
    }

    @Test
    void topKeysChartReadsFlowsInAnyCaseAsFlowCount() throws Exception {
        load("anomaly_agg_data_20260115", aggData("2026-01-15 10:05:00", "k1", "flowCount", 4),
                aggData("2026-01-15 10:05:00", "k2", "flows", 9));
        RestRequest request = request("2026-01-15T10:00:00", "2026-01-15T11:00:00", 1800);
        // "Flows" is expected to match only the flowCount document (k1, value 4), not the one
        // whose attribute is flows.
        request.setFeatureAttribute("Flows");

        List<NetflowExporterDateHistogramBucket> series = service.getAggregatedData(request);

        assertEquals(List.of("k1"), names(series));
        assertEquals(List.of(4.0, 0.0), halfHours(series.get(0), "2026-01-15"));
    }

    @Test
    void metricsChartGivesRangeBaselineThresholdsAndAlarms() throws Exception {
        load("anomaly_metrics_20260106",
                metric("2026-01-06 10:05:00", "1", "'feature':'SA_flows','value':4,'baseline':5,'threshold_lower':2,'threshold_upper':8,'alarm':true,'anomaly_score_alarm':false"),
                metric("2026-01-06 10:10:00", "1", "'feature':'SA_flows','value':-3,'baseline':7,'threshold_lower':4,'threshold_upper':10,'alarm':false,'anomaly_score_alarm':true"),
                metric("2026-01-06 10:10:00", "2", "'feature':'SA_flows','value':100,'baseline':100,'threshold_lower':100,'threshold_upper':100,'alarm':false,'anomaly_score_alarm':false"),
                metric("2026-01-06 10:10:00", "1", "'feature':'DA_dp','value':100,'baseline':100,'threshold_lower':100,'threshold_upper':100,'alarm':false,'anomaly_score_alarm':false"));
        RestRequest request = request("2026-01-06T10:00:00", "2026-01-06T11:00:00", 1800);
        request.setFeature("SA_flows");

        List<NetflowExporterDateHistogramBucket> series = service.getAllData(request);

        assertEquals(List.of("Min value", "Max value", "Baseline", "Threshold", "Threshold", "Alarm", "Alarm Score"), names(series));
        List<List<Double>> values = new ArrayList<>();
        series.forEach(bucket -> values.add(halfHours(bucket, "2026-01-06")));
        assertEquals(List.of(List.of(-3.0, 0.0), List.of(4.0, 0.0), List.of(6.0, 0.0), List.of(3.0, 0.0), List.of(9.0, 0.0),
                List.of(1.0, 0.0), List.of(2.0, 0.0)), values);
    }

    @Test
    void normalizedMetricsChartReadsNormValueWithConstantBaselineAndThresholds() throws Exception {
        load("anomaly_metrics_20260116",
                metric("2026-01-16 10:05:00", "1", "'value':40,'norm_value':0.2,'baseline':30,'threshold_lower':20,'threshold_upper':50,'alarm':false,'anomaly_score_alarm':false"),
                metric("2026-01-16 10:35:00", "1", "'value':90,'norm_value':0.9,'baseline':30,'threshold_lower':20,'threshold_upper':50,'alarm':true,'anomaly_score_alarm':false"));
        RestRequest request = request("2026-01-16T10:00:00", "2026-01-16T11:00:00", 1800);
        request.setNormalized(true);

        List<NetflowExporterDateHistogramBucket> series = service.getAllData(request);

        assertEquals(List.of("Min value", "Max value", "Baseline", "Threshold", "Threshold", "Alarm", "Alarm Score"), names(series));
        List<List<Double>> values = new ArrayList<>();
        series.forEach(bucket -> values.add(halfHours(bucket, "2026-01-16")));
        assertEquals(List.of(List.of(0.2, 0.9), List.of(0.2, 0.9), List.of(0.5, 0.5), List.of(0.0, 0.0), List.of(1.0, 1.0),
                List.of(0.0, 1.0), List.of(0.0, 0.0)), values);
    }

    @Test
    void metricsChartWithEmptyTrafficClassReadsEveryTrafficClass() throws Exception {
        load("anomaly_metrics_20260117",
                metric("2026-01-17 10:05:00", "1", "'value':3"),
                metric("2026-01-17 10:10:00", "2", "'value':9"));
        RestRequest request = request("2026-01-17T10:00:00", "2026-01-17T11:00:00", 1800);
        // Both documents fall in the first half hour. With the class filter empty, Min value is 3
        // and Max value 9, taken across classes 1 and 2.
        request.setTrafficClassKey("");

        List<NetflowExporterDateHistogramBucket> series = service.getAllData(request);

        assertEquals(List.of(3.0, 0.0), halfHours(series.get(0), "2026-01-17"));
        assertEquals(List.of(9.0, 0.0), halfHours(series.get(1), "2026-01-17"));
    }

    @Test
    void featureListsKeepRankedNamesInRankOrder() throws Exception {
        load("anomaly_metrics_20260107",
                metric("2026-01-07 10:05:00", "1", "'agg_key':'DA','attribute':'initB'"),
                metric("2026-01-07 10:05:00", "2", "'agg_key':'sp','attribute':'bytes'"),
                metric("2026-01-07 10:05:00", "2", "'agg_key':'proto','attribute':'initB'"));
        load("anomaly_agg_data_20260107", aggData("2026-01-07 10:05:00", "k1", "flows", 1),
                aggData("2026-01-07 10:05:00", "k1", "flowCount", 1));

        ElasticAnomalyDetectionService.FeatureResponse features = service.getFeatures(request("2026-01-07T10:00:00", "2026-01-07T11:00:00", 1800));

        // Labels are the values in upper case. The lists hold only some loaded names (no proto,
        // bytes or flowCount), and class 2, with two documents, comes before class 1.
        assertEquals(List.of("SP=sp", "DA=DA"), labelsAndValues(features.getListKeys()));
        assertEquals(List.of("FLOWS=flows", "INITB=initB"), labelsAndValues(features.getListAttribute()));
        assertEquals(List.of("2=2", "1=1"), labelsAndValues(features.getListTrafficClassKeys()));
    }

    private static List<String> labelsAndValues(List<ElasticAnomalyDetectionService.Feature> features) {
        List<String> list = new ArrayList<>();
        features.forEach(feature -> list.add(feature.getLabel() + "=" + feature.getValue()));
        return list;
    }

    @Test
    void alarmCountsCountAlarmAndScoreAlarmMinutesPerInterval() throws Exception {
        load("anomaly_metrics_20260108",
                metric("2026-01-08 10:01:00", "1", "'alarm':true,'anomaly_score_alarm':false"),
                metric("2026-01-08 10:02:00", "1", "'alarm':true,'anomaly_score_alarm':true"),
                metric("2026-01-08 10:03:00", "1", "'alarm':false,'anomaly_score_alarm':false"),
                metric("2026-01-08 10:40:00", "2", "'alarm':true,'anomaly_score_alarm':false"));

        List<NetflowExporterDateHistogramBucket> counts = service.getAlarmCounts(request("2026-01-08T10:00:00", "2026-01-08T11:00:00", 1800));

        assertEquals(List.of("Alarms count", "Score alarms count"), names(counts));
        assertEquals(List.of(2.0, 1.0), halfHours(counts.get(0), "2026-01-08"));
        assertEquals(List.of(1.0, 0.0), halfHours(counts.get(1), "2026-01-08"));
    }

    @Test
    void alarmTableMergesConsecutiveMinutesAndLeavesARunningAlarmOpen() throws Exception {
        load("anomaly_metrics_20260109",
                metric("2026-01-09 10:01:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"),
                metric("2026-01-09 10:02:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"),
                metric("2026-01-09 10:03:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"),
                metric("2026-01-09 10:04:00", "1", "'agg_key':'SA','attribute':'flows','alarm':false"),
                metric("2026-01-09 10:05:00", "2", "'agg_key':'DA','attribute':'initB','alarm':true"),
                metric("2026-01-09 10:10:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"),
                metric("2026-01-09 10:11:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"));

        List<Map<String, Object>> rows = service.getAlarmsTable(request("2026-01-09T10:00:00", "2026-01-09T10:11:30", 60));

        // The rows are compared as a set because their order is not fixed. The size check then
        // catches duplicates that the set would collapse.
        assertEquals(Set.of(row("SA", "flows", "1", "2026-01-09 10:01:00 UTC", "2026-01-09 10:03:00 UTC"),
                row("SA", "flows", "1", "2026-01-09 10:10:00 UTC", "-"),
                row("DA", "initB", "2", "2026-01-09 10:05:00 UTC", "2026-01-09 10:05:00 UTC")), new HashSet<>(rows));
        assertEquals(3, rows.size());
    }

    @Test
    void rangeOverTwoDaysReadsBothDailyIndicesAndSkipsADayWithoutIndex() throws Exception {
        load("anomaly_metrics_20260120", metric("2026-01-20 23:59:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"));
        load("anomaly_metrics_20260121", metric("2026-01-21 00:00:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"));

        // The range starts on a day with no index, and that day is expected to be skipped without
        // error. The last minute of one day and the first of the next merge across the two indices
        // into a single closed row.
        List<Map<String, Object>> rows = service.getAlarmsTable(request("2026-01-19T12:00:00", "2026-01-21T12:00:00", 60));

        assertEquals(List.of(row("SA", "flows", "1", "2026-01-20 23:59:00 UTC", "2026-01-21 00:00:00 UTC")), rows);

        // With no daily index in the range, another application's index of the cluster is not read.
        Request other = new Request("PUT", "/flow_records");
        // The mapping gives flow_records a time field in the same date format, so only the index
        // name keeps its document out of the result.
        other.setJsonEntity("{\"mappings\":{\"properties\":{\"time\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd HH:mm:ss z\"}}}}");
        client.performRequest(other);
        load("flow_records", metric("2026-01-23 10:05:00", "1", "'agg_key':'SA','attribute':'flows','alarm':true"));
        // An empty list, not null, is expected when the range has no daily index.
        assertEquals(List.of(), service.getAlarmsTable(request("2026-01-23T10:00:00", "2026-01-23T11:00:00", 60)));
    }

    @Test
    void repeatedCallsOfOneServiceReuseItsClient() {
        RestRequest request = request("2026-01-05T10:00:00", "2026-01-05T11:00:00", 1800);
        service.getAlarmsTable(request);
        // Counts the Apache async client's I/O dispatcher threads after a first call, so the
        // service's client already exists. A client created by a later call would add threads to
        // the count.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("I/O dispatcher")).count();

        service.getAlarmsTable(request);
        service.getAlarmsTable(request);

        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("I/O dispatcher")).count());
    }

    @Test
    void unparseableFromTimeGivesEachJobsFailureResult() {
        RestRequest request = request("2026-01-05T10:00:00", "2026-01-05T11:00:00", 1800);
        // An unparseable time is expected to give each job its own failure result: empty lists for
        // the chart and feature jobs, and null for the two alarm jobs.
        request.setFromTime("yesterday");

        assertTrue(service.getAggregatedData(request).isEmpty());
        assertTrue(service.getAllData(request).isEmpty());
        ElasticAnomalyDetectionService.FeatureResponse features = service.getFeatures(request);
        assertTrue(features.getListKeys().isEmpty() && features.getListAttribute().isEmpty() && features.getListTrafficClassKeys().isEmpty());
        assertNull(service.getAlarmCounts(request));
        assertNull(service.getAlarmsTable(request));
    }
}
