/*
 * Lombok holder for a workflow definition whose tasks are WorkflowTask objects; it is created
 * through builder(), with unset ints at 0, booleans false and references null.
 */
package com.jalravex.conductor.model;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
public class WorkflowDef {
    private String name;
    private String description;
    private int version;
    private List<WorkflowTask> tasks;
    private List<String> inputParameters;
    private Map<String, Object> outputParameters;
    private String failureWorkflow;
    private int schemaVersion;
    private boolean restartable;
    private boolean workflowStatusListenerEnabled;
    private String ownerEmail;
}
