package com.zaltatro.common.request;

import com.zaltatro.ktv.framework.common.request.TaskExecutor;

/**
 * Runs request tasks off the calling thread.
 */
public class RequestExecutor {

    public static void execute(Runnable task) {
        TaskExecutor.getExecutor().execute(task);
    }
}
