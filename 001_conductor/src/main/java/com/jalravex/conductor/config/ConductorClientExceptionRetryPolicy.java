/*
 * Decides, per thrown exception, whether Spring Retry may try again: a ConductorClientException or
 * any subclass gets a limit of three attempts, and anything else ends retrying at once.
 */
package com.jalravex.conductor.config;

import com.netflix.conductor.client.exception.ConductorClientException;

import org.springframework.classify.Classifier;
import org.springframework.retry.RetryPolicy;
import org.springframework.retry.policy.ExceptionClassifierRetryPolicy;
import org.springframework.retry.policy.NeverRetryPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;

public class ConductorClientExceptionRetryPolicy extends ExceptionClassifierRetryPolicy {

    private static final long serialVersionUID = 7614349040682484263L;

    public ConductorClientExceptionRetryPolicy() {
        SimpleRetryPolicy simpleRetryPolicy = new SimpleRetryPolicy();
        // Counts attempts, not retries: a call that fails with ConductorClientException three
        // times runs once, is retried twice, and then the policy allows no more tries.
        simpleRetryPolicy.setMaxAttempts(3);

        setExceptionClassifier(new Classifier<Throwable, RetryPolicy>() {

            private static final long serialVersionUID = 981026522774700619L;

            @Override
            public RetryPolicy classify(Throwable classifiable) {
                if (classifiable instanceof ConductorClientException) {
                    return simpleRetryPolicy;
                }
                return new NeverRetryPolicy();

            }
        });
    }
}
