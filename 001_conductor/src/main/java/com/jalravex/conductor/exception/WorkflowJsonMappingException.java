/*
 * Unchecked exception with an optional message, so it can be thrown without a throws clause.
 */
package com.jalravex.conductor.exception;

public class WorkflowJsonMappingException extends RuntimeException {
    private static final long serialVersionUID = 547380688186070167L;

    public WorkflowJsonMappingException() {
        super();
    }

    public WorkflowJsonMappingException(String message) {
        super(message);
    }
}
