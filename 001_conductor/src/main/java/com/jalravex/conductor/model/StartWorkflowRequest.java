/*
 * Lombok-generated holder for a start request; an unset version stays at the int default of 0, and
 * unset references stay null.
 */
package com.jalravex.conductor.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class StartWorkflowRequest {
    private String workflowName;
    private int version;
    private String correlationId;
    private Map<String, Object> inputParam;
}
