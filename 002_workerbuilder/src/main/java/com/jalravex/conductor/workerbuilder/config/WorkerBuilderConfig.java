package com.jalravex.conductor.workerbuilder.config;

import com.netflix.conductor.client.automator.TaskRunnerConfigurer;
import com.netflix.conductor.client.http.TaskClient;
import com.netflix.conductor.client.worker.Worker;
import com.netflix.conductor.common.metadata.tasks.Task;
import com.netflix.conductor.common.metadata.tasks.TaskResult;
import com.jalravex.conductor.workerbuilder.annotation.WorkerConfiguration;
import com.jalravex.conductor.workerbuilder.annotation.WorkerTask;
import com.jalravex.conductor.workerbuilder.exception.WorkerCreationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.filter.AnnotationTypeFilter;

@Configuration
public class WorkerBuilderConfig {

	private static final Logger log = LoggerFactory.getLogger(WorkerBuilderConfig.class);
	
	@Value("${conductor.server.uri:http://localhost:8080/api/}")
	private String orchestratorUri;

	@Value("${conductor.worker.thread.count:10}")
	private int workerThreadCount;

	private TaskRunnerConfigurer taskRunnerConfigurer; 
	
	public TaskClient getTaskClient() {
		TaskClient taskClient = new TaskClient();
		taskClient.setRootURI(orchestratorUri);
		return taskClient;
	}

	@PostConstruct
	public void buildWorkerTasks() throws ClassNotFoundException {

		// List of worker tasks to run
		List<Worker> workerList = new ArrayList<>();
		// Convenience wrapper to build TaskRunnerConfigurer
		TaskRunnerConfigurer.Builder taskRunnerConfigurerBuilder;

		String packageStr = "com";
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(WorkerConfiguration.class));
		Set<BeanDefinition> beans = scanner.findCandidateComponents(packageStr);
		// Each annotated class under "com" is loaded by name; a class that cannot be loaded makes
		// startup fail with ClassNotFoundException.
		for (BeanDefinition bean: beans) {
			Class<?> workerClass = Class.forName(bean.getBeanClassName());
			Method [] methods = workerClass.getDeclaredMethods();
			Arrays.stream(methods).forEach(method -> {
				WorkerTask [] workerTasks = method.getDeclaredAnnotationsByType(WorkerTask.class);
				Parameter[] parameters = method.getParameters();

				Arrays.stream(workerTasks).forEach(workerTask -> {

					String workerTaskName = workerTask.name();
					// Exactly one parameter of type Task, a public method and a TaskResult return
					// are required; any other annotated method aborts startup.
					if(Modifier.isPublic(method.getModifiers()) && method.getReturnType() == TaskResult.class
							&& parameters.length != 0 && parameters.length <= 1
							&& parameters[0].getType() == Task.class) {
						// The list may hold several workers with the same name if two methods
						// share a task name; nothing here removes duplicates.
						workerList.add(new Worker() {
							@Override
							public String getTaskDefName() {
								return workerTaskName;
							}

							@Override
							public TaskResult execute(Task task) {
								try {
									// A fresh instance of the declaring class is made on every
									// execution, so instance fields do not persist between tasks
									// and a no-argument constructor is required.
									return (TaskResult)method.invoke(workerClass.newInstance(), task);
								} catch (Exception e) {
									// A failure inside the task method comes wrapped; report the method's own error.
									Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
									log.error("Error creating worker task: " + workerTaskName + " " + cause.getMessage());
									// Any reflection or task failure is rethrown as unchecked with its cause,
									// leaving the task runner to handle the failed execution.
									throw new WorkerCreationException(cause.getMessage(), cause);
								}
							}

						});
					} else {
						throw new WorkerCreationException("Invalid Method Signature for " + workerTaskName + ". " +
								"Method should be public and has valid Argument of type Task and return value of type TaskResult.");
					}
				});
			});
		}
		// This runs even when no annotated methods were found, giving an empty worker list.
		taskRunnerConfigurerBuilder = new TaskRunnerConfigurer.Builder(getTaskClient(), workerList);
		// Time in milliseconds to sleep before retrying a failed task update
		taskRunnerConfigurerBuilder = taskRunnerConfigurerBuilder.withSleepWhenRetry(1000);
		// Number of threads polling for the tasks together
		taskRunnerConfigurerBuilder = taskRunnerConfigurerBuilder.withThreadCount(workerThreadCount);
		// Number of times updateTask should be retried when Exception is encountered during task updates
		taskRunnerConfigurerBuilder = taskRunnerConfigurerBuilder.withUpdateRetryCount(3);
		// This builds the task runner
		taskRunnerConfigurer = taskRunnerConfigurerBuilder.build();
		// Start polling for the tasks with the threads specified during builder
		taskRunnerConfigurer.init();
	}

	@PreDestroy
	public void destroyWorkers() {
		// Guards against the case where startup failed before the configurer was built.
		if(taskRunnerConfigurer != null)
			taskRunnerConfigurer.shutdown();
	}
}
