/*
 * Builds task definitions with TaskDefinitionHelper and a workflow definition with
 * WorkflowDefinitionHelper, and checks both the values set explicitly and the defaults the helpers
 * fill in. Each newTaskDef or newWorkflowTask opens one entry and build closes it, handing back
 * the helper so the chain can go on; list or buildWorkflow ends the chain. The workflow test then
 * registers the result on a running Conductor server and reads it back through the stock
 * MetadataClient.
 */
package com.jalravex.conductor;

import static org.assertj.core.api.Assertions.assertThat;

import com.jalravex.conductor.client.WorkflowSmartClient;
import com.jalravex.conductor.model.TaskDef;
import com.jalravex.conductor.task.TaskDefinitionHelper;
import com.jalravex.conductor.workflow.WorkflowDefinitionHelper;
import com.netflix.conductor.client.http.MetadataClient;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Jobs 9 and 10: the fluent task and workflow definition helpers.
 */
@SpringBootTest
class DefinitionHelpersTest {

  @Autowired private WorkflowSmartClient workflowSmartClient;
  @Autowired private MetadataClient metadataClient;

  @Test
  void taskDefinitionHelperCollectsDefinitionsWithDefaultsAndOverrides() {
    // The chain takes Conductor's RetryLogic enum, while the built model TaskDef reports its own
    // RetryLogic, so the helper carries the value across the two enums.
    List<TaskDef> taskDefs = TaskDefinitionHelper.init()
        .newTaskDef("a").setRetryCount(2).setTimeoutSeconds(30)
        .setRetryLogic(com.netflix.conductor.common.metadata.tasks.TaskDef.RetryLogic.EXPONENTIAL_BACKOFF)
        .setInputKeys(List.of("in")).setOwnerEmail("a@example.com").build()
        .newTaskDef("b").build()
        .list();

    // Definitions come out in the order they were added.
    assertThat(taskDefs).extracting(TaskDef::getName).containsExactly("a", "b");
    TaskDef a = taskDefs.get(0);
    assertThat(a.getRetryCount()).isEqualTo(2);
    assertThat(a.getTimeoutSeconds()).isEqualTo(30);
    assertThat(a.getRetryLogic()).isEqualTo(TaskDef.RetryLogic.EXPONENTIAL_BACKOFF);
    assertThat(a.getInputKeys()).containsExactly("in");
    assertThat(a.getOwnerEmail()).isEqualTo("a@example.com");
    TaskDef b = taskDefs.get(1);
    // b sets nothing, so each value here is a helper default: a description of the name plus "
    // task definition", FIXED retry, zero retries, a 60 s retry delay, a 1000 s response timeout,
    // TIME_OUT_WF and a placeholder owner.
    assertThat(b.getDescription()).isEqualTo("b task definition");
    assertThat(b.getRetryLogic()).isEqualTo(TaskDef.RetryLogic.FIXED);
    assertThat(b.getRetryCount()).isZero();
    assertThat(b.getRetryDelaySeconds()).isEqualTo(60);
    assertThat(b.getResponseTimeoutSeconds()).isEqualTo(1000);
    assertThat(b.getTimeoutPolicy()).isEqualTo(TaskDef.TimeoutPolicy.TIME_OUT_WF);
    assertThat(b.getOwnerEmail()).isEqualTo("dummy@example.com");
  }

  @Test
  void workflowDefinitionHelperBuildsADefinitionTheServerRegisters() {
    String name = "built_" + System.nanoTime();
    // Only version, task names, reference names and b's description are set; the workflow
    // description, owner and task types come from helper defaults.
    WorkflowDef workflowDef = WorkflowDefinitionHelper.init().createWorkflow(name).setVersion(1)
        .newWorkflowTask(name + "_a", name + "_a_ref").build()
        .newWorkflowTask(name + "_b", name + "_b_ref").setDescription("second").build()
        .buildWorkflow();

    // Registering also creates task definitions for both tasks, which is how b's description
    // reaches the task definition read at the end.
    assertThat(workflowSmartClient.registerWorkflowWithTasks(workflowDef, false)).isTrue();

    WorkflowDef registered = metadataClient.getWorkflowDef(name, 1);
    assertThat(registered.getDescription()).isEqualTo(name + " workflow definition");
    assertThat(registered.getOwnerEmail()).isEqualTo("owner@example.com");
    assertThat(registered.getTasks()).extracting(WorkflowTask::getTaskReferenceName)
        .containsExactly(name + "_a_ref", name + "_b_ref");
    // No task type is set, so both tasks carry the helper's default, SIMPLE.
    assertThat(registered.getTasks()).extracting(WorkflowTask::getType).containsOnly("SIMPLE");
    assertThat(metadataClient.getTaskDef(name + "_b").getDescription()).isEqualTo("second");
  }
}
