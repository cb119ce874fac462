package com.peltetia.qtest.migrate.task.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltetia.qtest.migrate.task.model.ExecuteRequest;
import com.peltetia.qtest.migrate.task.model.Task;
import com.peltetia.qtest.migrate.task.model.TaskCreator;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;

class TaskExecutorTemplateTest {

    @Test
    void awaitsEveryTaskWhileAFailingTaskFailsAlone() throws Exception {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        pool.setCorePoolSize(3);
        pool.initialize();
        TaskExecutorTemplate template = new TaskExecutorTemplate();
        ReflectionTestUtils.setField(template, "taskExecutor", pool);
        Set<Integer> done = ConcurrentHashMap.newKeySet();
        TaskCreator<Integer> creator = item -> new Task() {
            @Override
            public String name() {
                return "item " + item;
            }

            @Override
            public void execute() throws Exception {
                if (item == 2) {
                    throw new IllegalStateException("fails");
                }
                Thread.sleep(200);
                done.add(item);
            }
        };

        template.executeAsync(new ExecuteRequest<Integer>("items").setTaskCreator(creator), List.of(1, 2, 3));
        template.awaitCompletion();

        assertEquals(Set.of(1, 3), done);
        pool.shutdown();
    }
}
