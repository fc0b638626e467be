/*
 * Registers a RetryTemplate under the name conductorClientExceptionRetryTemplate, so injection
 * points must use that qualifier; with no backoff policy set, each retry follows its failure
 * without waiting.
 */
package com.jalravex.conductor.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.support.RetryTemplate;

@Configuration
public class RetryConfig {

    @Bean(name = "conductorClientExceptionRetryTemplate")
    public RetryTemplate retryTemplate() {
        final RetryTemplate retryTemplate = new RetryTemplate();
        retryTemplate.setRetryPolicy(new ConductorClientExceptionRetryPolicy());
        return retryTemplate;
    }

}
