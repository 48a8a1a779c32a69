package rs.zendenix.icmynet.model.elastic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One chart series: its points map a time to a value and keep the order in which they were added.
 */
public class NetflowExporterDateHistogramBucket {
    private String name;
    private String description;
    private String positiveColor;
    private boolean twoDecimalPlaces;
    private Map<String,Double> positiveMap=new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPositiveColor(String positiveColor) {
        this.positiveColor = positiveColor;
    }

    public void setTwoDecimalPlaces(boolean twoDecimalPlaces) {
        this.twoDecimalPlaces = twoDecimalPlaces;
    }

    public Map<String, Double> getPositiveMap() {
        return positiveMap;
    }

    /**
     * Adds a point of a positive series: a negative value is kept as 0.
     */
    public void addToPositiveMap(String time, Double value) {
        positiveMap.put(time, Math.max(value, 0));
    }

    /**
     * Adds a point with the value as it is.
     */
    public void addToPositiveMapWithNegative(String time, Double value) {
        positiveMap.put(time, value);
    }
}
