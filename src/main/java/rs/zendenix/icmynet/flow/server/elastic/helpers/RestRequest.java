/*
 * Holds the parameters of one query as a mutable bean with one getter and setter per field.
 * Nothing is validated or converted here, so the times stay strings until whatever reads the
 * request parses them.
 */
package rs.zendenix.icmynet.flow.server.elastic.helpers;

/**
 * Request of the flow server's REST layer. Times are epoch milliseconds as strings, the interval
 * is in seconds.
 */
public class RestRequest {
    /**
     * Like every String field here, this stays null until its setter is called.
     */
    private String fromTime;
    private String toTime;
    /**
     * Left at 0 when never set, since int fields default to 0.
     */
    private int interval;
    private String trafficClassKey;
    private String featureAttribute;
    private String featureKey;
    private String feature;
    /**
     * False unless set, since boolean fields default to false.
     */
    private boolean normalized;

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getTrafficClassKey() {
        return trafficClassKey;
    }

    public void setTrafficClassKey(String trafficClassKey) {
        this.trafficClassKey = trafficClassKey;
    }

    public String getFeatureAttribute() {
        return featureAttribute;
    }

    public void setFeatureAttribute(String featureAttribute) {
        this.featureAttribute = featureAttribute;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public void setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public boolean isNormalized() {
        return normalized;
    }

    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }
}
