/*
 * Assembles one Conductor WorkflowTask for a parent workflow builder and then returns control to
 * that parent. Callers get it from newWorkflowTask, chain setters, then call build, which creates
 * the task, appends it to the parent and returns the parent so workflow-level chaining can
 * continue. Decision settings (cases, default case, case parameter and case expression) are passed
 * on as null unless they were set.
 */
package com.jalravex.conductor.workflow;

import com.netflix.conductor.common.metadata.tasks.TaskType;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowTaskBuilder {
    private final String name;
    private final String taskReferenceName;
    private final WorkflowDefinitionBuilder workflowDefinitionBuilder;
    private TaskType type;
    private String description;
    private Map<String, Object> inputParameters;
    private String caseValueParam;
    private Map<String, List<WorkflowTask>> decisionCases;
    private List<WorkflowTask> defaultCase;
    private String caseExpression;

    public WorkflowTaskBuilder(String name, String taskReferenceName, WorkflowDefinitionBuilder workflowDefinitionBuilder) {
        this.name = name;
        this.taskReferenceName = taskReferenceName;
        this.workflowDefinitionBuilder =  workflowDefinitionBuilder;
        // Tasks default to the SIMPLE type and to a description derived from the name, so the name
        // "charge" gives "charge task definition".
        this.type = TaskType.SIMPLE;
        this.description = String.format("%s task definition", name);
        this.inputParameters = new HashMap<>();
    }

    public WorkflowTaskBuilder setType(TaskType type) {
        this.type = type;
        return this;
    }

    public WorkflowTaskBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Stores the caller's map itself in place of the default empty map; nothing is copied.
     */
    public WorkflowTaskBuilder setInputParameters(Map<String, Object> inputParameters) {
        this.inputParameters = inputParameters;
        return this;
    }

    public WorkflowTaskBuilder setCaseValueParam(String caseValueParam) {
        this.caseValueParam = caseValueParam;
        return this;
    }

    public WorkflowTaskBuilder setDecisionCases(Map<String, List<WorkflowTask>> decisionCases) {
        this.decisionCases = decisionCases;
        return this;
    }

    public WorkflowTaskBuilder setDefaultCase(List<WorkflowTask> defaultCase) {
        this.defaultCase = defaultCase;
        return this;
    }

    public WorkflowTaskBuilder setCaseExpression(String caseExpression) {
        this.caseExpression = caseExpression;
        return this;
    }

    /**
     * Each call creates a new WorkflowTask and appends it to the parent, so calling build twice
     * adds two tasks with the same reference name.
     */
    public WorkflowDefinitionBuilder build() {
        WorkflowTask workflowTask = new WorkflowTask();
        workflowTask.setName(name);
        workflowTask.setTaskReferenceName(taskReferenceName);
        workflowTask.setWorkflowTaskType(type);
        workflowTask.setDescription(description);
        workflowTask.setInputParameters(inputParameters);
        workflowTask.setDecisionCases(decisionCases);
        workflowTask.setDefaultCase(defaultCase);
        workflowTask.setCaseValueParam(caseValueParam);
        workflowTask.setCaseExpression(caseExpression);

        return workflowDefinitionBuilder.addWorkflowTask(workflowTask);
    }

}
