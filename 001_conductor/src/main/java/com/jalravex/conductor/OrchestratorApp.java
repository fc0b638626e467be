/*
 * Starts the Spring Boot application from this package and turns on Spring Retry's annotation
 * support for the whole context.
 */
package com.jalravex.conductor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;

@SpringBootApplication
@EnableRetry
public class OrchestratorApp {

  public static void main(String[] args) {
    SpringApplication.run(OrchestratorApp.class, args);
  }
}
