package com.obtatec.sync.task;

/**
 * The status code of the task queue, set when a task is handed to an AsyncExecutor.
 */
public final class TaskStatus {
    private static final TaskStatus INSTANCE = new TaskStatus();
    private volatile int status;

    private TaskStatus() {
    }

    public static TaskStatus getInstance() {
        return INSTANCE;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
