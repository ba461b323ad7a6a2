/*
 * Runs submitted tasks on one shared cached thread pool, which reuses idle threads and creates new
 * ones without limit when all are busy.
 */
package com.caltenia.fun.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，用于阻塞的任务（如同步网络请求）
 */
public class ThreadPoolUtil {

    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
