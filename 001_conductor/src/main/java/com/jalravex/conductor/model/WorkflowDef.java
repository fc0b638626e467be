package com.jalravex.conductor.model;

/**
 * Has no fields, so it serializes to an empty JSON object.
 */
public class WorkflowDef {

}
