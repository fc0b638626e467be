/*
 * Collects model TaskDefs. newTaskDef starts a builder tied to this helper; the builder's build()
 * passes back a Conductor TaskDef, which is converted and appended here; list() returns a snapshot
 * of everything collected so far.
 */
package com.jalravex.conductor.task;

import com.jalravex.conductor.transformer.ConductorTaskDefTransformer;
import com.jalravex.conductor.transformer.TaskDefTransformer;

import java.util.ArrayList;
import java.util.List;

public class TaskDefinitionHelper {

  private final TaskDefTransformer transformer;
  public List<com.jalravex.conductor.model.TaskDef> taskDefs;

  private TaskDefinitionHelper(TaskDefTransformer transformer) {
    this.transformer = transformer;
    this.taskDefs = new ArrayList<>();
  }

  public static TaskDefinitionHelper init() {
    return new TaskDefinitionHelper(new ConductorTaskDefTransformer());
  }

  public TaskDefinitionBuilder newTaskDef(String name) {
    return new ConductorTaskDefinitionBuilder(name, this);
  }

  /**
   * The argument must be a type the transformer converts from, here a Conductor TaskDef; it is
   * converted to the model TaskDef before being appended.
   */
  public <T> void addTaskDef(T taskDef) {
    taskDefs.add(transformer.transform(taskDef));
  }

  public void addTaskDef(com.jalravex.conductor.model.TaskDef taskDef) {
    taskDefs.add(taskDef);
  }

  public List<com.jalravex.conductor.model.TaskDef> list() {
    return new ArrayList<>(this.taskDefs);
  }

}
