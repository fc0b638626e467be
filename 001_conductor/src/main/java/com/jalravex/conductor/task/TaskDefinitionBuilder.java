/*
 * Fluent contract for defining a task: each setter returns the builder so calls chain, and build()
 * finishes the definition and returns the TaskDefinitionHelper so more tasks can be defined on it.
 */
package com.jalravex.conductor.task;

import com.netflix.conductor.common.metadata.tasks.TaskDef;

import java.util.List;

public interface TaskDefinitionBuilder {

  TaskDefinitionBuilder setDescription(String description);

  TaskDefinitionBuilder setTimeoutSeconds(int timeoutSeconds);

  TaskDefinitionBuilder setResponseTimeoutSeconds(int timeoutSeconds);

  TaskDefinitionBuilder setRetryLogic(TaskDef.RetryLogic retryLogic);

  TaskDefinitionBuilder setRetryCount(int retryCount);

  TaskDefinitionBuilder setRetryDelaySeconds(int delaySeconds);

  TaskDefinitionBuilder setTimeoutPolicy(TaskDef.TimeoutPolicy timeoutPolicy);

  TaskDefinitionBuilder setConcurrentExecLimit(int concurrentExecLimit);

  TaskDefinitionBuilder setInputKeys(List<String> inputKeys);

  TaskDefinitionBuilder setOutputKeys(List<String> outputKeys);

  TaskDefinitionBuilder setOwnerEmail(String ownerEmail);

  /**
   * In ConductorTaskDefinitionBuilder this registers the finished definition with the helper it
   * returns.
   */
  TaskDefinitionHelper build();

}
