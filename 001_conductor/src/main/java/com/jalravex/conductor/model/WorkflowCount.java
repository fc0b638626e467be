/*
 * Lombok getters and setters over three package-private int counters, all starting at 0.
 */
package com.jalravex.conductor.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class WorkflowCount {
    int totalCount;
    int successfulCount;
    int unsuccessfulCount;
}
