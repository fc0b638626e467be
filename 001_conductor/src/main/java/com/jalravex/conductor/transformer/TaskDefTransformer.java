/*
 * Two-way conversion contract between the model TaskDef and a task definition type T, for single
 * objects and for collections; nativeTransform is the direction that returns model definitions.
 */
package com.jalravex.conductor.transformer;

import java.util.Collection;
import java.util.List;

public interface TaskDefTransformer<T> {
  T transform(com.jalravex.conductor.model.TaskDef taskDef);

  com.jalravex.conductor.model.TaskDef transform(T taskDef);

  List<T> transform(
      Collection<com.jalravex.conductor.model.TaskDef> taskDefs);

  List<com.jalravex.conductor.model.TaskDef> nativeTransform(
      Collection<T> taskDefs);
}
