/*
 * Feign request templates for Conductor workflow execution endpoints. These cover lookups, listing
 * running ids, correlation queries, search, and lifecycle actions: pause, resume, rerun, restart,
 * retry, terminate, removal and skipping a task. Each method maps to one HTTP call whose path and
 * query placeholders come from @Param arguments. Only rerunWorkflow sends a body.
 */
package com.jalravex.conductor.client;

import com.netflix.conductor.common.metadata.workflow.RerunWorkflowRequest;
import com.netflix.conductor.common.run.Workflow;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

public interface WorkflowManagementClient {

  @RequestLine("GET /workflow/{workflowId}?includeTasks={includeTasks}")
  public Workflow getWorkflow(@Param("workflowId") String workflowId,
      @Param("includeTasks") boolean includeTasks);

  @RequestLine("GET /workflow/running/{name}")
  public List<String> getAllRunningWorkflows(@Param("name") String workflowName);

  /**
   * Both flags are always sent, so each caller states whether finished workflows and their task
   * lists come back.
   */
  @RequestLine("GET /workflow/{name}/correlated/{correlationId}?includeClosed={includeClosed}&includeTasks={includeTasks}")
  public List<Workflow> getWorkflowsByCorrelationId(@Param("name") String workflowName, @Param("correlationId") String correlationId, @Param("includeClosed") boolean includeClosed, @Param("includeTasks") boolean includeTasks);

  /**
   * The return type is Object, so callers must interpret the decoded result themselves. All five
   * arguments, including sort, freeText and query, go into the query string.
   */
  @RequestLine("GET /workflow/search?start={start}&size={size}&sort={sort}&freeText={freeText}&query={query}")
  public Object searchWorkflows(
      @Param("start") int start,
      @Param("size") int size,
      @Param("sort") String sort,
      @Param("freeText") String freeText,
      @Param("query") String query
      );

  @RequestLine("PUT /workflow/{workflowId}/pause")
  public void pauseWorkflow(@Param("workflowId") String workflowId);

  @RequestLine("PUT /workflow/{workflowId}/resume")
  public void resumeWorkflow(@Param("workflowId") String workflowId);

  /**
   * The header makes the RerunWorkflowRequest go out as JSON, and the response body is decoded
   * into the returned string.
   */
  @Headers("Content-type: application/json")
  @RequestLine("POST /workflow/{workflowId}/rerun")
  public String rerunWorkflow(@Param("workflowId") String workflowId,
      RerunWorkflowRequest rerunWorkflowRequest);

  /**
   * useLatestDefinitions is a required query flag, so every restart call must choose it.
   */
  @RequestLine("POST /workflow/{workflowId}/restart?useLatestDefinitions={useLatestDefinitions}")
  public void restartWorkflow(
      @Param("workflowId") String workflowId,
      @Param("useLatestDefinitions") boolean useLatestDefinitions
  );

  /**
   * Uses DELETE on the bare workflow path, unlike deleteWorkflow below, which adds the /remove
   * suffix.
   */
  @RequestLine("DELETE /workflow/{workflowId}")
  public void terminateWorkflow(@Param("workflowId") String workflowId);

  @RequestLine("DELETE /workflow/{workflowId}/remove")
  public void deleteWorkflow(@Param("workflowId") String workflowId);

  @RequestLine("POST /workflow/{workflowId}/retry")
  public void retryWorkflow(@Param("workflowId") String workflowId);

  @RequestLine("PUT /workflow/{workflowId}/skiptask/{taskReferenceName}")
  public void skipTaskInWorkflow(
      @Param("workflowId") String workflowId,
      @Param("taskReferenceName") String taskReferenceName
  );

}
