/*
 * Routes AsyncTasks and Runnables onto one of two process-wide executors: a single worker thread
 * that runs submissions one at a time in submission order, or a fixed pool that runs up to seven
 * at once. Null tasks are ignored rather than rejected.
 */
package com.fenvetro.manjia.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager
{
    /**
     * Both executors are static and shared by every caller; nothing here shuts them down.
     */
    private static ExecutorService SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
    private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(7);


    public static void execute(AsyncTask task)
    {
        if (task != null)
        {
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR);
        }
    }

    public static void execute(Runnable task)
    {
        if (task != null)
        {
            LIMITED_TASK_EXECUTOR.execute(task);
        }
    }

    public static void executeSingle(AsyncTask task)
    {
        if (task != null)
        {
            task.executeOnExecutor(SINGLE_TASK_EXECUTOR);
        }
    }

    public static void executeSingle(Runnable task)
    {
        if (task != null)
        {
            SINGLE_TASK_EXECUTOR.execute(task);
        }
    }
}
