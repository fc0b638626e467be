/*
 * Fluent builder that collects the settings of one Conductor TaskDef, then on build() creates that
 * TaskDef and hands it to the TaskDefinitionHelper it was created by. Every setter stores its
 * value and returns the same builder, so calls chain. build() returns the helper, so another
 * newTaskDef call can follow in the same chain. Settings that are never set keep the defaults from
 * the constructor.
 */
package com.jalravex.conductor.task;

import com.netflix.conductor.common.metadata.tasks.TaskDef;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConductorTaskDefinitionBuilder implements TaskDefinitionBuilder {

  private final String id;
  private final TaskDefinitionHelper taskDefinitionHelper;

  private String description;
  private int retryCount;
  /**
   * No default is assigned, so this stays 0 unless setTimeoutSeconds is called;
   * concurrentExecLimit likewise stays 0.
   */
  private int timeoutSeconds;
  private long responseTimeoutSeconds;
  private TaskDef.RetryLogic retryLogic;
  private int retryDelaySeconds;
  private TaskDef.TimeoutPolicy timeoutPolicy;
  private int concurrentExecLimit;
  private List<String> inputKeys;
  private List<String> outputKeys;
  private List<TaskDef> taskDefs;
  private String ownerEmail;

  public ConductorTaskDefinitionBuilder(
      String id,
      TaskDefinitionHelper taskDefinitionHelper) {
    this.id = id;
    this.taskDefinitionHelper = taskDefinitionHelper;
    // The default description is derived from the id, e.g. id "send_mail" gives "send_mail task
    // definition".
    this.description = String.format("%s task definition", id);
    // Defaults are a 1000-second response timeout, no retries, fixed retry logic with a 60-second
    // delay, and the TIME_OUT_WF timeout policy.
    this.responseTimeoutSeconds = 1000;
    this.retryLogic = TaskDef.RetryLogic.FIXED;
    this.retryCount = 0;
    this.retryDelaySeconds = 60;
    this.timeoutPolicy = TaskDef.TimeoutPolicy.TIME_OUT_WF;
    this.inputKeys = new ArrayList<>();
    this.outputKeys = new ArrayList<>();
    this.taskDefs = new LinkedList<>();
    this.ownerEmail = "dummy@example.com";
  }

  @Override
  public TaskDefinitionBuilder setDescription(String description) {
    this.description = description;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setResponseTimeoutSeconds(
      int timeoutSeconds) {
    this.responseTimeoutSeconds = timeoutSeconds;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setRetryLogic(TaskDef.RetryLogic retryLogic) {
    this.retryLogic = retryLogic;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setRetryCount(int retryCount) {
    this.retryCount = retryCount;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setRetryDelaySeconds(int delaySeconds) {
    this.retryDelaySeconds = delaySeconds;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setTimeoutPolicy(TaskDef.TimeoutPolicy timeoutPolicy) {
    this.timeoutPolicy = timeoutPolicy;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setConcurrentExecLimit(int concurrentExecLimit) {
    this.concurrentExecLimit = concurrentExecLimit;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setInputKeys(List<String> inputKeys) {
    // Stores the caller's list itself rather than a copy; setOutputKeys does the same.
    this.inputKeys = inputKeys;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setOutputKeys(List<String> outputKeys) {
    this.outputKeys = outputKeys;
    return this;
  }

  @Override
  public TaskDefinitionBuilder setOwnerEmail(String ownerEmail) {
    this.ownerEmail = ownerEmail;
    return this;
  }

  @Override
  public TaskDefinitionHelper build() {
    // Each build() call creates a fresh TaskDef from the current field values and adds it to the
    // helper, so calling build() twice adds two entries with the same name.
    TaskDef taskDef = new TaskDef(this.id, this.description, this.retryCount,
        this.timeoutSeconds);
    taskDef.setTimeoutPolicy(this.timeoutPolicy);
    taskDef.setRetryLogic(this.retryLogic);
    taskDef.setRetryDelaySeconds(this.retryDelaySeconds);
    taskDef.setResponseTimeoutSeconds(this.responseTimeoutSeconds);
    taskDef.setInputKeys(this.inputKeys);
    taskDef.setOutputKeys(this.outputKeys);
    taskDef.setConcurrentExecLimit(concurrentExecLimit);
    taskDef.setOwnerEmail(this.ownerEmail);
    // This resolves to the helper's generic overload, which converts the Conductor TaskDef to the
    // model TaskDef before storing it.
    taskDefinitionHelper.addTaskDef(taskDef);
    return this.taskDefinitionHelper;
  }

}
