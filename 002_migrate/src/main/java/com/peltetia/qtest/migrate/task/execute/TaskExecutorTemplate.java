/*
 * Spreads a list of items over the injected Spring AsyncTaskExecutor. executeAsync turns each item
 * into a Task with the request's creator and submits it, keeping the Future in a shared concurrent
 * queue. run catches and logs any exception, so one task's failure does not reach the other tasks.
 * awaitCompletion empties that queue, blocking on each Future in turn.
 */
package com.peltetia.qtest.migrate.task.execute;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;
import com.peltetia.qtest.migrate.task.model.Task;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Runs one task per item on the task pool. A failing task is logged and fails alone.
 */
@Component
public class TaskExecutorTemplate {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private AsyncTaskExecutor taskExecutor;

    /**
     * A ConcurrentLinkedQueue lets executeAsync add futures on one thread while awaitCompletion
     * polls them on another.
     */
    private final Queue<Future<?>> pending = new ConcurrentLinkedQueue<>();

    public <T> void executeAsync(ExecuteRequest<T> request, List<T> items) {
        LOG.info("Execute [{}]: {} items of {}", request.getName(), items.size(), request.getSize());
        for (T item : items) {
            final Task task = request.getTaskCreator().create(item);
            pending.add(taskExecutor.submit(() -> run(task)));
        }
    }

    private void run(Task task) {
        try {
            task.execute();
        } catch (Exception e) {
            LOG.error("Task failed: {}", task.name(), e);
        }
    }

    /**
     * Blocks until every task submitted so far, including those submitted meanwhile, is done.
     */
    public void awaitCompletion() throws InterruptedException, ExecutionException {
        Future<?> future;
        // Polling instead of iterating also awaits futures added during the wait; an empty queue
        // returns at once.
        while ((future = pending.poll()) != null) {
            future.get();
        }
    }
}
