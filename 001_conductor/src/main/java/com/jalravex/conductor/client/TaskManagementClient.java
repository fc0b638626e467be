/*
 * Feign request templates for reading a Conductor task, either by task id or as the in-progress
 * task of a workflow for a given task reference name.
 */
package com.jalravex.conductor.client;

import com.netflix.conductor.common.metadata.tasks.Task;

import feign.Param;
import feign.RequestLine;

public interface TaskManagementClient {

  @RequestLine("GET /tasks/{taskId}")
  public Task getTask(@Param("taskId") String taskId);

  @RequestLine("GET /tasks/in_progress/{workflowId}/{taskRefName}")
  Task getInProgressTask(@Param("workflowId") String workflowId, @Param("taskRefName") String taskRefName);

}
