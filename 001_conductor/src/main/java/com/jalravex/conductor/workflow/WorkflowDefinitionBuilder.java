/*
 * Defines a fluent contract for assembling a Conductor workflow definition. Every setter and
 * addWorkflowTask returns the builder for chaining, and newWorkflowTask opens a nested task
 * builder tied to this one. buildWorkflow produces the final WorkflowDef, and callers may set
 * fields in any order before calling it.
 */
package com.jalravex.conductor.workflow;

import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.List;
import java.util.Map;

public interface WorkflowDefinitionBuilder {
    WorkflowDefinitionBuilder setDescription(String description);

    WorkflowDefinitionBuilder setVersion(int version);

    WorkflowDefinitionBuilder setInputParams(List<String> inputParameters);

    WorkflowDefinitionBuilder setOutputParams(Map<String, Object> outputParameters);

    WorkflowDefinitionBuilder setFailureWorkflow(String failureWorkflow);

    WorkflowDefinitionBuilder setRestartable(boolean restartable);

    WorkflowDefinitionBuilder setWorkflowStatusListenerEnabled(boolean workflowStatusListenerEnabled);

    WorkflowDefinitionBuilder setOwnerEmail(String ownerEmail);

    WorkflowDefinitionBuilder addWorkflowTask(WorkflowTask workflowTask);

    WorkflowTaskBuilder newWorkflowTask(String taskName, String taskReferenceName);

    WorkflowDef buildWorkflow();
}
