/*
 * Starts a Spring Boot context that scans this package and below, picking up the worker
 * configuration whose startup hook begins polling for tasks.
 */
package com.jalravex.conductor.workerbuilder;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableAutoConfiguration
@ComponentScan
public class SampleProfileApplication {

	public static void main(String[] args) {
		SpringApplication.run(SampleProfileApplication.class, args);
	}

}
