/*
 * Lombok holder for one workflow step, buildable through builder() or its public no-args and
 * all-args constructors.
 */
package com.jalravex.conductor.model;

import com.netflix.conductor.common.metadata.tasks.TaskType;
import com.jalravex.conductor.workflow.WorkflowDefinitionBuilder;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
public class WorkflowTask {
    private String name;
    private String taskReferenceName;
    private WorkflowDefinitionBuilder workflowDefinitionBuilder;
    private TaskType type;
    private String description;
    private Map<String, Object> inputParameters;
    private String caseValueParam;
    /**
     * Each string key maps to its own task list, and defaultCase adds one more list, so tasks can
     * nest to any depth.
     */
    private Map<String, List<WorkflowTask>> decisionCases;
    private List<WorkflowTask> defaultCase;
    private String caseExpression;

    public enum TYPE {
        SIMPLE, DECISION;
    }
}
