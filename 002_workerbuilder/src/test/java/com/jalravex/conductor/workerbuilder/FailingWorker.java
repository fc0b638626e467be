package com.jalravex.conductor.workerbuilder;

import com.netflix.conductor.common.metadata.tasks.Task;
import com.netflix.conductor.common.metadata.tasks.TaskResult;
import com.jalravex.conductor.workerbuilder.annotation.WorkerConfiguration;
import com.jalravex.conductor.workerbuilder.annotation.WorkerTask;

/** A worker whose task throws, for the test of a failing execution. */
@WorkerConfiguration
public class FailingWorker {

	/**
	 * This name must match the task definition the test registers as "failingWorker".
	 */
	@WorkerTask(name = "failingWorker")
	public TaskResult failingWorker(Task task) {
		// The test expects this message in the task's reasonForIncompletion.
		throw new IllegalStateException("amount missing");
	}
}
