package rs.zendenix.icmynet.elastic;

/**
 * Anchor of the Elasticsearch connection settings: its class loader is the one that
 * ElasticAnomalyDetectionService reads anomalydetection.properties from.
 */
public class ElasticConnectionProvider {
}
