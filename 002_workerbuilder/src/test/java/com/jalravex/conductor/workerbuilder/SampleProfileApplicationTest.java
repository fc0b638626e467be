/*
 * Starts the worker application's Spring context and, while its workers poll the server, registers
 * task definitions and a workflow with one task per worker, starts it and polls until it reaches a
 * terminal status. The first test expects all four workers to complete in order with the same
 * output map. The second runs FailingWorker's task and expects the workflow to fail with the
 * worker's exception message in the task's reason. Each workflow gets a unique name from the
 * clock, while task definitions are re-registered under fixed names.
 */
package com.jalravex.conductor.workerbuilder;

import static org.assertj.core.api.Assertions.assertThat;

import com.netflix.conductor.client.http.MetadataClient;
import com.netflix.conductor.client.http.WorkflowClient;
import com.netflix.conductor.common.metadata.tasks.Task;
import com.netflix.conductor.common.metadata.tasks.TaskDef;
import com.netflix.conductor.common.metadata.workflow.StartWorkflowRequest;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;
import com.netflix.conductor.common.run.Workflow;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Job 13: the worker app's context polls worker1..worker4 on the real Conductor server
 * (conductor-server.sh) and runs a workflow of them to completion; a worker that throws fails its task
 * with its own error.
 */
@SpringBootTest(classes = SampleProfileApplication.class)
class SampleProfileApplicationTest {

  /**
   * The same URI is given to both stock clients built in runWorkflowOf.
   */
  @Value("${conductor.server.uri:http://localhost:8080/api/}")
  private String conductorUri;

  @Test
  void workersCompleteAWorkflowOfTheirTasks() throws Exception {
    List<String> workers = List.of("worker1", "worker2", "worker3", "worker4");
    Workflow workflow = runWorkflowOf(workers);
    assertThat(workflow.getStatus()).isEqualTo(Workflow.WorkflowStatus.COMPLETED);
    // Reference names equal task names here, so this checks both which tasks ran and their order.
    assertThat(workflow.getTasks()).extracting(Task::getReferenceTaskName).containsExactlyElementsOf(workers);
    assertThat(workflow.getTasks()).extracting(Task::getOutputData)
        .containsOnly(Map.of("actionTakenBy", "Admin", "amount", 1000, "period", 4));
  }

  @Test
  void aWorkerThatThrowsFailsItsTaskWithTheRealError() throws Exception {
    Workflow workflow = runWorkflowOf(List.of("failingWorker"));
    assertThat(workflow.getStatus()).isEqualTo(Workflow.WorkflowStatus.FAILED);
    assertThat(workflow.getTasks().get(0).getReasonForIncompletion()).contains("amount missing");
  }

  private Workflow runWorkflowOf(List<String> workers) throws InterruptedException {
    MetadataClient metadataClient = new MetadataClient();
    metadataClient.setRootURI(conductorUri);
    WorkflowClient workflowClient = new WorkflowClient();
    workflowClient.setRootURI(conductorUri);
    metadataClient.registerTaskDefs(workers.stream()
        .map(name -> new TaskDef(name, name, "test@example.com", 0, 60, 60))
        .collect(Collectors.toList()));
    WorkflowDef workflowDef = new WorkflowDef();
    workflowDef.setName("workers_" + System.nanoTime());
    workflowDef.setSchemaVersion(2);
    workflowDef.setOwnerEmail("test@example.com");
    // No type is set, so each task keeps WorkflowTask's default type, SIMPLE, and is polled by the
    // worker of that name.
    workflowDef.setTasks(workers.stream().map(name -> {
      WorkflowTask task = new WorkflowTask();
      task.setName(name);
      task.setTaskReferenceName(name);
      return task;
    }).collect(Collectors.toList()));
    metadataClient.registerWorkflowDef(workflowDef);

    StartWorkflowRequest request = new StartWorkflowRequest();
    request.setName(workflowDef.getName());
    // Version 1 is the default version of a WorkflowDef registered without one.
    request.setVersion(1);
    String workflowId = workflowClient.startWorkflow(request);

    Workflow workflow = workflowClient.getWorkflow(workflowId, true);
    // Polls every 500 ms for at most 60 rounds, about 30 seconds; the last read is returned even
    // if it is still running, so a timeout shows up as a failed status assertion.
    for (int i = 0; i < 60 && !workflow.getStatus().isTerminal(); i++) {
      Thread.sleep(500);
      workflow = workflowClient.getWorkflow(workflowId, true);
    }
    return workflow;
  }
}
