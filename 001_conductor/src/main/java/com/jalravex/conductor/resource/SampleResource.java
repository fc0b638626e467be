/*
 * Exposes three POST endpoints that hand straight off to the injected workflow client: one
 * registers a workflow definition taken from the request body, one registers definitions from a
 * path the client is configured with, and one starts a workflow.
 */
package com.jalravex.conductor.resource;

import com.netflix.conductor.common.metadata.workflow.WorkflowDef;
import com.jalravex.conductor.client.WorkflowSmartClientImpl;
import com.jalravex.conductor.model.WorkflowCount;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SampleResource {

    @Autowired
    private WorkflowSmartClientImpl workflowSmartClientImpl;

    @PostMapping("/worflow/register")
    public boolean registerWorkflow(@RequestBody WorkflowDef workflowDef) {
        // The client's boolean result becomes the response body; the second argument is always
        // passed as false.
        return workflowSmartClientImpl.registerWorkflowWithTasks(workflowDef, false);
    }

    @PostMapping("/worflow/register-from-path")
    public WorkflowCount registerWorkflowFromPath() throws IOException {
        return workflowSmartClientImpl.registerWorkflowWithTasksFromConfiguredPath(false);
    }

    @PostMapping("/worflow/start")
    public String startWorkflow() {
        // Starts workflow Y12 at version 1 with null input and returns the client's string as the
        // response body.
        return workflowSmartClientImpl.startWorkflow("Y12", 1, null);
    }
}
