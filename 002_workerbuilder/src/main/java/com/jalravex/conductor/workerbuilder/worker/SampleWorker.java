/*
 * Holds sample task methods that the scan turns into workers; each logs, builds a TaskResult from
 * the incoming task and completes it with fixed output. A fresh instance is created for each
 * execution, so the class relies on its default constructor and keeps no state between tasks.
 */
package com.jalravex.conductor.workerbuilder.worker;

import com.netflix.conductor.common.metadata.tasks.Task;
import com.netflix.conductor.common.metadata.tasks.TaskResult;
import com.jalravex.conductor.workerbuilder.annotation.WorkerConfiguration;
import com.jalravex.conductor.workerbuilder.annotation.WorkerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WorkerConfiguration
public class SampleWorker {
	
	private static final Logger log = LoggerFactory.getLogger(SampleWorker.class);
	
	/**
	 * Only this annotation value, not the method name, becomes the polled task type.
	 */
	@WorkerTask(name = "worker1")
	public TaskResult worker1(Task task) {
		log.info("Executing worker1");
		TaskResult taskResult = new TaskResult(task);

		return getTaskResult(taskResult);
	}

	@WorkerTask(name = "worker2")
	public TaskResult worker2(Task task) {
		log.info("Executing worker2");
		TaskResult taskResult = new TaskResult(task);

		return getTaskResult(taskResult);
	}

	@WorkerTask(name = "worker3")
	public TaskResult worker3(Task task) {
		log.info("Executing worker3");
		TaskResult taskResult = new TaskResult(task);

		return getTaskResult(taskResult);
	}

	@WorkerTask(name = "worker4")
	public TaskResult worker4(Task task) {
		log.info("Executing worker4");
		TaskResult taskResult = new TaskResult(task);

		return getTaskResult(taskResult);
	}

	/**
	 * Shared by all four tasks, so each returns identical output values and status.
	 */
	public TaskResult getTaskResult(TaskResult taskResult) {
		taskResult.getOutputData().put("actionTakenBy", "Admin");
		taskResult.getOutputData().put("amount", 1000);
		taskResult.getOutputData().put("period", 4);
		taskResult.setStatus(TaskResult.Status.COMPLETED);
		return taskResult;
	}
}
