/*
 * Checks that ConductorTaskDefTransformer and ConductorWorkflowDefTransformer each carry a
 * Conductor definition to the project model and back without losing fields. A round trip is judged
 * by comparing the Jackson JSON of the original with that of the result, so any field that is
 * dropped or changed alters the string. The fixtures set many values away from their defaults,
 * including a decision task with one case and a default branch, so nested tasks are compared too.
 * Lists and single values are both covered, and null input is expected to throw
 * IllegalArgumentException.
 */
package com.jalravex.conductor.transformer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.conductor.common.metadata.tasks.TaskDef;
import com.netflix.conductor.common.metadata.tasks.TaskType;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Jobs 11 and 12: each transformer takes a Conductor definition to the model and back.
 */
class TransformersTest {

  private final ObjectMapper objectMapper = new ObjectMapper();

  private static TaskDef taskDef(String name) {
    // The long timeout of 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so the round
    // trip shows the value survives as a long.
    TaskDef taskDef = new TaskDef(name, name + " described", 4, 3_000_000_000L);
    taskDef.setResponseTimeoutSeconds(120);
    taskDef.setRetryLogic(TaskDef.RetryLogic.EXPONENTIAL_BACKOFF);
    taskDef.setRetryDelaySeconds(9);
    taskDef.setTimeoutPolicy(TaskDef.TimeoutPolicy.RETRY);
    taskDef.setInputKeys(List.of("in"));
    taskDef.setOutputKeys(List.of("out"));
    taskDef.setConcurrentExecLimit(5);
    taskDef.setOwnerEmail("test@example.com");
    return taskDef;
  }

  private static WorkflowTask task(String name, TaskType type) {
    WorkflowTask task = new WorkflowTask();
    task.setName(name);
    task.setTaskReferenceName(name + "_ref");
    task.setWorkflowTaskType(type);
    task.setDescription(name + " described");
    // The input map holds a template string, which is compared as part of the JSON.
    task.setInputParameters(Map.of("key", "${workflow.input.key}"));
    return task;
  }

  private static WorkflowDef workflowDef(String name) {
    WorkflowTask decision = task(name + "_decide", TaskType.DECISION);
    decision.setCaseValueParam("key");
    decision.setCaseExpression("$.key");
    // One decision case and a default case, each holding a nested SIMPLE task, so nested lists are
    // part of the compared JSON.
    decision.setDecisionCases(Map.of("yes", List.of(task(name + "_yes", TaskType.SIMPLE))));
    decision.setDefaultCase(List.of(task(name + "_no", TaskType.SIMPLE)));
    WorkflowDef workflowDef = new WorkflowDef();
    workflowDef.setName(name);
    workflowDef.setDescription(name + " described");
    // Version 3 and restartable false differ from the defaults, so losing either one changes the
    // compared JSON.
    workflowDef.setVersion(3);
    workflowDef.setTasks(List.of(decision, task(name + "_last", TaskType.SIMPLE)));
    workflowDef.setInputParameters(List.of("key"));
    workflowDef.setOutputParameters(Map.of("out", "${workflow.input.key}"));
    workflowDef.setFailureWorkflow(name + "_failed");
    workflowDef.setSchemaVersion(2);
    workflowDef.setRestartable(false);
    workflowDef.setWorkflowStatusListenerEnabled(true);
    workflowDef.setOwnerEmail("test@example.com");
    return workflowDef;
  }

  @Test
  void taskDefTransformerKeepsEveryFieldThereAndBack() throws Exception {
    ConductorTaskDefTransformer transformer = new ConductorTaskDefTransformer();
    TaskDef taskDef = taskDef("one");

    // transform is overloaded by argument type: the inner call goes to the model and the outer
    // call back to Conductor.
    assertThat(objectMapper.writeValueAsString(transformer.transform(transformer.transform(taskDef))))
        .isEqualTo(objectMapper.writeValueAsString(taskDef));
    // nativeTransform takes a list of Conductor definitions, and the list overload of transform
    // brings them back in the same order.
    assertThat(transformer.transform(transformer.nativeTransform(List.of(taskDef("a"), taskDef("b")))))
        .extracting(TaskDef::getName).containsExactly("a", "b");
    // The casts choose the overload, since a bare null would be ambiguous between the two
    // transform methods.
    assertThatThrownBy(() -> transformer.transform((TaskDef) null))
        .isInstanceOf(IllegalArgumentException.class);
    assertThatThrownBy(() -> transformer.transform((com.jalravex.conductor.model.TaskDef) null))
        .isInstanceOf(IllegalArgumentException.class);
  }

  @Test
  void workflowDefTransformerKeepsEveryFieldThereAndBack() throws Exception {
    ConductorWorkflowDefTransformer transformer = new ConductorWorkflowDefTransformer();
    WorkflowDef workflowDef = workflowDef("one");

    assertThat(objectMapper.writeValueAsString(transformer.transform(transformer.transform(workflowDef))))
        .isEqualTo(objectMapper.writeValueAsString(workflowDef));
    assertThat(transformer.transform(transformer.nativeTransform(List.of(workflowDef("a"), workflowDef("b")))))
        .extracting(WorkflowDef::getName).containsExactly("a", "b");
    // Only the two top-level tasks come back; the decision's nested tasks stay inside it.
    assertThat(transformer.wftTransform(transformer.nativeWftTransform(workflowDef.getTasks())))
        .extracting(WorkflowTask::getTaskReferenceName).containsExactly("one_decide_ref", "one_last_ref");
    assertThatThrownBy(() -> transformer.transform((WorkflowDef) null))
        .isInstanceOf(IllegalArgumentException.class);
    assertThatThrownBy(() -> transformer.transform((com.jalravex.conductor.model.WorkflowTask) null))
        .isInstanceOf(IllegalArgumentException.class);
  }
}
