/*
 * Reads anomaly-detection metrics from Elasticsearch and turns them into chart series, feature
 * pick lists and an alarm table. getAggregatedData, getAllData, getFeatures, getAlarmCounts and
 * getAlarmsTable first call prepareElastic, which sets the shared client that getDataForOneKey and
 * getData then use directly. Each search is built the same way: getIndices picks the daily indices
 * covering the request's epoch-millisecond from/to strings, and a bool query filters by tenant and
 * a formatted time window. Date-histogram or terms buckets are then copied into
 * NetflowExporterDateHistogramBucket series. getAggregatedData runs one extra search per top key
 * through getDataForOneKey, getAllData runs one getData search per metric field, and
 * getAlarmsTable groups alarm hits into runs of consecutive minutes. Failures are logged and
 * become empty lists, partial lists or null, depending on the method.
 */
package org.elrerio.anomalydetection.server;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.LongBounds;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedDateHistogram;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.AvgAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.aggregations.metrics.Sum;
import org.elasticsearch.search.aggregations.metrics.SumAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.utility.Colors;

public class ElasticAnomalyDetectionService {
    /**
     * Shared search client, null until prepareElastic first builds it. getDataForOneKey and
     * getData never call prepareElastic, so they depend on an entry point having run it first on
     * this instance.
     */
    RestHighLevelClient client;
    private static Logger logger = LogManager.getLogger(ElasticAnomalyDetectionService.class);
    /**
     * Sort order
     */
    private HashMap<String,Integer> getFeaturesSort(){
        // Rank table for feature names. getFeatures keeps only terms that appear here and
        // sortByValue orders them by ascending rank, so "flows" is listed first and "respB" last.
        // Names are matched exactly and case-sensitively, so a stored name such as "flowCount" has
        // no rank.
        HashMap<String,Integer> map =new HashMap<String,Integer>();
        map.put("flows",1);
        map.put("SA",2);
        map.put("sp",3);
        map.put("DA",4);
        map.put("dp",5);
        map.put("initP",6);
        map.put("initB",7);
        map.put("respP",8);
        map.put("respB",9);
        return map;
    }

    /**
     * Initialize elastic connection from config file
     */
    private void prepareElastic(){
        // Reads elasticAddress, elasticPort and scheme from anomalydetection.properties on the
        // classpath. The port must parse as an integer. Every public entry point calls this; the
        // first call that builds a client keeps it, and later calls reuse it.
        if (client != null) {
            // Once a client exists, the properties file is not read again, so property changes
            // need a new service instance.
            return;
        }
        Properties props = new Properties();
        HttpHost httpHost=null;
        // The resource is looked up through ElasticConnectionProvider's class loader, not this
        // class's. Try-with-resources closes the stream on every path.
        try (InputStream fis = ElasticConnectionProvider.class.getClassLoader()
                .getResourceAsStream("anomalydetection.properties")) {
            props.load(fis);
            String elasticAddress = (String) props.get("elasticAddress");
            String elasticPort = (String) props.get("elasticPort");
            // A missing or non-numeric port makes parseInt throw. The catch below then leaves
            // httpHost null.
            int elasticPortNum = Integer.parseInt(elasticPort);
            String scheme = (String) props.get("scheme");
            httpHost = new HttpHost(elasticAddress, elasticPortNum, scheme);

        }catch(Exception e){
            // The failure is only logged. Execution continues to the client construction with
            // whatever httpHost holds.
            logger.error("Error creating elastic host for anomaly detection",e);
        }

        // Runs after a failed read as well, with httpHost still null in that case.
        client = new RestHighLevelClient(RestClient.builder(httpHost));
    }

    /**
     * Class for features in response of getFeatures method
     */
    public class Feature{
        /**
         * Display text. getFeatures sets it to the upper-cased name for keys and attributes, and
         * to the raw term for traffic classes.
         */
        private String label;
        /**
         * The stored term as found in the index, which the request later sends back as a filter
         * value.
         */
        private String value;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Class for response in getFeatures method
     */
    public class FeatureResponse{
        /**
         * All three lists start empty, so a FeatureResponse returned after a failed getFeatures
         * carries empty lists rather than nulls.
         */
        private List<Feature> listAttribute=new ArrayList<>();
        private List<Feature> listKeys=new ArrayList<>();
        private List<Feature> listTrafficClassKeys=new ArrayList<>();

        public List<Feature> getListTrafficClassKeys() {
            return listTrafficClassKeys;
        }

        public void setListTrafficClassKeys(List<Feature> listTrafficClassKeys) {
            this.listTrafficClassKeys = listTrafficClassKeys;
        }

        public List<Feature> getListAttribute() {
            return listAttribute;
        }

        public void setListAttribute(List<Feature> listAttribute) {
            this.listAttribute = listAttribute;
        }

        public List<Feature> getListKeys() {
            return listKeys;
        }

        public void setListKeys(List<Feature> listKeys) {
            this.listKeys = listKeys;
        }
    }

    /**
     * Get aggregated data from elastic anomaly_agg_data_ index
     */
    public List<NetflowExporterDateHistogramBucket> getAggregatedData(RestRequest request){
        // The catch returns this same list, so a failure yields whatever series were added before
        // it, usually none because most failures happen before the loop.
        List<NetflowExporterDateHistogramBucket> list=new ArrayList<>();
        try {
            prepareElastic();

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            // The range bounds are sent as text in this pattern, formatted in the JVM default time
            // zone, with the zone written as its short name.
            String pattern = "yyyy-MM-dd HH:mm:ss z";
            DateFormat df = new SimpleDateFormat(pattern);
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            // The tenant filter is the fixed value "1" in every query of this class.
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("tenant_id", "1"));
            // Here the traffic class filter is always applied, even when the key is empty.
            // getDataForOneKey and getData skip it when it is null or empty.
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("traffic_class_id", request.getTrafficClassKey()));
            // Mutates the request: "flows" in any letter case is rewritten to the stored name
            // flowCount. The same request object is passed to getDataForOneKey, so the per-key
            // queries see the rewritten names. A null feature attribute or key throws here and
            // ends in the catch.
            if (request.getFeatureAttribute().toUpperCase().equals("FLOWS")) {
                request.setFeatureAttribute("flowCount");
            }
            if (request.getFeatureKey().toUpperCase().equals("FLOWS")) {
                request.setFeatureKey("flowCount");
            }
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("attribute_name", request.getFeatureAttribute()));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("agg_key_name", request.getFeatureKey()));
            // gt and lt exclude documents stamped exactly at from or to. getData uses inclusive
            // bounds instead.
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").gt(df.format(new Date(Long.parseLong(request.getFromTime())))));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").lt(df.format(new Date(Long.parseLong(request.getToTime())))));
            searchSourceBuilder.query(boolQueryBuilder);

            // Picks at most ten agg_key_value terms, ordered by their largest attribute_value,
            // highest first. For example, keys with peaks 90, 40 and 70 come back in the order 90,
            // 70, 40, and each becomes one series.
            TermsAggregationBuilder agg = AggregationBuilders.terms("all_agg_key").field("agg_key_value").size(10).order(BucketOrder.aggregation("max_value", false));
            agg.subAggregation(AggregationBuilders.max("max_value").field("attribute_value"));
            searchSourceBuilder.aggregation(agg);

            // The ranking search and every per-key search compute the same index list separately,
            // one existence check per day each time.
            SearchRequest searchRequest = new SearchRequest(getIndices(request, "anomaly_agg_data_"));
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            Terms aggregation = searchResponse.getAggregations().get("all_agg_key");

            // Each bucket costs one more search, so a full result runs up to eleven searches in
            // total.
            for (Terms.Bucket entry : aggregation.getBuckets()) {

                String keySource=entry.getKeyAsString();

                // getDataForOneKey returns null when its search fails; that key gets no series.
                NetflowExporterDateHistogramBucket bucket=getDataForOneKey(request,keySource);

                if (bucket != null) {
                    list.add(bucket);
                }
            }
            return list;
        }catch (Exception e){
            logger.error("Error getting aggregated anomaly detection chart data",e);
            return list;
        }
    }

    /**
     * Builds the time series for one agg_key_value: the average attribute_value per interval
     * bucket. The feature names must already be the stored ones (getAggregatedData maps "flows"
     * first). Returns null on any failure, which its caller treats as "skip this key".
     */
    public NetflowExporterDateHistogramBucket getDataForOneKey(RestRequest request,String key){
        NetflowExporterDateHistogramBucket oneBucket=new NetflowExporterDateHistogramBucket();

        try {

            String pattern = "yyyy-MM-dd HH:mm:ss z";
            DateFormat df = new SimpleDateFormat(pattern);

            oneBucket.setName(key);
            oneBucket.setDescription(key);
            // The color argument comes from the key's hashCode, so a given key gets the same
            // argument on every call and each series keeps its color across refreshes.
            oneBucket.setPositiveColor(Colors.getInstance().get(Math.abs(key.hashCode())));
            oneBucket.setTwoDecimalPlaces(true);
            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();

            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("tenant_id", "1"));

            // Unlike getAggregatedData, the traffic class filter is only added when a key is
            // given, so an empty key matches every class.
            if (request.getTrafficClassKey()!=null && !request.getTrafficClassKey().isEmpty()) {
                boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("traffic_class_id", request.getTrafficClassKey()));
            }
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("agg_key_value", key));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("attribute_name", request.getFeatureAttribute()));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("agg_key_name", request.getFeatureKey()));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").gt(df.format(new Date(Long.parseLong(request.getFromTime())))));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").lt(df.format(new Date(Long.parseLong(request.getToTime())))));
            searchSourceBuilder.query(boolQueryBuilder);
            // Buckets are getInterval() seconds wide. extendedBounds uses the raw from/to
            // milliseconds, so empty buckets are still created across the whole range. For a
            // one-hour range and interval 300, buckets start every five minutes across the hour
            // whether or not documents exist, which keeps every key's series on the same time
            // axis.
            DateHistogramAggregationBuilder histAggr = AggregationBuilders.dateHistogram("avg_values_over_time").fixedInterval(DateHistogramInterval.seconds(request.getInterval())).field("time").extendedBounds(new LongBounds(Long.parseLong(request.getFromTime()), Long.parseLong(request.getToTime())));
            AvgAggregationBuilder avgAggr = AggregationBuilders.avg("avg_value").field("attribute_value");
            histAggr.subAggregation(avgAggr);
            searchSourceBuilder.aggregation(histAggr);

            SearchRequest searchRequest = new SearchRequest(getIndices(request, "anomaly_agg_data_"));
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            ParsedDateHistogram values = searchResponse.getAggregations().get("avg_values_over_time");

            // Bucket keys come back in ascending time order, and each bucket adds one point.
            for (Histogram.Bucket entry : values.getBuckets()) {
                Avg aggr=entry.getAggregations().get("avg_value");
                String time = entry.getKeyAsString();
                // For a key written as date, space, clock time, space, zone, the first space
                // becomes "T" and the second becomes ".00", giving an ISO-like stamp. A key with
                // fewer spaces is changed less.
                time = time.replaceFirst(" ", "T");
                time = time.replaceFirst(" ", ".00");
                // An empty bucket's average is not a finite number, so it is plotted as 0. A gap
                // in the data therefore reads as zero rather than a break in the line.
                if (Double.isFinite(aggr.getValue())) {
                    oneBucket.addToPositiveMap(time, aggr.getValue());
                } else {
                    oneBucket.addToPositiveMap(time, Double.valueOf(0));
                }
            }

            return oneBucket;
        }catch(Exception e){
            logger.error("Error getting aggregated anomaly detection chart data",e);
            // Null rather than a partial series, so getAggregatedData drops the whole key instead
            // of plotting half a line.
            return null;
        }

    }

    /**
     * Get source data from anomaly_metrics_
     */
    public List<NetflowExporterDateHistogramBucket> getAllData(RestRequest request){
        // Returned after the catch too, so a failure part-way yields only the series added up to
        // that point.
        List<NetflowExporterDateHistogramBucket> list=new ArrayList<>();
        try
        {
            prepareElastic();

            // Five series are prepared up front. Which of them get data, and from where, depends
            // on isNormalized.
            NetflowExporterDateHistogramBucket minResult=new NetflowExporterDateHistogramBucket();
                minResult.setName("Min value");
            minResult.setDescription("DescMinValue");
            minResult.setTwoDecimalPlaces(true);
            minResult.setPositiveColor(Colors.getInstance().getGreen());

            NetflowExporterDateHistogramBucket maxResult=new NetflowExporterDateHistogramBucket();
            maxResult.setName("Max value");
            maxResult.setDescription("DescMaxValue");
            maxResult.setTwoDecimalPlaces(true);
            // Fixed color string for the max series. The min series uses the palette's green.
            maxResult.setPositiveColor("#90EE90");

            NetflowExporterDateHistogramBucket baselineResult=new NetflowExporterDateHistogramBucket();
            baselineResult.setName("Baseline");
            baselineResult.setDescription("DescBaseline");
            baselineResult.setTwoDecimalPlaces(true);
            baselineResult.setPositiveColor(Colors.getInstance().getBlue());

            NetflowExporterDateHistogramBucket thresholdLowerResult=new NetflowExporterDateHistogramBucket();
            // Both threshold series use the name "Threshold" and differ only in their description,
            // so they appear as one legend label in two lines.
            thresholdLowerResult.setName("Threshold");
            thresholdLowerResult.setDescription("DescThreshold_lower");
            thresholdLowerResult.setTwoDecimalPlaces(true);
            thresholdLowerResult.setPositiveColor("#535353");

            NetflowExporterDateHistogramBucket thresholdUpperResult=new NetflowExporterDateHistogramBucket();
            thresholdUpperResult.setName("Threshold");
            thresholdUpperResult.setDescription("DescThreshold_upper");
            thresholdUpperResult.setTwoDecimalPlaces(true);
            thresholdUpperResult.setPositiveColor("#535353");

            SearchResponse searchResponseValue;

            // Normalized mode reads norm_value, otherwise value. For these two fields getData asks
            // for min_value and max_value sub-aggregations instead of an average.
            if (request.isNormalized()==true) {
               searchResponseValue = getData(request, "norm_value");
            }else{
                searchResponseValue = getData(request, "value");
            }

            // If getData failed it returned null, and this dereference throws. The catch then
            // returns the list before anything was added.
            ParsedDateHistogram valuesValue = searchResponseValue.getAggregations().get("avg_values_over_time");

            for (Histogram.Bucket entry : valuesValue.getBuckets()) {
                Min aggr=entry.getAggregations().get("min_value");
                Max maxAggr=entry.getAggregations().get("max_value");
                String time=entry.getKeyAsString();
                time=time.replaceFirst(" ","T");
                time=time.replaceFirst(" ",".00");
                // Empty buckets give a non-finite min, which is plotted as 0.
                if (Double.isFinite(aggr.getValue())) {
                    minResult.addToPositiveMapWithNegative(time, aggr.getValue());
                }else{
                    minResult.addToPositiveMapWithNegative(time, Double.valueOf(0));
                }
                if (Double.isFinite(maxAggr.getValue())) {
                    maxResult.addToPositiveMapWithNegative(time, maxAggr.getValue());
                }else{
                    maxResult.addToPositiveMap(time, Double.valueOf(0));
                }

                // In normalized mode, baseline and thresholds are constant lines at 0.5, 0 and 1.
                // They get one point per value bucket, so they share the same time axis.
                if (request.isNormalized()==true) {
                    baselineResult.addToPositiveMap(time, Double.valueOf(0.5));
                    thresholdLowerResult.addToPositiveMap(time, Double.valueOf(0));
                    thresholdUpperResult.addToPositiveMap(time, Double.valueOf(1));
                }
            }

            // Series order is min, max, baseline, lower threshold, upper threshold, alarm, alarm
            // score in both modes. The normalized branch adds its three here and the raw branch
            // adds them in the same order below.
            list.add(minResult);
            list.add(maxResult);

            if (request.isNormalized()==true) {
                list.add(baselineResult);
                list.add(thresholdLowerResult);
                list.add(thresholdUpperResult);
            }

            if (request.isNormalized()==false) {
                // Raw mode runs three more searches, one each for baseline, threshold_lower and
                // threshold_upper, each averaged per bucket.
                SearchResponse searchResponseBaseline=getData(request, "baseline");
                ParsedDateHistogram valuesBaseline = searchResponseBaseline.getAggregations().get("avg_values_over_time");
                for (Histogram.Bucket entry : valuesBaseline.getBuckets()) {
                    Avg aggr=entry.getAggregations().get("avg_value");
                    String time=entry.getKeyAsString();
                    time=time.replaceFirst(" ","T");
                    time=time.replaceFirst(" ",".00");
                    if (Double.isFinite(aggr.getValue())) {
                        baselineResult.addToPositiveMap(time, aggr.getValue());
                    }else{
                        baselineResult.addToPositiveMap(time, Double.valueOf(0));
                    }
                }
                list.add(baselineResult);

                SearchResponse searchResponseThreshold_lower=getData(request,"threshold_lower");
                ParsedDateHistogram valuesThreshold_lower = searchResponseThreshold_lower.getAggregations().get("avg_values_over_time");
                for (Histogram.Bucket entry : valuesThreshold_lower.getBuckets()) {
                    Avg aggr=entry.getAggregations().get("avg_value");
                    String time=entry.getKeyAsString();
                    time=time.replaceFirst(" ","T");
                    time=time.replaceFirst(" ",".00");
                    if (Double.isFinite(aggr.getValue())) {
                        thresholdLowerResult.addToPositiveMap(time, aggr.getValue());
                    }else{
                        thresholdLowerResult.addToPositiveMap(time, Double.valueOf(0));
                    }
                }
                list.add(thresholdLowerResult);

                SearchResponse searchResponseThreshold_upper=getData(request,"threshold_upper");
                ParsedDateHistogram valuesThreshold_upper = searchResponseThreshold_upper.getAggregations().get("avg_values_over_time");
                for (Histogram.Bucket entry : valuesThreshold_upper.getBuckets()) {
                    Avg aggr=entry.getAggregations().get("avg_value");
                    String time=entry.getKeyAsString();
                    time=time.replaceFirst(" ","T");
                    time=time.replaceFirst(" ",".00");
                    if (Double.isFinite(aggr.getValue())) {
                        thresholdUpperResult.addToPositiveMap(time, aggr.getValue());
                    }else{
                        thresholdUpperResult.addToPositiveMap(time, Double.valueOf(0));
                    }
                }
                list.add(thresholdUpperResult);
            }

            // Alarm series. Each bucket's average alarm value is reduced to a 0/1 marker.
            NetflowExporterDateHistogramBucket resultAlarm=new NetflowExporterDateHistogramBucket();
                resultAlarm.setName("Alarm");
                resultAlarm.setDescription("DescAlarm");
                resultAlarm.setPositiveColor(Colors.getInstance().getRed());
                resultAlarm.setTwoDecimalPlaces(true);

            SearchResponse searchResponseAlarm=getData(request,"alarm");
            ParsedDateHistogram valuesAlarm = searchResponseAlarm.getAggregations().get("avg_values_over_time");
                    for (Histogram.Bucket entry : valuesAlarm.getBuckets()) {
                        Avg aggr=entry.getAggregations().get("avg_value");
                        String time=entry.getKeyAsString();
                        time=time.replaceFirst(" ","T");
                        time=time.replaceFirst(" ",".00");
                        if (Double.isFinite(aggr.getValue())) {
                            // Any positive average marks the whole bucket. For example, an average
                            // of 0.25 from one alarming point among four becomes 1.
                            if(aggr.getValue()>0){
                                resultAlarm.addToPositiveMap(time, Double.valueOf(1));
                            }else{
                                resultAlarm.addToPositiveMap(time, Double.valueOf(0));
                            }
                        }else{
                            resultAlarm.addToPositiveMap(time, Double.valueOf(0));
                        }
                    }
            list.add(resultAlarm);

            NetflowExporterDateHistogramBucket resultAlarmScore=new NetflowExporterDateHistogramBucket();
            resultAlarmScore.setName("Alarm Score");
            resultAlarmScore.setDescription("DescAlarm");
            resultAlarmScore.setPositiveColor(Colors.getInstance().getOrange());
            resultAlarmScore.setTwoDecimalPlaces(true);

            // Same reduction for anomaly_score_alarm. A positive bucket is plotted at 2 rather
            // than 1, so its markers do not sit at the same height as the alarm series.
            SearchResponse searchResponseAlarmScore=getData(request,"anomaly_score_alarm");
            ParsedDateHistogram valuesAlarmScore = searchResponseAlarmScore.getAggregations().get("avg_values_over_time");
            for (Histogram.Bucket entry : valuesAlarmScore.getBuckets()) {
                Avg aggr=entry.getAggregations().get("avg_value");
                String time=entry.getKeyAsString();
                time=time.replaceFirst(" ","T");
                time=time.replaceFirst(" ",".00");
                if (Double.isFinite(aggr.getValue())) {
                    if(aggr.getValue()>0){
                        resultAlarmScore.addToPositiveMap(time, Double.valueOf(2));
                    }else{
                        resultAlarmScore.addToPositiveMap(time, Double.valueOf(0));
                    }
                }else{
                    resultAlarmScore.addToPositiveMap(time, Double.valueOf(0));
                }
            }
            list.add(resultAlarmScore);

            }catch (Exception e){
                logger.error("Error getting aggregated anomaly detection chart data",e);
            }
           // Both the success path and the catch end here with the same list.
           return list;
    }

    /**
     * Sort features in request for getFeatures method
     */
    public static ArrayList<String> sortByValue(HashMap<String,Integer> map)
    {
        // Entries are copied into a list and sorted by ascending rank. Collections.sort is stable,
        // so equal ranks keep the HashMap's iteration order. A null rank would throw in compareTo;
        // getFeatures never stores one.
        List<Map.Entry<String,Integer>> list =new LinkedList<Map.Entry<String,Integer>>(map.entrySet());

        Collections.sort(list,new Comparator<Map.Entry<String,Integer>>(){
            @Override
            public int compare(Map.Entry<String,Integer> o1,
                               Map.Entry<String,Integer> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }});

        // A LinkedHashMap keeps the sorted order. For example, {"dp":5, "SA":2} yields ["SA",
        // "dp"].
        HashMap<String,Integer> temp=new LinkedHashMap<String,Integer>();

        for(Map.Entry<String,Integer> entry:list){
            temp.put(entry.getKey(),entry.getValue());
        }
        return new ArrayList<String>(temp.keySet());
    }

    /**
     * Get feature keys and attributes from anomaly_metrics_ and anomaly_agg_data_
     */
    public FeatureResponse getFeatures(RestRequest request) {
        // Returned even after a failure. The setters run only at the end, so a failed call returns
        // three empty lists.
        FeatureResponse response=new FeatureResponse();

        HashMap<String,Integer> listAttributeString=new HashMap<String,Integer>();
        HashMap<String,Integer> listKeysString=new HashMap<String,Integer>();

        List<Feature> listAttribute=new ArrayList<>();
        List<Feature> listKeys=new ArrayList<>();
        List<Feature> trafficClass=new ArrayList<>();

        HashMap<String,Integer> featureSort=getFeaturesSort();

        try
        {
            prepareElastic();

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            String pattern = "yyyy-MM-dd HH:mm:ss z";
            DateFormat df = new SimpleDateFormat(pattern);

            // First query: entropy documents in the metrics indices within the range (exclusive
            // bounds). It supplies keys, attributes and traffic classes.
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("tenant_id", "1"));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").gt(df.format(new Date(Long.parseLong(request.getFromTime())))));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").lt(df.format(new Date(Long.parseLong(request.getToTime())))));
            boolQueryBuilder=boolQueryBuilder.must(QueryBuilders.termQuery("entropy",true));
            searchSourceBuilder.query(boolQueryBuilder);

            // Second query: the same tenant and range on the aggregated-data indices, without the
            // entropy filter. It only contributes attribute names.
            BoolQueryBuilder boolQueryBuilder2 = QueryBuilders.boolQuery();
            boolQueryBuilder2 = boolQueryBuilder2.must(QueryBuilders.termQuery("tenant_id", "1"));
            boolQueryBuilder2 = boolQueryBuilder2.must(QueryBuilders.rangeQuery("time").gt(df.format(new Date(Long.parseLong(request.getFromTime())))));
            boolQueryBuilder2 = boolQueryBuilder2.must(QueryBuilders.rangeQuery("time").lt(df.format(new Date(Long.parseLong(request.getToTime())))));
            SearchSourceBuilder searchSourceBuilder2 = new SearchSourceBuilder();
            searchSourceBuilder2.query(boolQueryBuilder2);


            // No size is set on these terms aggregations, so Elasticsearch's default bucket count
            // applies. They are ordered by key descending; only the traffic class order survives,
            // because keys and attributes are re-sorted by rank later.
            TermsAggregationBuilder agg_key=AggregationBuilders.terms("agg_key").field("agg_key").order(BucketOrder.key(false));
            TermsAggregationBuilder agg_att=AggregationBuilders.terms("agg_att").field("attribute").order(BucketOrder.key(false));
            TermsAggregationBuilder agg_class=AggregationBuilders.terms("agg_class").field("traffic_class_id").order(BucketOrder.key(false));

            TermsAggregationBuilder agg_agg_att=AggregationBuilders.terms("agg_agg_att").field("attribute_name").order(BucketOrder.key(false));

            searchSourceBuilder.aggregation(agg_key);
            searchSourceBuilder.aggregation(agg_att);
            searchSourceBuilder.aggregation(agg_class);

            searchSourceBuilder2.aggregation(agg_agg_att);

            SearchRequest searchRequest = new SearchRequest(getIndices(request, "anomaly_metrics_"));
            SearchRequest searchRequest2 = new SearchRequest(getIndices(request, "anomaly_agg_data_"));

            searchRequest.source(searchSourceBuilder);
            searchRequest2.source(searchSourceBuilder2);

            // The two searches run one after the other. If either throws, nothing is set on the
            // response.
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            SearchResponse searchResponse2 = client.search(searchRequest2, RequestOptions.DEFAULT);

            Terms aggregation_key = searchResponse.getAggregations().get("agg_key");
            Terms aggregation_att = searchResponse.getAggregations().get("agg_att");
            Terms aggregation_trafficClass = searchResponse.getAggregations().get("agg_class");
            Terms aggregation_agg_att = searchResponse2.getAggregations().get("agg_agg_att");

            // Traffic classes keep the terms order (descending key), and label and value are the
            // same string.
            for (Terms.Bucket entry : aggregation_trafficClass.getBuckets()) {
                Feature feature=new Feature();
                feature.setLabel(entry.getKeyAsString());
                feature.setValue(entry.getKeyAsString());
                trafficClass.add(feature);
            }
            for (Terms.Bucket entry : aggregation_key.getBuckets()) {
                // Terms with no rank in featureSort are dropped here and never reach the pick
                // list.
                Integer sort=featureSort.get(entry.getKeyAsString());
                if(sort!=null){
                    listKeysString.put(entry.getKeyAsString(),sort);
                }

            }
            for (String entry :sortByValue(listKeysString)){
                Feature feature=new Feature();
                // Label is the upper-cased name, for example "initP" shows as "INITP", while value
                // keeps the stored spelling for later queries.
                feature.setLabel(entry.toUpperCase());
                feature.setValue(entry);
                listKeys.add(feature);
            }
            for (Terms.Bucket entry : aggregation_att.getBuckets()) {
                Integer sort = featureSort.get(entry.getKeyAsString());
                if (sort != null) {
                    listAttributeString.put(entry.getKeyAsString(),sort);
                }
            }
            // Attribute names from the aggregated-data index are merged in only if they are not
            // already present, so a name found in both indices is listed once, with the same rank
            // either way.
            for (Terms.Bucket entry : aggregation_agg_att.getBuckets()) {
                Integer sort = featureSort.get(entry.getKeyAsString());

                if (sort != null) {
                    boolean exists = false;
                    for (String key : listAttributeString.keySet()) {
                        if (key.equals(entry.getKeyAsString())) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        listAttributeString.put(entry.getKeyAsString(),sort);
                    }
                }
            }
            for (String entry :sortByValue(listAttributeString)){
                Feature feature=new Feature();
                feature.setLabel(entry.toUpperCase());
                feature.setValue(entry);
                listAttribute.add(feature);
            }

            // The lists are attached only after every step succeeded.
            response.setListKeys(listKeys);
            response.setListAttribute(listAttribute);
            response.setListTrafficClassKeys(trafficClass);
        }catch (Exception e){
            logger.error("Error getting features for anomaly detection",e);
        }
        return response;
    }

    /**
     * Get data of feature from anomaly_metrics_ index for all_data chart
     */
    private SearchResponse getData(RestRequest request,String field){
        // Shared search behind getAllData. It returns the raw response so the caller can read the
        // sub-aggregation names that match the field.
        try {

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();

            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("tenant_id", "1"));
            // Traffic class and feature filters are optional here: a null or empty value leaves
            // that dimension unfiltered.
            if(request.getTrafficClassKey()!=null && !request.getTrafficClassKey().isEmpty()){
                boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("traffic_class_id", request.getTrafficClassKey()));}
            if(request.getFeature()!=null && !request.getFeature().isEmpty()){
                boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("feature", request.getFeature()));}
            // The entropy flag is matched as the string "true". getFeatures uses the boolean true.
            boolQueryBuilder=boolQueryBuilder.must(QueryBuilders.termQuery("entropy","true"));
            // Inclusive bounds (gte/lte), unlike the exclusive gt/lt in the other queries, so
            // documents stamped exactly at from or to are counted.
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time")
                    .gte(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date(Long.parseLong(request.getFromTime()))))
                    .lte(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date(Long.parseLong(request.getToTime())))));
            searchSourceBuilder.query(boolQueryBuilder);

            // The same bucket width and extended bounds as getDataForOneKey, so all of
            // getAllData's series line up on one time axis.
            DateHistogramAggregationBuilder histAggr=AggregationBuilders.dateHistogram("avg_values_over_time").fixedInterval(DateHistogramInterval.seconds(request.getInterval())).field("time")
                    .extendedBounds(new LongBounds(Long.parseLong(request.getFromTime()), Long.parseLong(request.getToTime())));

            // value and norm_value get min_value and max_value. Any other field gets only
            // avg_value, so callers must read the name that matches the field they asked for.
            if("value".equals(field) || "norm_value".equals(field)){
                histAggr.subAggregation(AggregationBuilders.min("min_value").field(field)).subAggregation(AggregationBuilders.max("max_value").field(field));
            }else{
                AvgAggregationBuilder avgAggr=AggregationBuilders.avg("avg_value").field(field);
                histAggr.subAggregation(avgAggr);

            }
            searchSourceBuilder.aggregation(histAggr);

            SearchRequest searchRequest = new SearchRequest(getIndices(request, "anomaly_metrics_"));
            searchRequest.source(searchSourceBuilder);
            return client.search(searchRequest, RequestOptions.DEFAULT);
        }catch(Exception e){
            logger.error("Error getting anomaly detection data",e);
            // Null on failure. getAllData dereferences the result directly, so the failure
            // surfaces there as an exception.
            return null;
        }
    }

    /**
     * Truncates a date to local midnight in the JVM default time zone.
     */
    private static Calendar getCalendarWithoutTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR, 0);
        // HOUR_OF_DAY is set after HOUR, so Calendar resolves the hour from HOUR_OF_DAY and the
        // result is midnight whatever the AM/PM field holds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Get indices to query based on index name and request dates
     */
    private String[] getIndices(RestRequest request,String indexName){
        // Builds one index name per calendar day touched by the range, as the prefix plus yyyyMMdd
        // in the JVM default time zone. For example, a range from 23:00 on one day to 01:00 the
        // next gives two names. Only indices that exist are returned. A failed existence check
        // just skips that day. If no day has an index, the prefix pattern is returned, so the
        // search stays within this index family. Null is returned if the times cannot be parsed.
        try {

            String endTime = request.getToTime();
            String startTime = request.getFromTime();

            List<String> indexNames = new LinkedList<>();

            Date startDate = new Date(Long.parseLong(startTime));
            Date endDate = new Date(Long.parseLong(endTime));

            List<Date> datesInRange = new ArrayList<Date>();
            Calendar calendar = getCalendarWithoutTime(startDate);
            Calendar endCalendar = getCalendarWithoutTime(endDate);
            // The end is pushed one day past its own midnight, so the loop below includes the end
            // day. For a range inside a single day, the loop runs exactly once.
            endCalendar.add(Calendar.DATE, 1);

            // If the end is before the start, no day is added and only the wildcard fallback is
            // used.
            while (calendar.before(endCalendar)) {
                datesInRange.add(calendar.getTime());
                calendar.add(Calendar.DATE, 1);
            }

            // Index suffixes use the JVM default time zone, the same zone used to find the day
            // boundaries above.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            for (int i = 0; i < datesInRange.size(); i++) {

                String name = indexName + dateFormat.format(datesInRange.get(i));

                GetIndexRequest indexRequest =
                        new GetIndexRequest(name);
                // With local(false), the existence check is not limited to the receiving node's
                // own cluster state.
                indexRequest.local(false);
                indexRequest.humanReadable(true);
                indexRequest.includeDefaults(false);
                try {
                    // One round trip per day in the range, for example about thirty checks for a
                    // month-long range, repeated for every search that calls this.
                    boolean exists = client.indices().exists(indexRequest, RequestOptions.DEFAULT);
                    if (exists) {
                        indexNames.add(name);
                    }
                } catch (Exception e) {
                    logger.error("Error checking anomaly detection index exists",e);
                }
            }
            if (indexNames.isEmpty()) {
                indexNames.add(indexName + "*");
            }
            String[] arrayNames = new String[indexNames.size()];
            indexNames.toArray(arrayNames);
            return arrayNames;
        }catch(Exception e){
            logger.error("Error getting anomaly detection indices",e);
            return null;
        }
    }

    /**
     * Alarm counts
     */
    public List<NetflowExporterDateHistogramBucket> getAlarmCounts(RestRequest request){
        // On failure this method returns null rather than this list, unlike getAggregatedData and
        // getAllData.
        List<NetflowExporterDateHistogramBucket> counts=new ArrayList<>();
        try
        {
            prepareElastic();

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            String pattern = "yyyy-MM-dd HH:mm:ss z";
            DateFormat df = new SimpleDateFormat(pattern);
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("tenant_id", "1"));
            // Only documents flagged as alarms are counted, within the exclusive time range.
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("alarm", "true"));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").gt(df.format(new Date(Long.parseLong(request.getFromTime())))));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").lt(df.format(new Date(Long.parseLong(request.getToTime())))));
            searchSourceBuilder.query(boolQueryBuilder);

            DateHistogramAggregationBuilder histAggr=AggregationBuilders.dateHistogram("avg_values_over_time").fixedInterval(DateHistogramInterval.seconds(request.getInterval())).field("time")
                    .extendedBounds(new LongBounds(Long.parseLong(request.getFromTime()), Long.parseLong(request.getToTime())));
            // Per bucket, the alarm field and anomaly_score_alarm are summed over the matching
            // documents. For example, three alarm documents each with value 1 give 3.
            SumAggregationBuilder countAggregation = AggregationBuilders.sum("count").field("alarm");
            SumAggregationBuilder scoreCountAggregation = AggregationBuilders.sum("scoreCount").field("anomaly_score_alarm");
            histAggr.subAggregation(countAggregation);
            histAggr.subAggregation(scoreCountAggregation);
            searchSourceBuilder.aggregation(histAggr);

            SearchRequest searchRequest = new SearchRequest(getIndices(request, "anomaly_metrics_"));
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            NetflowExporterDateHistogramBucket alarmBucket=new NetflowExporterDateHistogramBucket();
            alarmBucket.setName("Alarms count");
            alarmBucket.setDescription("count");
            alarmBucket.setPositiveColor(Colors.getInstance().getRed());
            alarmBucket.setTwoDecimalPlaces(true);

            NetflowExporterDateHistogramBucket scoreAlarmBucket=new NetflowExporterDateHistogramBucket();
            scoreAlarmBucket.setName("Score alarms count");
            scoreAlarmBucket.setDescription("Score alarms count");
            scoreAlarmBucket.setPositiveColor(Colors.getInstance().getOrange());
            scoreAlarmBucket.setTwoDecimalPlaces(true);

            ParsedDateHistogram values = searchResponse.getAggregations().get("avg_values_over_time");

            for (Histogram.Bucket entry : values.getBuckets()) {
                Sum aggr=entry.getAggregations().get("count");
                Sum scoreAggr=entry.getAggregations().get("scoreCount");
                String time=entry.getKeyAsString();
                time=time.replaceFirst(" ","T");
                time=time.replaceFirst(" ",".00");
                // A sum over an empty bucket is 0, so these values are added without a finiteness
                // check.
                alarmBucket.addToPositiveMap(time, aggr.getValue());
                scoreAlarmBucket.addToPositiveMap(time, scoreAggr.getValue());
            }
            // Fixed order: the alarm count first, then the score alarm count.
            counts.add(alarmBucket);
            counts.add(scoreAlarmBucket);
            return counts;
        }catch(Exception e){
            logger.error("Error getting anomaly detection alarm counts",e);
            // Null rather than an empty list, so callers must handle both.
            return null;
        }
    }

    /**
     * Alarm in table view
     */
    public List<Map<String, Object>> getAlarmsTable(RestRequest request){
        // Turns individual alarm documents into periods per agg_key, attribute and traffic class.
        // A period continues while hits arrive in consecutive minutes. Returns null on failure.
        try {

            prepareElastic();

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            String pattern = "yyyy-MM-dd HH:mm:ss z";
            DateFormat df = new SimpleDateFormat(pattern);
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("tenant_id", "1"));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.termQuery("alarm", "true"));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").gt(df.format(new Date(Long.parseLong(request.getFromTime())))));
            boolQueryBuilder = boolQueryBuilder.must(QueryBuilders.rangeQuery("time").lt(df.format(new Date(Long.parseLong(request.getToTime())))));
            searchSourceBuilder.query(boolQueryBuilder);
            // Ascending time order is what makes the period grouping below work: each hit is
            // compared with the previous end of its group.
            searchSourceBuilder.sort(SortBuilders.fieldSort("time").order(SortOrder.ASC));
            // At most 10000 hits, so only the earliest 10000 alarms in the range are grouped.
            searchSourceBuilder.size(10000);
            SearchRequest searchRequest = new SearchRequest(getIndices(request, "anomaly_metrics_"));
            searchRequest.source(searchSourceBuilder);
            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);

            List<Map<String, Object>> data = new LinkedList<>();

            SearchHit[] hits = searchResponse.getHits().getHits();

            // At most one open period per combined key. Closed periods move into data.
            Map<String, AlarmPeriod> activeAlarms = new HashMap<>();

            for (SearchHit hit : hits) {
                // A hit missing any of these fields throws on toString, which ends the whole call
                // with null.
                String key=hit.getSourceAsMap().get("agg_key").toString();
                String attr=hit.getSourceAsMap().get("attribute").toString();
                String tc=hit.getSourceAsMap().get("traffic_class_id").toString();
                // The three parts are joined with ":" and split back at the end of the method.
                String newKey=key+":"+attr+":"+tc;
                String time=hit.getSourceAsMap().get("time").toString();

                if(!activeAlarms.containsKey(newKey)){
                    activeAlarms.put(newKey,new AlarmPeriod(time,time));
                }else{
                    // Parsing into LocalDateTime drops the zone. Both times are measured from the
                    // same local epoch, so only their difference in whole minutes matters.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
                    LocalDateTime timestamp1 = LocalDateTime.parse(time, formatter);
                    LocalDateTime epoch = LocalDateTime.of(1970, 1, 1, 0, 0);
                    Duration duration1 = Duration.between(epoch, timestamp1);
                    LocalDateTime timestamp2 = LocalDateTime.parse(activeAlarms.get(newKey).getEndTime(), formatter);
                    Duration duration2 = Duration.between(epoch, timestamp2);

                    // A gap of more than one minute closes the current alarm period
                    if(duration2.toMinutes()+1 != duration1.toMinutes()){
                        Map<String, Object> map = new HashMap<>();
                        map.put("agg_key",key);
                        map.put("attribute",attr);
                        map.put("traffic_class",tc);
                        map.put("startTime",activeAlarms.get(newKey).getStartTime());
                        map.put("endTime", activeAlarms.get(newKey).getEndTime());
                        data.add(map);
                        // The closed period has been copied into data above, and the new period
                        // begins and ends at the current hit.
                        activeAlarms.remove(newKey);
                        activeAlarms.put(newKey,new AlarmPeriod(time,time));
                    }else{
                        activeAlarms.get(newKey).setEndTime(time);
                    }

                }
            }

            // Periods still open are emitted after all closed ones, in HashMap order, so the table
            // as a whole is not sorted by time.
            for (Map.Entry<String, AlarmPeriod> entry : activeAlarms.entrySet()) {
                String key = entry.getKey();
                AlarmPeriod alarmPeriod = entry.getValue();
                String[] keys = key.split(":");
                Map<String, Object> map = new HashMap<>();
                map.put("agg_key",keys[0]);
                map.put("attribute",keys[1]);
                map.put("traffic_class",keys[2]);
                map.put("startTime", alarmPeriod.getStartTime());
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                // The end time is parsed with the same pattern the query used to format the range,
                // in the default time zone.
                Date date = sdf.parse(alarmPeriod.getEndTime());

                // Alarms still active at the end of the requested range have no end time
                if(Long.parseLong(request.getToTime())/1000/60 > date.getTime()/1000/60){
                    map.put("endTime", alarmPeriod.getEndTime());
                }else{
                    map.put("endTime", "-");
                }

                data.add(map);
            }
            return data;
        }catch(Exception e){
            logger.error("Error getting anomaly detection alarm table",e);
            // Null on any failure, including a hit missing a field or an end time that cannot be
            // parsed.
            return null;
        }
    }

    /**
     * One alarm run for a key/attribute/class combination, holding the raw time strings from the
     * hits. endTime moves forward as consecutive-minute hits arrive, while startTime stays at the
     * first hit.
     */
    static class AlarmPeriod {
        private String startTime;
        private String endTime;

        public AlarmPeriod(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

}
