/*
 * Starts the Spring Boot application; component scanning covers this package and the packages
 * beneath it.
 */
package com.peltetia.qtest.migrate;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MigrateApplication {

    public static void main(String[] args) {
        SpringApplication.run(MigrateApplication.class, args);
    }
}
