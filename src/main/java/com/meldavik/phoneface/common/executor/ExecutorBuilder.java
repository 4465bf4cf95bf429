/*
 * Builds an Executor backed by one worker thread, so tasks run in submission order.
 */
package com.meldavik.phoneface.common.executor;

import java.util.concurrent.Executors;

public class ExecutorBuilder {

    public Executor build() {
        return new Executor(Executors.newSingleThreadExecutor());
    }
}
