/*
 * Exercises the orchestration app through its HTTP endpoints with MockMvc and through
 * WorkflowSmartClient directly, checking the results on a running Conductor server with the stock
 * MetadataClient and WorkflowClient. The static task and workflow builders are shared with
 * ConductorClientsTest; every reference name is the task name plus _ref, and every workflow is
 * version 1. Most tests use a per-instance name built from the clock, while the Y12 tests use a
 * fixed name and so share that definition across runs. A small helper turns client exceptions into
 * status codes so that 404 checks read as plain numbers.
 */
package com.jalravex.conductor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalravex.conductor.client.WorkflowSmartClient;
import com.jalravex.conductor.client.WorkflowSmartClientImpl;
import com.netflix.conductor.client.exception.ConductorClientException;
import com.netflix.conductor.client.http.MetadataClient;
import com.netflix.conductor.client.http.WorkflowClient;
import com.netflix.conductor.common.metadata.tasks.TaskDef;
import com.netflix.conductor.common.metadata.tasks.TaskType;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;
import com.netflix.conductor.common.run.Workflow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Jobs 1 to 5 against the real Conductor server at localhost:8080 (conductor-server.sh).
 */
@SpringBootTest
@AutoConfigureMockMvc
class OrchestratorAppTest {

  @Autowired private MockMvc mockMvc;
  @Autowired private WorkflowSmartClient workflowSmartClient;
  @Autowired private WorkflowSmartClientImpl workflowSmartClientImpl;
  @Autowired private MetadataClient metadataClient;
  @Autowired private WorkflowClient workflowClient;
  @Autowired private RetryTemplate conductorClientExceptionRetryTemplate;

  private final String name = "orch_" + System.nanoTime();

  /**
   * Package-private and static so ConductorClientsTest can import it statically.
   */
  static WorkflowTask task(String name, TaskType type) {
    WorkflowTask task = new WorkflowTask();
    task.setName(name);
    task.setTaskReferenceName(name + "_ref");
    task.setWorkflowTaskType(type);
    return task;
  }

  static WorkflowDef workflow(String name, WorkflowTask... tasks) {
    WorkflowDef workflowDef = new WorkflowDef();
    workflowDef.setName(name);
    workflowDef.setVersion(1);
    workflowDef.setSchemaVersion(2);
    workflowDef.setOwnerEmail("test@example.com");
    workflowDef.setTasks(List.of(tasks));
    return workflowDef;
  }

  /** A FORK_JOIN of two branch tasks, then its JOIN. */
  private WorkflowDef forkJoinWorkflow() {
    WorkflowTask fork = task(name + "_fork", TaskType.FORK_JOIN);
    // Each inner list is one branch, so the fork runs two branches of one SIMPLE task each.
    fork.setForkTasks(List.of(List.of(task(name + "_a", TaskType.SIMPLE)),
        List.of(task(name + "_b", TaskType.SIMPLE))));
    WorkflowTask join = task(name + "_join", TaskType.JOIN);
    // The join waits on both branch reference names, which must match the _ref names that task
    // gives the branch tasks.
    join.setJoinOn(List.of(name + "_a_ref", name + "_b_ref"));
    return workflow(name, fork, join);
  }

  /**
   * Answers 200 when the call returns and the exception's status when the Conductor client throws;
   * any other exception propagates to the test.
   */
  private int status(Runnable call) {
    try {
      call.run();
      return 200;
    } catch (ConductorClientException e) {
      return e.getStatus();
    }
  }

  @Test
  void registerAddsBranchTaskDefsAndWorkflow() throws Exception {
    // Posts the fork/join definition as JSON; the endpoint answers the boolean result of
    // registering as the text true.
    mockMvc.perform(post("/worflow/register").contentType(MediaType.APPLICATION_JSON)
            .content(new ObjectMapper().writeValueAsString(forkJoinWorkflow())))
        .andExpect(content().string("true"));

    // Registering creates task definitions for the branch tasks, copying the workflow's owner
    // email, but none for the FORK_JOIN task, which reads 404; the stored workflow has two
    // top-level tasks because the branches sit inside the fork.
    assertThat(metadataClient.getTaskDef(name + "_a").getOwnerEmail()).isEqualTo("test@example.com");
    assertThat(metadataClient.getTaskDef(name + "_b").getName()).isEqualTo(name + "_b");
    assertThat(status(() -> metadataClient.getTaskDef(name + "_fork"))).isEqualTo(404);
    assertThat(metadataClient.getWorkflowDef(name, 1).getTasks()).hasSize(2);
  }

  @Test
  void registerFromPathRegistersY12() throws Exception {
    // With the configured folder, one file is counted and it registers successfully.
    mockMvc.perform(post("/worflow/register-from-path"))
        .andExpect(content().json("{\"totalCount\":1,\"successfulCount\":1,\"unsuccessfulCount\":0}"));

    // Y12 runs worker1 to worker4 in that order, and registering it also created their task
    // definitions.
    assertThat(metadataClient.getWorkflowDef("Y12", 1).getTasks().stream()
        .map(WorkflowTask::getName).collect(Collectors.toList()))
        .containsExactly("worker1", "worker2", "worker3", "worker4");
    assertThat(metadataClient.getTaskDef("worker4").getName()).isEqualTo("worker4");
  }

  @Test
  void startAnswersTheIdOfARunningY12() throws Exception {
    // Y12 is registered first, so the start endpoint, which takes no body, has a definition to
    // start; its response body is the new workflow id.
    mockMvc.perform(post("/worflow/register-from-path"));

    String workflowId = mockMvc.perform(post("/worflow/start"))
        .andReturn().getResponse().getContentAsString();

    Workflow workflow = workflowClient.getWorkflow(workflowId, false);
    assertThat(workflow.getWorkflowName()).isEqualTo("Y12");
    assertThat(workflow.getStatus()).isEqualTo(Workflow.WorkflowStatus.RUNNING);
  }

  @Test
  void unregisterRemovesWorkflowAndTheTaskDefsRegisteringAdded() {
    WorkflowDef workflowDef = forkJoinWorkflow();
    workflowSmartClient.registerWorkflowWithTasks(workflowDef, false);

    // True as the second argument also removes the task definitions, as the loop then checks; the
    // call answers true when the workflow existed.
    assertThat(workflowSmartClient.unregisterWorkflow(workflowDef, true)).isTrue();

    for (String taskName : List.of(name + "_a", name + "_b", name + "_join")) {
      assertThat(status(() -> metadataClient.getTaskDef(taskName))).isEqualTo(404);
    }
    assertThat(status(() -> metadataClient.getWorkflowDef(name, 1))).isEqualTo(404);
  }

  @Test
  void registerFromPathCountsAFileThatIsNoDefinitionAsUnsuccessful(@TempDir Path folder)
      throws Exception {
    // The temporary folder holds a valid Y12 definition and a text file that is not one; each file
    // is counted, giving 2 in total, 1 successful and 1 unsuccessful.
    Files.copy(Paths.get("src/main/resources/workflowdefs/Y12.json"), folder.resolve("Y12.json"));
    Files.writeString(folder.resolve("notes.txt"), "not a workflow definition");
    // The service reads its folder from the private field workflowFolderPath; the configured value
    // is saved and restored in finally, so later tests in the cached Spring context see the
    // original folder.
    Object configuredPath = ReflectionTestUtils.getField(workflowSmartClientImpl, "workflowFolderPath");
    ReflectionTestUtils.setField(workflowSmartClientImpl, "workflowFolderPath", folder.toString());
    try {
      mockMvc.perform(post("/worflow/register-from-path"))
          .andExpect(content().json("{\"totalCount\":2,\"successfulCount\":1,\"unsuccessfulCount\":1}"));
    } finally {
      ReflectionTestUtils.setField(workflowSmartClientImpl, "workflowFolderPath", configuredPath);
    }
  }

  @Test
  void existingTaskDefIsKeptWithoutForceAndReplacedWithForce() {
    // A task definition described "before" exists first, so the workflow's task of the same name
    // meets an existing definition.
    TaskDef existing = new TaskDef(name + "_a", "before", "test@example.com", 7, 60, 60);
    metadataClient.registerTaskDefs(List.of(existing));
    WorkflowTask workflowTask = task(name + "_a", TaskType.SIMPLE);
    workflowTask.setDescription("after");
    WorkflowDef workflowDef = workflow(name, workflowTask);

    // Without force the existing definition stays; with force it is replaced by one built from the
    // workflow task, which carries "after".
    workflowSmartClient.registerWorkflowWithTasks(workflowDef, false);
    assertThat(metadataClient.getTaskDef(name + "_a").getDescription()).isEqualTo("before");

    workflowSmartClient.registerWorkflowWithTasks(workflowDef, true);
    assertThat(metadataClient.getTaskDef(name + "_a").getDescription()).isEqualTo("after");
  }

  @Test
  void unregisteringAnUnknownWorkflowAnswersFalse() {
    // An empty workflow under a fresh name has no definition on the server, so unregistering
    // answers false instead of throwing.
    assertThat(workflowSmartClient.unregisterWorkflow(workflow(name), true)).isFalse();
  }

  @Test
  void retryTemplateTriesAClientExceptionThreeTimesAndAnyOtherOnce() {
    AtomicInteger attempts = new AtomicInteger();
    // A ConductorClientException is retried until three attempts are used and then rethrown, while
    // any other exception stops after the first attempt; the counter is reset between the two
    // runs.
    assertThatThrownBy(() -> conductorClientExceptionRetryTemplate.execute(context -> {
      attempts.incrementAndGet();
      throw new ConductorClientException("unavailable");
    })).isInstanceOf(ConductorClientException.class);
    assertThat(attempts).hasValue(3);

    attempts.set(0);
    assertThatThrownBy(() -> conductorClientExceptionRetryTemplate.execute(context -> {
      attempts.incrementAndGet();
      throw new IllegalStateException("broken");
    })).isInstanceOf(IllegalStateException.class);
    assertThat(attempts).hasValue(1);
  }
}
