/*
 * Lombok holder for a task definition; outside this package it can only be created through
 * builder(), since Lombok generates just a package-private all-args constructor, and unset numbers
 * stay 0 while references stay null.
 */
package com.jalravex.conductor.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
public class TaskDef {
    private String name;
    private String description;
    private long responseTimeoutSeconds;
    private long timeoutSeconds;
    private RetryLogic retryLogic;
    private int retryCount;
    private int retryDelaySeconds;
    private TimeoutPolicy timeoutPolicy;
    private List<String> inputKeys;
    private List<String> outputKeys;
    private int concurrentExecLimit;
    private String ownerEmail;

    public enum TimeoutPolicy {RETRY, TIME_OUT_WF, ALERT_ONLY}

    public enum RetryLogic {FIXED, EXPONENTIAL_BACKOFF}
}
