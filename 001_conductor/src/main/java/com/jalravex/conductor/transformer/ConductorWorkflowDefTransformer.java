/*
 * Converts workflow definitions and their tasks between Conductor's types and the model types, in
 * both directions. A definition's task list goes through wftTransform or nativeWftTransform, which
 * call the single-task conversion on each element. Each task's decision cases and default case
 * recurse back into those list methods, so nested branches at any depth are converted. Scalar
 * fields, parameter maps and the failure workflow name are copied as they are.
 */
package com.jalravex.conductor.transformer;

import com.netflix.conductor.common.metadata.tasks.TaskType;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Converts between Conductor's WorkflowDef and WorkflowTask and the model ones. Decision cases and
 * the default case are converted task by task; a missing one stays null.
 */
public class ConductorWorkflowDefTransformer implements WorkflowDefTransformer<WorkflowDef, WorkflowTask> {

  @Override
  public WorkflowDef transform(com.jalravex.conductor.model.WorkflowDef workflowDef) {

    // A null definition is rejected here; a null task list further down would instead fail when
    // wftTransform streams it.
    if (Objects.isNull(workflowDef)) {
      throw new IllegalArgumentException("native workflowDef object must not be null");
    }

    final WorkflowDef transWorkflowDef = new WorkflowDef();
    transWorkflowDef.setName(workflowDef.getName());
    transWorkflowDef.setDescription(workflowDef.getDescription());
    transWorkflowDef.setVersion(workflowDef.getVersion());
    // Tasks go through wftTransform, so every nested decision branch is converted too; the list
    // must not be null.
    transWorkflowDef.setTasks(wftTransform(workflowDef.getTasks()));
    transWorkflowDef.setInputParameters(workflowDef.getInputParameters());
    transWorkflowDef.setOutputParameters(workflowDef.getOutputParameters());
    transWorkflowDef.setFailureWorkflow(workflowDef.getFailureWorkflow());
    transWorkflowDef.setSchemaVersion(workflowDef.getSchemaVersion());
    transWorkflowDef.setRestartable(workflowDef.isRestartable());
    transWorkflowDef.setWorkflowStatusListenerEnabled(workflowDef.isWorkflowStatusListenerEnabled());
    transWorkflowDef.setOwnerEmail(workflowDef.getOwnerEmail());

    return transWorkflowDef;
  }

  @Override
  public com.jalravex.conductor.model.WorkflowDef transform(WorkflowDef workflowDef) {

    if (Objects.isNull(workflowDef)) {
      throw new IllegalArgumentException("Conductor workflowDef object must not be null");
    }

    return com.jalravex.conductor.model.WorkflowDef.builder()
        .name(workflowDef.getName())
        .description(workflowDef.getDescription())
        .version(workflowDef.getVersion())
        .tasks(nativeWftTransform(workflowDef.getTasks()))
        .inputParameters(workflowDef.getInputParameters())
        .outputParameters(workflowDef.getOutputParameters())
        .failureWorkflow(workflowDef.getFailureWorkflow())
        .schemaVersion(workflowDef.getSchemaVersion())
        .restartable(workflowDef.isRestartable())
        .workflowStatusListenerEnabled(workflowDef.isWorkflowStatusListenerEnabled())
        .ownerEmail(workflowDef.getOwnerEmail())
        .build();
  }

  @Override
  public List<WorkflowDef> transform(
      Collection<com.jalravex.conductor.model.WorkflowDef> workflowDefs) {
    // The element's static type selects the model-to-Conductor overload of transform, and the
    // result follows the input order.
    return workflowDefs.stream()
        .map(w -> transform(w))
        .collect(Collectors.toList());
  }

  @Override
  public List<com.jalravex.conductor.model.WorkflowDef> nativeTransform(
      Collection<WorkflowDef> workflowDefs) {
    // With Conductor WorkflowDef elements, the lambda resolves to the Conductor-to-model
    // transform.
    return workflowDefs.stream()
        .map(w -> transform(w))
        .collect(Collectors.toList());
  }

  @Override
  public WorkflowTask transform(
      com.jalravex.conductor.model.WorkflowTask workflowTask) {

    if (Objects.isNull(workflowTask)) {
      throw new IllegalArgumentException("native workflowTask object must not be null");
    }

    final WorkflowTask transWorkflowTask = new WorkflowTask();
    transWorkflowTask.setName(workflowTask.getName());
    transWorkflowTask.setTaskReferenceName(workflowTask.getTaskReferenceName());
    // The model's type value is set through setWorkflowTaskType; nativeWftTrans converts back from
    // Conductor's string with TaskType.of.
    transWorkflowTask.setWorkflowTaskType(workflowTask.getType());
    transWorkflowTask.setDescription(workflowTask.getDescription());
    transWorkflowTask.setInputParameters(workflowTask.getInputParameters());
    transWorkflowTask.setCaseValueParam(workflowTask.getCaseValueParam());
    // Each case's task list recurses through wftTransform, e.g. cases {"a": [t1, t2], "b": []}
    // become a map with keys a then b, holding two and zero converted tasks.
    transWorkflowTask.setDecisionCases(
        mapCases(workflowTask.getDecisionCases(), tasks -> wftTransform(tasks)));
    // A missing default case stays null instead of being streamed.
    transWorkflowTask.setDefaultCase(Objects.isNull(workflowTask.getDefaultCase()) ? null
        : wftTransform(workflowTask.getDefaultCase()));
    transWorkflowTask.setCaseExpression(workflowTask.getCaseExpression());

    return transWorkflowTask;
  }

  @Override
  public com.jalravex.conductor.model.WorkflowTask nativeWftTrans(WorkflowTask workflowTask) {

    if (Objects.isNull(workflowTask)) {
      throw new IllegalArgumentException("Conductor workflowTask object must not be null");
    }

    // Builds the model task with the same fields, converting the type string with TaskType.of and
    // recursing into the cases through nativeWftTransform.
    return com.jalravex.conductor.model.WorkflowTask.builder()
        .name(workflowTask.getName())
        .taskReferenceName(workflowTask.getTaskReferenceName())
        .type(TaskType.of(workflowTask.getType()))
        .description(workflowTask.getDescription())
        .inputParameters(workflowTask.getInputParameters())
        .caseValueParam(workflowTask.getCaseValueParam())
        .decisionCases(mapCases(workflowTask.getDecisionCases(), tasks -> nativeWftTransform(tasks)))
        .defaultCase(Objects.isNull(workflowTask.getDefaultCase()) ? null
            : nativeWftTransform(workflowTask.getDefaultCase()))
        .caseExpression(workflowTask.getCaseExpression())
        .build();
  }

  @Override
  public List<WorkflowTask> wftTransform(
      Collection<com.jalravex.conductor.model.WorkflowTask> workflowTasks) {
    // Each element is a model task, so transform resolves to the single-task overload, which can
    // recurse back here for decision branches.
    return workflowTasks.stream()
        .map(t -> transform(t))
        .collect(Collectors.toList());
  }

  @Override
  public List<com.jalravex.conductor.model.WorkflowTask> nativeWftTransform(
      Collection<WorkflowTask> workflowTasks) {
    // Calls nativeWftTrans on each task; nested cases call back into this method, so the recursion
    // stops at tasks that have no cases.
    return workflowTasks.stream()
        .map(t -> nativeWftTrans(t))
        .collect(Collectors.toList());
  }

  /**
   * Converts each case's task list, keeping the case order; null stays null.
   */
  private <A, B> Map<String, List<B>> mapCases(Map<String, List<A>> cases,
      Function<List<A>, List<B>> convert) {
    // Null cases are returned as null, so tasks without decision cases keep none.
    if (Objects.isNull(cases)) {
      return null;
    }
    // Each key is kept as it is; only the list values are converted, by the given function.
    final Map<String, List<B>> converted = new LinkedHashMap<>();
    cases.forEach((caseValue, tasks) -> converted.put(caseValue, convert.apply(tasks)));
    return converted;
  }
}
