/*
 * Stand-in start of the Elasticsearch cluster that the anomaly detector writes to: a real single-node
 * Elasticsearch 7.17.29 run inside this JVM, serving HTTP on the address and port of
 * anomalydetection.properties, with the index template of the anomaly indices put.
 */
package org.elrerio.anomalydetection.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class StandInElasticsearch extends Node {

    private StandInElasticsearch(Settings settings) {
        super(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null, () -> "anomaly-detection"),
                Collections.singletonList(Netty4Plugin.class), true);
    }

    /**
     * Starts the node, puts the index template and returns a client on the node.
     */
    public static RestClient open() throws Exception {
        Properties props = new Properties();
        try (InputStream fis = StandInElasticsearch.class.getClassLoader().getResourceAsStream("anomalydetection.properties")) {
            props.load(fis);
        }
        String elasticAddress = props.getProperty("elasticAddress");
        String elasticPort = props.getProperty("elasticPort");
        Settings settings = Settings.builder()
                .put("path.home", Files.createTempDirectory("anomaly-elasticsearch").toString())
                .put("discovery.type", "single-node")
                .put("transport.type", "netty4")
                .put("http.type", "netty4")
                .put("network.host", elasticAddress)
                .put("http.port", elasticPort)
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build();
        new StandInElasticsearch(settings).start();

        RestClient client = RestClient.builder(new HttpHost(elasticAddress, Integer.parseInt(elasticPort), props.getProperty("scheme"))).build();
        try (InputStream template = StandInElasticsearch.class.getClassLoader().getResourceAsStream("anomaly-index-template.json")) {
            Request request = new Request("PUT", "/_index_template/anomaly_detection");
            request.setJsonEntity(new String(template.readAllBytes(), StandardCharsets.UTF_8));
            client.performRequest(request);
        }
        return client;
    }

    /**
     * Bulk-loads NDJSON documents and refreshes, so that they can be searched at once.
     */
    public static void bulk(RestClient client, String ndjson) throws IOException {
        Request request = new Request("POST", "/_bulk");
        request.addParameter("refresh", "true");
        request.setJsonEntity(ndjson);
        client.performRequest(request);
    }

    /**
     * Starts the node, loads stubs/sample-data.ndjson and serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        RestClient client = open();
        bulk(client, Files.readString(Paths.get("stubs", "sample-data.ndjson")));
        System.out.println("Elasticsearch serves on " + client.getNodes().get(0).getHost().toURI());
        Thread.currentThread().join();
    }
}
