/*
 * Spring configuration for the migration service. It reads the row-numbering SQL fragment from
 * properties, defines the pool that runs tasks started by controllers, and creates one client for
 * each of the project, plan, design, execution, defect and attachment services. Each client gets
 * its own default ClientConfiguration and a credentials object with a null token.
 */
package com.peltetia.qtest.migrate.common.config;

import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.services.attachment.AttachmentServiceAsync;
import org.qas.qtest.api.services.attachment.AttachmentServiceAsyncClient;
import org.qas.qtest.api.services.defect.DefectServiceAsync;
import org.qas.qtest.api.services.defect.DefectServiceAsyncClient;
import org.qas.qtest.api.services.design.TestDesignServiceAsync;
import org.qas.qtest.api.services.design.TestDesignServiceAsyncClient;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsync;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsyncClient;
import org.qas.qtest.api.services.plan.TestPlanServiceAsync;
import org.qas.qtest.api.services.plan.TestPlanServiceAsyncClient;
import org.qas.qtest.api.services.project.ProjectServiceAsync;
import org.qas.qtest.api.services.project.ProjectServiceAsyncClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The service clients get their server and token per request (see QtestConnector), so they start
 * without credentials.
 */
@Configuration
public class AppConfig {

    /**
     * The placeholder has no default, so startup fails when migrate.sql.row-num-query is not set.
     */
    @Value("${migrate.sql.row-num-query}")
    private String rowNumQuery;

    /**
     * The select item that numbers the rows as "row_index".
     */
    public String getRowNumQuery() {
        return rowNumQuery;
    }

    @Bean
    public ThreadPoolTaskExecutor taskExecutor() {
        // The core size is 10. The default queue capacity is unbounded, so the pool does not grow
        // past 10 threads and further tasks wait in the queue. The bean named taskExecutor is the
        // one ControllerHelper gets as its AsyncTaskExecutor.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(10);
        executor.setThreadNamePrefix("task-");
        return executor;
    }

    @Bean
    public ProjectServiceAsync projectServiceAsync() {
        // The null token is never used for calls, since the server and token are supplied with
        // each request.
        return new ProjectServiceAsyncClient(new BasicQTestCredentials(null), new ClientConfiguration());
    }

    @Bean
    public TestPlanServiceAsync testPlanServiceAsync() {
        return new TestPlanServiceAsyncClient(new BasicQTestCredentials(null), new ClientConfiguration());
    }

    @Bean
    public TestDesignServiceAsync testDesignServiceAsync() {
        return new TestDesignServiceAsyncClient(new BasicQTestCredentials(null), new ClientConfiguration());
    }

    @Bean
    public TestExecutionServiceAsync testExecutionServiceAsync() {
        return new TestExecutionServiceAsyncClient(new BasicQTestCredentials(null), new ClientConfiguration());
    }

    @Bean
    public DefectServiceAsync defectServiceAsync() {
        return new DefectServiceAsyncClient(new BasicQTestCredentials(null), new ClientConfiguration());
    }

    @Bean
    public AttachmentServiceAsync attachmentServiceAsync() {
        return new AttachmentServiceAsyncClient(new BasicQTestCredentials(null), new ClientConfiguration());
    }
}
