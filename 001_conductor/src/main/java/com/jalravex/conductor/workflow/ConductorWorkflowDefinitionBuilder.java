/*
 * Collects workflow settings through chained setters, each returning this same builder, and turns
 * them into a Conductor WorkflowDef when buildWorkflow is called. Tasks arrive directly through
 * addWorkflowTask or through a WorkflowTaskBuilder from newWorkflowTask, whose build appends its
 * task here and hands this builder back. The constructor fills defaults, so a definition can be
 * built with only a name. Lists and maps are stored and passed on as the same objects, not copied.
 */
package com.jalravex.conductor.workflow;

import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConductorWorkflowDefinitionBuilder implements WorkflowDefinitionBuilder {

    private final String name;
    private String description;
    /**
     * Stays at the int default 0 unless setVersion is called; restartable and the listener flag
     * likewise default to false, and failureWorkflow to null.
     */
    private int version;
    private List<String> inputParams;
    private Map<String, Object> outputParams;
    private String failureWorkflow;
    private int schemaVersion;
    private boolean restartable;
    private boolean workflowStatusListenerEnabled;
    private List<WorkflowTask> workflowTasks;
    private String ownerEmail;

    public ConductorWorkflowDefinitionBuilder(String name) {
        this.name = name;
        // The default description is derived from the name, so the name "order" gives "order
        // workflow definition".
        this.description = String.format("%s workflow definition", name);
        this.inputParams = new ArrayList<>();
        this.outputParams = new HashMap<>();
        this.workflowTasks = new ArrayList<>();
        this.ownerEmail = "owner@example.com";
        // Fixed at 2, since no setter here changes it.
        this.schemaVersion = 2;
    }

    @Override
    public WorkflowDefinitionBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setInputParams(List<String> inputParameters) {
        // Replaces the default list with the caller's own list, so later edits to it, or a null
        // passed here, reach the built definition.
        this.inputParams = inputParameters;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setOutputParams(Map<String, Object> outputParameters) {
        this.outputParams = outputParameters;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setFailureWorkflow(String failureWorkflow) {
        this.failureWorkflow = failureWorkflow;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setRestartable(boolean restartable) {
        this.restartable = restartable;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setWorkflowStatusListenerEnabled(boolean workflowStatusListenerEnabled) {
        this.workflowStatusListenerEnabled = workflowStatusListenerEnabled;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
        return this;
    }

    @Override
    public WorkflowDefinitionBuilder addWorkflowTask(WorkflowTask workflowTask) {
        // Tasks keep the order they were added in, which becomes the order of the built
        // definition's task list.
        this.workflowTasks.add(workflowTask);
        return this;
    }

    @Override
    public WorkflowTaskBuilder newWorkflowTask(String taskName, String taskReferenceName) {
        return new WorkflowTaskBuilder(taskName, taskReferenceName, this);
    }

    @Override
    public WorkflowDef buildWorkflow() {
        WorkflowDef workflowDef = new WorkflowDef();
        workflowDef.setName(name);
        workflowDef.setDescription(description);
        workflowDef.setVersion(version);
        // The builder's own list is handed over, so tasks added after this call also show up in a
        // definition that was already built.
        workflowDef.setTasks(workflowTasks);
        workflowDef.setInputParameters(inputParams);
        workflowDef.setOutputParameters(outputParams);
        workflowDef.setFailureWorkflow(failureWorkflow);
        workflowDef.setRestartable(restartable);
        workflowDef.setSchemaVersion(schemaVersion);
        workflowDef.setWorkflowStatusListenerEnabled(workflowStatusListenerEnabled);
        workflowDef.setOwnerEmail(ownerEmail);

        return workflowDef;
    }
}
