/*
 * Feign request templates for the Conductor metadata endpoints: fetch, update or delete a task
 * definition by type, and fetch or bulk-replace workflow definitions. Feign builds the
 * implementation from these annotations, filling each {placeholder} from the matching @Param
 * argument.
 */
package com.jalravex.conductor.client;

import com.netflix.conductor.common.metadata.tasks.TaskDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

public interface MetadataManagementClient {

  @Headers("Content-type: application/json")
  @RequestLine("GET /metadata/taskdefs/{taskType}")
  TaskDef getTaskDef(@Param("taskType") String taskType);

  @Headers("Content-type: application/json")
  @RequestLine("PUT /metadata/taskdefs")
  void updateTaskDef(TaskDef taskdef);

  @RequestLine("DELETE /metadata/taskdefs/{taskType}")
  void deleteTaskDef(@Param("taskType") String taskType);

  /**
   * The version is a primitive int sent as a query parameter, so callers must always name a
   * concrete version.
   */
  @Headers("Content-type: application/json")
  @RequestLine("GET /metadata/workflow/{name}?version={version}")
  WorkflowDef getWorkflowDef(@Param("name") String name, @Param("version") int version);

  @Headers("Content-type: application/json")
  @RequestLine("PUT /metadata/workflow")
  void updateWorkflowDefs(List<WorkflowDef> workflowDefs);

}
