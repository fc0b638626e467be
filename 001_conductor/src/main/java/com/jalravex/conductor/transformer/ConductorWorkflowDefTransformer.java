package com.jalravex.conductor.transformer;

import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.Collection;

/**
 * Every method returns null, including the collection ones, so callers get null rather than an
 * empty result.
 */
public class ConductorWorkflowDefTransformer implements WorkflowDefTransformer<WorkflowDef, WorkflowTask> {

  @Override
  public WorkflowDef transform(com.jalravex.conductor.model.WorkflowDef taskDef) {
    // Returns null whatever the input.
    return null;
  }

  @Override
  public com.jalravex.conductor.model.WorkflowDef transform(WorkflowDef workflowDef) {
    return null;
  }

  @Override
  public Collection<WorkflowDef> transform(
      Collection<com.jalravex.conductor.model.WorkflowDef> taskDefs) {
    return null;
  }

  @Override
  public Collection<com.jalravex.conductor.model.WorkflowDef> nativeTransform(
      Collection<WorkflowDef> workflowDefs) {
    return null;
  }

  @Override
  public WorkflowTask transform(
      com.jalravex.conductor.model.WorkflowTask taskDef) {
    return null;
  }

  /**
   * Returns null for any workflow task.
   */
  @Override
  public com.jalravex.conductor.model.WorkflowTask nativeWftTrans(WorkflowTask t) {
    return null;
  }

  /**
   * Returns null for any collection.
   */
  @Override
  public Collection<WorkflowDef> wftTransform(
      Collection<com.jalravex.conductor.model.WorkflowTask> taskDefs) {
    return null;
  }

  @Override
  public Collection<com.jalravex.conductor.model.WorkflowTask> nativeWftTransform(
      Collection<WorkflowTask> ts) {
    return null;
  }
}
