/*
 * Offers a static init entry point that wires in a ConductorWorkflowDefTransformer, and hands out
 * a new, independent workflow builder for each name passed to createWorkflow.
 */
package com.jalravex.conductor.workflow;

import com.jalravex.conductor.transformer.ConductorWorkflowDefTransformer;
import com.jalravex.conductor.transformer.WorkflowDefTransformer;

public class WorkflowDefinitionHelper {

    private final WorkflowDefTransformer workflowDefTransformer;

    /**
     * Because the constructor is private, instances come only from init.
     */
    private WorkflowDefinitionHelper(WorkflowDefTransformer workflowDefTransformer) {
        this.workflowDefTransformer = workflowDefTransformer;
    }

    public static WorkflowDefinitionHelper init() {
        return new WorkflowDefinitionHelper(new ConductorWorkflowDefTransformer());
    }

    public WorkflowDefinitionBuilder createWorkflow(String wfName) {
        return new ConductorWorkflowDefinitionBuilder(wfName);
    }
}
