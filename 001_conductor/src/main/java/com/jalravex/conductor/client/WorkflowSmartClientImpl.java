/*
 * Registers, starts and unregisters Conductor workflows through the Conductor client's
 * MetadataClient and WorkflowClient, running every remote call through the injected retry
 * template. Registration derives task definitions from the workflow's top-level tasks, flattening
 * one level of FORK_JOIN branches, and sends the needed ones in one batch. It then updates the
 * workflow definition, so referenced task definitions are in place first. Folder registration
 * walks the configured path, deserializes each regular file as a WorkflowDef and tallies the
 * outcomes in a WorkflowCount. Unregistration runs in reverse: task definitions first when
 * requested, then the workflow definition.
 */
package com.jalravex.conductor.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.conductor.client.exception.ConductorClientException;
import com.netflix.conductor.client.http.MetadataClient;
import com.netflix.conductor.client.http.WorkflowClient;
import com.netflix.conductor.common.metadata.tasks.TaskDef;
import com.netflix.conductor.common.metadata.workflow.StartWorkflowRequest;
import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.netflix.conductor.common.metadata.workflow.WorkflowTask;
import com.jalravex.conductor.model.WorkflowCount;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.stereotype.Component;

@Component
public class WorkflowSmartClientImpl implements WorkflowSmartClient {

  private static final Logger log = LoggerFactory.getLogger(WorkflowSmartClientImpl.class);

  @Autowired
  private MetadataClient metadataClient;

  @Autowired
  private WorkflowClient workflowClient;

  /**
   * Every metadata and workflow call in this class goes through execute on this template, so its
   * policy decides whether a failing call is repeated.
   */
  @Autowired
  private RetryTemplate conductorClientExceptionRetryTemplate;

  /**
   * If the property is absent, the default is resolved relative to the working directory, and
   * Files.walk below also descends into subfolders.
   */
  @Value("${workflow.folder.path:src/main/resources/workflowdefs}")
  private String workflowFolderPath;

  @Override
  public boolean registerWorkflowWithTasks(WorkflowDef workflowDef, boolean forceUpdateTaskIfExists)
  {
    // Captured once so every derived task definition carries the workflow's owner email.
    final String ownerEmail = workflowDef.getOwnerEmail();

    List<WorkflowTask> workflowTasks = workflowDef.getTasks();
    // Filled during the scan and sent as one batch afterwards. A task name that appears twice
    // yields two entries.
    List<TaskDef> createTaskDefs = new ArrayList<>();

    workflowTasks.stream().forEach(
        workflowTask -> {
          // With force on, no existence check is made and every task goes into the batch. With
          // force off, each candidate costs one retried GET and only missing names are added.
          if (forceUpdateTaskIfExists)
          {
            if (workflowTask.getType().equalsIgnoreCase("FORK_JOIN"))
            {
              // forkTasks is a list of branches, each itself a list of tasks, and flattening one
              // level yields the branch tasks in order. For example, [[a,b],[c]] adds a, b and c.
              workflowTask.getForkTasks().stream()
                  .flatMap(List<WorkflowTask>::stream)
                  .forEach(
                      forkTask -> {
                        createTaskDefs.add(transformWorkflowTaskToTaskDef(forkTask, ownerEmail));
                      }
                  );
            } else {
              createTaskDefs.add(transformWorkflowTaskToTaskDef(workflowTask, ownerEmail));
            }
          } else {
            if (workflowTask.getType().equalsIgnoreCase("FORK_JOIN")) {
              workflowTask.getForkTasks().stream()
                  .flatMap(List<WorkflowTask>::stream)
                  .forEach(
                      forkTask -> {
                        // Check if the task already exists in the metadata storage.
                        // If yes, do not update
                        boolean isTaskDefExistsInConductor =
                            conductorClientExceptionRetryTemplate
                                .execute(
                                    retryContext -> isTaskDefExists(forkTask.getName()));
                        if (!isTaskDefExistsInConductor) {
                          createTaskDefs.add(transformWorkflowTaskToTaskDef(forkTask, ownerEmail));
                        }
                      }
                  );
            } else {
              // Check if the task already exists in the metadata storage.
              // If yes, do not update.
              boolean isTaskDefExistsInConductor =
                  conductorClientExceptionRetryTemplate
                      .execute(
                          retryContext -> isTaskDefExists(workflowTask.getName()));
              if (!isTaskDefExistsInConductor) {
                createTaskDefs.add(transformWorkflowTaskToTaskDef(workflowTask, ownerEmail));
              }
            }
          }
        }
    );

    // register the task definitions to the metadata storage
    if (!createTaskDefs.isEmpty())
    {
      // Skipped when the batch is empty, so a workflow whose tasks all exist makes no task
      // registration call.
      conductorClientExceptionRetryTemplate.execute(
          retryContext -> {
            registerTaskDefs(createTaskDefs);
            return null;
          });
    }


    // Proceed to create the workflow definition.

    List<WorkflowDef> workflowDefs = new ArrayList<>();
    // The metadata API takes a list, so the single definition is wrapped.
    workflowDefs.add(workflowDef);

    conductorClientExceptionRetryTemplate.execute(retryContext -> {
      updateWorkflowDefs(workflowDefs);
      return null;
    } );

    log.info("Workflow registration successful for: {}.{} ", workflowDef.getName(), workflowDef.getVersion());

    // Always true when reached. Any failure leaves as an exception instead, which the folder
    // loader counts as unsuccessful.
    return true;
  }

  @Override
  public WorkflowCount registerWorkflowWithTasksFromConfiguredPath(boolean forceUpdateTaskIfExists)
      throws IOException
  {

    WorkflowCount workflowCount = new WorkflowCount();

    // counters
    AtomicInteger totalCount = new AtomicInteger(0);
    // AtomicInteger is used because the lambdas below can only capture effectively final
    // variables, yet must update these counts.
    AtomicInteger successfulCount = new AtomicInteger(0);
    AtomicInteger unsuccessfulCount = new AtomicInteger(0);

    // objectmapper
    ObjectMapper objectMapper = new ObjectMapper();
    // Unknown JSON fields are ignored, so files with extra properties still deserialize.
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // try-with-resources closes the directory stream. A missing or unreadable folder makes
    // Files.walk throw IOException out of this method.
    try (Stream<Path> paths = Files.walk(Paths.get(workflowFolderPath))) {
      paths.filter(Files::isRegularFile)
          .forEach(
              path -> {

                // increment total counter
                totalCount.getAndIncrement();

                // deserialize file to workflow object
                WorkflowDef workflowDef = null;
                // Each file's parse and registration errors are caught here, so one bad file is
                // logged and counted without stopping the walk. For example, three files with one
                // malformed give total 3, successful 2, unsuccessful 1. A file holding JSON null
                // reads as null and is also counted unsuccessful.
                try {
                  workflowDef = objectMapper.readValue(path.toFile(), WorkflowDef.class);

                  // send the registration request and process the result
                  if (workflowDef != null
                      && registerWorkflowWithTasks(workflowDef, forceUpdateTaskIfExists))
                  {
                    successfulCount.getAndIncrement();
                  } else {
                    unsuccessfulCount.getAndIncrement();
                  }

                } catch (Exception e) {
                  log.error("The file {} was not processed from configured path and unsuccessful in registering the workflow. Error: {}", path.getFileName(), e.getMessage());
                  unsuccessfulCount.getAndIncrement();
                }
              });
    }

    // Each file increments the total and exactly one of the other two counters, so total always
    // equals successful plus unsuccessful.
    workflowCount.setTotalCount(totalCount.get());
    workflowCount.setSuccessfulCount(successfulCount.get());
    workflowCount.setUnsuccessfulCount(unsuccessfulCount.get());

    return workflowCount;
  }

  @Override
  public String startWorkflow(String workflowName, int version, @Nullable Map<String, Object> input)
  {
    // A null input is passed through unchanged.
    StartWorkflowRequest startWorkflowRequest = new StartWorkflowRequest();
    startWorkflowRequest.setName(workflowName);
    startWorkflowRequest.setVersion(version);
    startWorkflowRequest.setInput(input);

    // Returns the id string from WorkflowClient.startWorkflow. If the template retries, the same
    // request object is sent again.
    return conductorClientExceptionRetryTemplate.execute(
        retryContext ->
            workflowClient.startWorkflow(startWorkflowRequest)
    );
  }

  @Override
  public boolean unregisterWorkflow(WorkflowDef workflowDef, boolean deleteTasksUnderWorkflow)
  {

    // The task definitions registerWorkflowWithTasks adds: fork branch tasks flattened, the
    // FORK_JOIN task itself skipped.
    if (deleteTasksUnderWorkflow)
    {
      List<WorkflowTask> workflowTasks = workflowDef.getTasks().stream()
          .flatMap(workflowTask -> workflowTask.getType().equalsIgnoreCase("FORK_JOIN")
              ? workflowTask.getForkTasks().stream().flatMap(List<WorkflowTask>::stream)
              : Stream.of(workflowTask))
          .collect(Collectors.toList());
      // Each task definition is deleted in its own retried call. A definition that is already
      // missing is only logged, so the loop continues.
      for (WorkflowTask workflowTask : workflowTasks)
      {
        conductorClientExceptionRetryTemplate.execute(
            retryContext -> {
              unregisterTaskDef(workflowTask.getName());
              return null;
            }
        );
      }
    }

    // finally delete the workflow definition
    return conductorClientExceptionRetryTemplate.execute(
        retryContext -> unregisterWorkflowDef(workflowDef.getName(), workflowDef.getVersion()));

  }

  /**
   * The caller wraps this in the retry template, so a retry resends the whole batch.
   */
  private void registerTaskDefs(List<TaskDef> taskDefs)
  {
    metadataClient.registerTaskDefs(taskDefs);
  }

  /**
   * Probes by fetching the definition. A normal return means it exists and a 404 means it does
   * not. Any other ConductorClientException is rethrown, so the surrounding retry template can act
   * on it.
   */
  private boolean isTaskDefExists(String taskType)
  {
    boolean exists;
    try {
      metadataClient.getTaskDef(taskType);
      exists = true;
    }
    catch (ConductorClientException e) {
      if (e.getStatus() == HttpStatus.NOT_FOUND.value()) {
        exists = false;
      } else {
        throw e;
      }
    }

    return exists;
  }

  private void updateWorkflowDefs(List<WorkflowDef> workflowDefs)
  {
    metadataClient.updateWorkflowDefs(workflowDefs);
  }

  /**
   * A 404 is logged and swallowed, so deleting an absent definition succeeds. Any other failure is
   * logged and rethrown.
   */
  private void unregisterTaskDef(String taskType)
  {
    try {
      metadataClient.unregisterTaskDef(taskType);
    } catch (ConductorClientException e) {
      if (e.getStatus() != HttpStatus.NOT_FOUND.value()) {
        log.error("Error unregistering task: {}", e.getMessage());
        throw e;
      }
      log.error("Task definition not found: {}", e.getMessage());
    }

  }

  /**
   * Returns false only on a 404, and this value becomes unregisterWorkflow's result. Other client
   * errors are rethrown after logging.
   */
  private boolean unregisterWorkflowDef(String name, int version)
  {
    boolean result;
    try {
      metadataClient.unregisterWorkflowDef(name, version);
      log.info("Workflow unregistered successfully: {}.{}", name, version);
      result = true;

    } catch (ConductorClientException e) {
      if (e.getStatus() == HttpStatus.NOT_FOUND.value()) {
        log.error("Workflow not found: {}", e.getMessage());
        result = false;
      } else {
        log.error("Error unregistering Workflow: {}", e.getMessage());
        throw e;
      }
    }

    return result;
  }

  /**
   * Fills a task definition with fixed settings: FIXED retries 10 seconds apart, a 300-second
   * timeout, a 180-second response timeout and TIME_OUT_WF, owned by the workflow's email. Retries
   * use the workflow task's count, or 3 when it is null; for example, a task with retryCount null
   * gets 3.
   */
  private TaskDef transformWorkflowTaskToTaskDef(WorkflowTask workflowTask, String ownerEmail) {

    TaskDef taskDef = new TaskDef();
    taskDef.setName(workflowTask.getName());
    taskDef.setDescription(workflowTask.getDescription());
    taskDef.setRetryCount(workflowTask.getRetryCount() != null ? workflowTask.getRetryCount() : 3);
    taskDef.setRetryLogic(TaskDef.RetryLogic.FIXED);
    taskDef.setRetryDelaySeconds(10);
    taskDef.setTimeoutSeconds(300);
    taskDef.setResponseTimeoutSeconds(180);
    taskDef.setTimeoutPolicy(TaskDef.TimeoutPolicy.TIME_OUT_WF);
    taskDef.setOwnerEmail(ownerEmail);

    return taskDef;
  }

}
