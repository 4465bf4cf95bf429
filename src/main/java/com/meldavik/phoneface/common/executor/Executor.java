/*
 * Wraps an ExecutorService so callers can only submit Runnables and shut it down; ExecutorBuilder
 * creates it.
 */
package com.meldavik.phoneface.common.executor;

import java.util.concurrent.ExecutorService;

/**
 * 后台任务执行器
 */
public class Executor {

    private final ExecutorService service;

    Executor(ExecutorService service) {
        this.service = service;
    }

    public void execute(Runnable task) {
        service.execute(task);
    }

    public void shutdown() {
        service.shutdown();
    }
}
