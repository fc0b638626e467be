/*
 * Two-way conversion contract between model workflow definitions and type T, and between model
 * workflow tasks and type E, each for single objects and for collections; nativeWftTrans is the
 * single-task conversion from E to the model.
 */
package com.jalravex.conductor.transformer;

import java.util.Collection;

public interface WorkflowDefTransformer<T, E> {
  T transform(com.jalravex.conductor.model.WorkflowDef workflowDef);

  com.jalravex.conductor.model.WorkflowDef transform(T workflowDef);

  /**
   * The contract does not fix the element order; ConductorWorkflowDefTransformer returns a List in
   * input order.
   */
  Collection<T> transform(Collection<com.jalravex.conductor.model.WorkflowDef> workflowDefs);

  Collection<com.jalravex.conductor.model.WorkflowDef> nativeTransform(
      Collection<T> workflowDefs);

  E transform(com.jalravex.conductor.model.WorkflowTask workflowTask);

  com.jalravex.conductor.model.WorkflowTask nativeWftTrans(E workflowTask);

  /**
   * Model workflow tasks to E; nativeWftTransform goes the other way.
   */
  Collection<E> wftTransform(Collection<com.jalravex.conductor.model.WorkflowTask> workflowTasks);

  Collection<com.jalravex.conductor.model.WorkflowTask> nativeWftTransform(
      Collection<E> workflowTasks);
}
