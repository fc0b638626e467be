/*
 * Runtime marker on a task method; the scan wraps each marked method as a worker.
 */
package com.jalravex.conductor.workerbuilder.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WorkerTask {
	/**
	 * Task definition name the wrapped worker reports and polls for.
	 */
	String name();
}
