package com.jalravex.conductor.config;

import com.netflix.conductor.client.http.MetadataClient;
import com.netflix.conductor.client.http.TaskClient;
import com.netflix.conductor.client.http.WorkflowClient;
import com.netflix.conductor.common.config.ObjectMapperProvider;
import com.jalravex.conductor.client.MetadataManagementClient;
import com.jalravex.conductor.client.TaskManagementClient;
import com.jalravex.conductor.client.WorkflowManagementClient;

import feign.Feign;
import feign.Logger;
import feign.Retryer;
import feign.codec.Decoder;
import feign.codec.StringDecoder;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * All six clients share the orchestratorUri base, so pointing them at another server means
 * changing that one property only.
 */
@Configuration
public class ConductorClientConfig {

    /**
     * Defaults to a local server when the property is unset; the trailing slash matters because
     * clients append relative paths to it.
     */
    @Value("${orchestrator.server.uri:http://localhost:8080/api/}")
    private String orchestratorUri;

    @Bean
    public MetadataClient getMetadataClient() {
        final MetadataClient metadataClient = new MetadataClient();
        metadataClient.setRootURI(orchestratorUri);
        return metadataClient;
    }

    @Bean
    public WorkflowClient getWorkflowClient() {
        final WorkflowClient workflowClient = new WorkflowClient();
        workflowClient.setRootURI(orchestratorUri);
        return workflowClient;
    }

    @Bean
    public TaskClient getTaskClient() {
        final TaskClient taskClient = new TaskClient();
        taskClient.setRootURI(orchestratorUri);
        return taskClient;
    }

    /**
     * Feign retries an IOException on its own up to 3 attempts, starting at 100 ms and capped at 1
     * s, then throws. Answers are read with Conductor's own ObjectMapper, which reads its Workflow
     * and Task; a String answer (a workflow id) comes as plain text.
     */
    private Feign.Builder conductorFeignBuilder() {
        final Decoder jsonDecoder = new JacksonDecoder(new ObjectMapperProvider().getObjectMapper());
        return Feign.builder()
                .encoder(new JacksonEncoder())
                .decoder((response, type) -> type == String.class
                        ? new StringDecoder().decode(response, type)
                        : jsonDecoder.decode(response, type))
                .logger(new Slf4jLogger(ConductorClientConfig.class))
                .logLevel(Logger.Level.FULL)
                .retryer(new Retryer.Default(100, TimeUnit.SECONDS.toMillis(1), 3));
    }

    @Bean
    public MetadataManagementClient metadataManagementClient() {
        return conductorFeignBuilder()
                .target(MetadataManagementClient.class, orchestratorUri);
    }
    @Bean
    public WorkflowManagementClient workflowManagementClient() {
        return conductorFeignBuilder()
                .target(WorkflowManagementClient.class, orchestratorUri);
    }
    @Bean
    public TaskManagementClient taskManagementClient() {
        return conductorFeignBuilder()
                .target(TaskManagementClient.class, orchestratorUri);
    }
}
