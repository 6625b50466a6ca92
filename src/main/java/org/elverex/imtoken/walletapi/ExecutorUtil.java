package org.elverex.imtoken.walletapi;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs submitted tasks one at a time, in submission order, on one shared background thread; null
 * tasks are ignored.
 */
public class ExecutorUtil {
    public static Executor executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

}
