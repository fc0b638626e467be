/*
 * Higher-level contract for registering a workflow definition together with the task definitions
 * it uses, singly or for every file in a configured folder. It also starts workflows by name and
 * version and unregisters definitions.
 */
package com.jalravex.conductor.client;

import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.jalravex.conductor.model.WorkflowCount;

import java.io.IOException;
import java.util.Map;

public interface WorkflowSmartClient {

  boolean registerWorkflowWithTasks(WorkflowDef workflowDef, boolean forceUpdateTaskIfExists);

  WorkflowCount registerWorkflowWithTasksFromConfiguredPath(boolean forceUpdateTaskIfExists)
      throws IOException;

  String startWorkflow(String name, int version, Map<String, Object> input);

  boolean unregisterWorkflow(WorkflowDef workflowDef, boolean deleteTasksUnderWorkflow);

}
