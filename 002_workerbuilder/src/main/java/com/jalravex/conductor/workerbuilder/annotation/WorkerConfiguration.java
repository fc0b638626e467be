/*
 * Marks classes, kept at runtime, whose annotated task methods are wrapped as workers by the
 * startup classpath scan.
 */
package com.jalravex.conductor.workerbuilder.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WorkerConfiguration {
}
