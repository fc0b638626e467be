/*
 * Converts task definitions field by field between Conductor's TaskDef and the model TaskDef, in
 * both directions, for single objects and for collections. The two types declare separate enums,
 * so retry logic and timeout policy go through private switch mappers, while the other fields are
 * copied as they are. A null definition is rejected with IllegalArgumentException.
 */
package com.jalravex.conductor.transformer;

import com.netflix.conductor.common.metadata.tasks.TaskDef;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConductorTaskDefTransformer implements TaskDefTransformer<TaskDef> {
  private static final Logger log = LoggerFactory.getLogger(ConductorTaskDefTransformer.class);

  @Override
  public TaskDef transform(
      com.jalravex.conductor.model.TaskDef taskDef) {

    if (Objects.isNull(taskDef)) {
      throw new IllegalArgumentException("native taskDef object must not be null");
    }

    // The four-argument constructor sets name, description, retry count and timeout; the remaining
    // fields are set one by one below.
    final TaskDef transTaskDef = new TaskDef(
        taskDef.getName(),
        taskDef.getDescription(),
        taskDef.getRetryCount(),
        taskDef.getTimeoutSeconds()
    );
    // Both enums are switched on, so a null retry logic or timeout policy throws
    // NullPointerException at the switch rather than reaching the default branch.
    transTaskDef.setTimeoutPolicy(convertFromNative(taskDef.getTimeoutPolicy()));
    transTaskDef.setRetryLogic(convertFromNative(taskDef.getRetryLogic()));
    transTaskDef.setRetryDelaySeconds(taskDef.getRetryDelaySeconds());
    transTaskDef.setResponseTimeoutSeconds(taskDef.getResponseTimeoutSeconds());
    // The model's key lists are passed to the setters as they are.
    transTaskDef.setInputKeys(taskDef.getInputKeys());
    transTaskDef.setOutputKeys(taskDef.getOutputKeys());
    transTaskDef.setConcurrentExecLimit(taskDef.getConcurrentExecLimit());
    transTaskDef.setOwnerEmail(taskDef.getOwnerEmail());

    return transTaskDef;
  }

  @Override
  public com.jalravex.conductor.model.TaskDef transform(TaskDef taskDef) {

    if (Objects.isNull(taskDef)) {
      throw new IllegalArgumentException("Conductor taskDef object must not be null");
    }

    // Builds the model TaskDef through its builder with the same fields as the other direction,
    // mapping the two enums back with convertToNative.
    return com.jalravex.conductor.model.TaskDef.builder()
        .name(taskDef.getName())
        .description(taskDef.getDescription())
        .responseTimeoutSeconds(taskDef.getResponseTimeoutSeconds())
        .timeoutSeconds(taskDef.getTimeoutSeconds())
        .retryLogic(convertToNative(taskDef.getRetryLogic()))
        .retryCount(taskDef.getRetryCount())
        .retryDelaySeconds(taskDef.getRetryDelaySeconds())
        .timeoutPolicy(convertToNative(taskDef.getTimeoutPolicy()))
        .inputKeys(taskDef.getInputKeys())
        .outputKeys(taskDef.getOutputKeys())
        .concurrentExecLimit(taskDef.getConcurrentExecLimit())
        .ownerEmail(taskDef.getOwnerEmail())
        .build();
  }

  private com.jalravex.conductor.model.TaskDef.RetryLogic convertToNative(
      TaskDef.RetryLogic retryLogic) {
    // Only FIXED and EXPONENTIAL_BACKOFF are mapped; any other constant is logged and rethrown as
    // an IllegalArgumentException naming it.
    switch (retryLogic) {
      case FIXED:
        return com.jalravex.conductor.model.TaskDef.RetryLogic.FIXED;
      case EXPONENTIAL_BACKOFF:
        return com.jalravex.conductor.model.TaskDef.RetryLogic.EXPONENTIAL_BACKOFF;
      default:
        log.error("Unknown retry logic in task def - {}", retryLogic);
        throw new IllegalArgumentException(
            String.format("Unknown retry logic in task def - %s", retryLogic.toString()));
    }
  }

  private com.jalravex.conductor.model.TaskDef.TimeoutPolicy convertToNative(
      TaskDef.TimeoutPolicy timeoutPolicy) {
    // Maps RETRY, ALERT_ONLY and TIME_OUT_WF by name; any other policy is logged and rejected with
    // IllegalArgumentException.
    switch (timeoutPolicy) {
      case RETRY:
        return com.jalravex.conductor.model.TaskDef.TimeoutPolicy.RETRY;
      case ALERT_ONLY:
        return com.jalravex.conductor.model.TaskDef.TimeoutPolicy.ALERT_ONLY;
      case TIME_OUT_WF:
        return com.jalravex.conductor.model.TaskDef.TimeoutPolicy.TIME_OUT_WF;
      default:
        log.error("Unknown timeout policy in native taskDef - {}", timeoutPolicy);
        throw new IllegalArgumentException(
            String.format("Unknown timeout policy %s", timeoutPolicy.toString()));
    }
  }

  @Override
  public List<TaskDef> transform(
      Collection<com.jalravex.conductor.model.TaskDef> taskDefs) {
    // The lambda's parameter is a model TaskDef, so overload resolution picks the
    // model-to-Conductor transform. The input order is kept, and a null element throws
    // IllegalArgumentException.
    return taskDefs.stream()
        .map(t -> transform(t))
        .collect(Collectors.toList());
  }

  @Override
  public List<com.jalravex.conductor.model.TaskDef> nativeTransform(
      Collection<TaskDef> taskDefs) {
    // Here the element type is Conductor's TaskDef, so the same lambda resolves to the
    // Conductor-to-model transform.
    return taskDefs.stream()
        .map(t -> transform(t))
        .collect(Collectors.toList());
  }


  private TaskDef.RetryLogic convertFromNative(
      com.jalravex.conductor.model.TaskDef.RetryLogic retryLogic) {
    // Mirror of the RetryLogic convertToNative for the model enum; a null value throws
    // NullPointerException at the switch.
    switch (retryLogic) {
      case FIXED:
        return TaskDef.RetryLogic.FIXED;
      case EXPONENTIAL_BACKOFF:
        return TaskDef.RetryLogic.EXPONENTIAL_BACKOFF;
      default:
        log.error("Unknown retry logic in native task def - {}", retryLogic);
        throw new IllegalArgumentException(
            String.format("Unknown retry logic in native task def - %s", retryLogic.toString()));
    }
  }

  private TaskDef.TimeoutPolicy convertFromNative(
      com.jalravex.conductor.model.TaskDef.TimeoutPolicy timeoutPolicy) {
    // Same mapping as the TimeoutPolicy convertToNative, in the model-to-Conductor direction.
    switch (timeoutPolicy) {
      case RETRY:
        return TaskDef.TimeoutPolicy.RETRY;
      case TIME_OUT_WF:
        return TaskDef.TimeoutPolicy.TIME_OUT_WF;
      case ALERT_ONLY:
        return TaskDef.TimeoutPolicy.ALERT_ONLY;
      default:
        log.error("Unknown timeout policy in native taskDef - {}", timeoutPolicy);
        throw new IllegalArgumentException(
            String.format("Unknown timeout policy %s", timeoutPolicy.toString()));
    }
  }
}
