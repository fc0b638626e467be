/*
 * Runs the Feign management clients and the smart client against a running Conductor server, next
 * to the stock MetadataClient and WorkflowClient, and checks that each call reaches the server and
 * returns what the server holds. Each test instance gets a fresh name, so definitions and
 * workflows do not collide between tests or earlier runs. startWorkflow registers a two-task
 * workflow through WorkflowSmartClient and starts it through WorkflowClient. The lifecycle test
 * then moves that one instance through skip, pause, resume, terminate, retry, restart, rerun and
 * delete, reading the status back after each step.
 */
package com.jalravex.conductor;

import static com.jalravex.conductor.OrchestratorAppTest.task;
import static com.jalravex.conductor.OrchestratorAppTest.workflow;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jalravex.conductor.client.MetadataManagementClient;
import com.jalravex.conductor.client.TaskManagementClient;
import com.jalravex.conductor.client.WorkflowManagementClient;
import com.jalravex.conductor.client.WorkflowSmartClient;
import com.netflix.conductor.client.http.MetadataClient;
import com.netflix.conductor.client.http.WorkflowClient;
import com.netflix.conductor.common.metadata.tasks.Task;
import com.netflix.conductor.common.metadata.tasks.TaskDef;
import com.netflix.conductor.common.metadata.tasks.TaskType;
import com.netflix.conductor.common.metadata.workflow.RerunWorkflowRequest;
import com.netflix.conductor.common.metadata.workflow.StartWorkflowRequest;
import com.netflix.conductor.common.run.Workflow;
import com.netflix.conductor.common.run.Workflow.WorkflowStatus;

import feign.FeignException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Jobs 6 to 8: the Feign clients of ConductorClientConfig against the real Conductor server.
 */
@SpringBootTest
class ConductorClientsTest {

  @Autowired private MetadataManagementClient metadataManagementClient;
  @Autowired private WorkflowManagementClient workflowManagementClient;
  @Autowired private TaskManagementClient taskManagementClient;
  @Autowired private WorkflowSmartClient workflowSmartClient;
  @Autowired private MetadataClient metadataClient;
  @Autowired private WorkflowClient workflowClient;

  /**
   * JUnit makes a new instance for each test method by default, so every test gets its own name,
   * and the nanosecond clock keeps it distinct across runs against the same server.
   */
  private final String name = "feign_" + System.nanoTime();

  /** Registers a workflow of two SIMPLE tasks, a then b, and starts it under the correlation id. */
  private String startWorkflow() {
    // False as the force flag keeps any existing task definition of the same name, as
    // OrchestratorAppTest shows; here the names are fresh, so there is none to keep.
    workflowSmartClient.registerWorkflowWithTasks(workflow(name,
        task(name + "_a", TaskType.SIMPLE), task(name + "_b", TaskType.SIMPLE)), false);
    StartWorkflowRequest request = new StartWorkflowRequest();
    request.setName(name);
    // Version 1 is the version the shared workflow builder sets, so the request names exactly the
    // definition just registered.
    request.setVersion(1);
    request.setCorrelationId(name + "_corr");
    return workflowClient.startWorkflow(request);
  }

  /**
   * The second argument is false because only the status is read; the calls that inspect tasks
   * pass true.
   */
  private WorkflowStatus status(String workflowId) {
    return workflowManagementClient.getWorkflow(workflowId, false).getStatus();
  }

  @Test
  void metadataClientManagesTaskAndWorkflowDefinitions() {
    // Registered through the stock client and read through the Feign client, so both clients are
    // shown to see the same server state.
    metadataClient.registerTaskDefs(List.of(new TaskDef(name, "first", "test@example.com", 1, 60, 60)));
    TaskDef taskDef = metadataManagementClient.getTaskDef(name);
    assertThat(taskDef.getDescription()).isEqualTo("first");

    taskDef.setDescription("second");
    metadataManagementClient.updateTaskDef(taskDef);
    assertThat(metadataManagementClient.getTaskDef(name).getDescription()).isEqualTo("second");

    // Once deleted, the server answers 404, which Feign raises as FeignException.NotFound rather
    // than returning null.
    metadataManagementClient.deleteTaskDef(name);
    assertThatThrownBy(() -> metadataManagementClient.getTaskDef(name))
        .isInstanceOf(FeignException.NotFound.class);

    // WAIT is a system task type, so this workflow registers even though the task definition of
    // that name was just deleted.
    metadataManagementClient.updateWorkflowDefs(List.of(workflow(name + "_wf", task(name, TaskType.WAIT))));
    assertThat(metadataManagementClient.getWorkflowDef(name + "_wf", 1).getTasks())
        .extracting(t -> t.getTaskReferenceName()).containsExactly(name + "_ref");
  }

  @Test
  void workflowClientRunsTheWorkflowLifecycle() {
    String workflowId = startWorkflow();

    Workflow workflow = workflowManagementClient.getWorkflow(workflowId, true);
    // Only task a is scheduled, because b follows a and nothing completes a in this test.
    assertThat(workflow.getTasks()).extracting(Task::getReferenceTaskName).containsExactly(name + "_a_ref");
    // The name is unique to this test, so the running list holds just this one instance.
    assertThat(workflowManagementClient.getAllRunningWorkflows(name)).containsExactly(workflowId);
    // With indexing off the server finds no workflow by correlation id or search; both answer.
    assertThat(workflowManagementClient.getWorkflowsByCorrelationId(name, name + "_corr", true, true))
        .isNotNull();
    assertThat(workflowManagementClient.searchWorkflows(0, 10, "", "*", "")).isInstanceOf(Map.class);

    // b is skipped before it is scheduled, and the next read still finds an entry for b with
    // status SKIPPED.
    workflowManagementClient.skipTaskInWorkflow(workflowId, name + "_b_ref");
    assertThat(workflowManagementClient.getWorkflow(workflowId, true).getTaskByRefName(name + "_b_ref")
        .getStatus()).isEqualTo(Task.Status.SKIPPED);

    workflowManagementClient.pauseWorkflow(workflowId);
    assertThat(status(workflowId)).isEqualTo(WorkflowStatus.PAUSED);
    workflowManagementClient.resumeWorkflow(workflowId);
    assertThat(status(workflowId)).isEqualTo(WorkflowStatus.RUNNING);

    workflowManagementClient.terminateWorkflow(workflowId);
    assertThat(status(workflowId)).isEqualTo(WorkflowStatus.TERMINATED);
    // Retry brings the terminated instance back to RUNNING under the same id.
    workflowManagementClient.retryWorkflow(workflowId);
    assertThat(status(workflowId)).isEqualTo(WorkflowStatus.RUNNING);

    workflowManagementClient.terminateWorkflow(workflowId);
    workflowManagementClient.restartWorkflow(workflowId, false);
    assertThat(status(workflowId)).isEqualTo(WorkflowStatus.RUNNING);

    workflowManagementClient.terminateWorkflow(workflowId);
    RerunWorkflowRequest rerun = new RerunWorkflowRequest();
    rerun.setReRunFromWorkflowId(workflowId);
    // Rerunning from the same instance answers that instance's own id, not a new one.
    assertThat(workflowManagementClient.rerunWorkflow(workflowId, rerun)).isEqualTo(workflowId);
    assertThat(status(workflowId)).isEqualTo(WorkflowStatus.RUNNING);

    workflowManagementClient.terminateWorkflow(workflowId);
    // The instance is terminated first and then removed, after which the read gets 404 as
    // FeignException.NotFound.
    workflowManagementClient.deleteWorkflow(workflowId);
    assertThatThrownBy(() -> workflowManagementClient.getWorkflow(workflowId, false))
        .isInstanceOf(FeignException.NotFound.class);
  }

  @Test
  void taskClientGetsATaskOfTheWorkflow() {
    String workflowId = startWorkflow();
    // Index 0 is task a, the only task scheduled so far.
    String taskId = workflowManagementClient.getWorkflow(workflowId, true).getTasks().get(0).getTaskId();

    Task task = taskManagementClient.getTask(taskId);
    assertThat(task.getWorkflowInstanceId()).isEqualTo(workflowId);
    assertThat(task.getReferenceTaskName()).isEqualTo(name + "_a_ref");
  }
}
