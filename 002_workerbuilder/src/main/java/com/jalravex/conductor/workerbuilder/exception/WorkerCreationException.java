/*
 * Unchecked exception raised when an annotated method has a bad signature at startup, or when
 * invoking it fails during a task.
 */
package com.jalravex.conductor.workerbuilder.exception;

public class WorkerCreationException extends RuntimeException {
    private static final long serialVersionUID = -2088237425195097893L;

    public WorkerCreationException() {
    }

    public WorkerCreationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public WorkerCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
