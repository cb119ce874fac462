/*
 * Hands a Task to the shared task executor so that a request handler can return before the task
 * ends, and logs under which request the task ran.
 */
package com.peltetia.qtest.migrate.common.component;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.task.model.Task;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ControllerHelper {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private AsyncTaskExecutor taskExecutor;

    /**
     * Runs the task on the task pool and returns at once; its start, end or failure is logged.
     */
    public void executeAsync(HttpServletRequest request, Task task, String path) {
        // The method and path are read here, on the calling thread, so the pool thread never
        // touches the request object.
        String source = request.getMethod() + " " + path;
        taskExecutor.execute(() -> {
            LOG.info("Start task [{}] from {}", task.name(), source);
            try {
                task.execute();
                LOG.info("End task [{}] from {}", task.name(), source);
            } catch (Exception e) {
                LOG.error("Task [{}] from {} failed", task.name(), source, e);
            }
        });
    }
}
