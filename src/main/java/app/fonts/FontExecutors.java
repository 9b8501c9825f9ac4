/*
 * Runs font-loading work on a background pool and hands results back either through a handler
 * callback or by blocking the caller up to a timeout. createExecutor builds the pool, whose
 * threads set their own OS priority when they start. executeWithCallback wraps a callable so that
 * its result, or null on an exception, is posted to the handler from MainThreadHandler.get().
 * submitAndWait turns execution failures into RuntimeException and timeouts into
 * InterruptedException.
 */
package app.fonts;

import android.os.Handler;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.core.util.Consumer;

/**
 * Font-specific executor utilities.
 */
abstract class FontExecutors {

    /**
     * Used as the keep-alive time in milliseconds for idle pool threads, not as a wait limit.
     */
    static final int DEFAULT_TIMEOUT_MILLIS = 10000;

    static ThreadPoolExecutor createExecutor(final String name, final int threadPriority,
            final int keepAliveTime) {
        final ThreadFactory threadFactory = new PriorityThreadFactory(name, threadPriority);

        // With zero core threads and an unbounded queue, every task is queued and the pool starts
        // at most one worker. Tasks therefore run one at a time in submission order and are never
        // rejected for lack of capacity.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(0 /* minThreads*/,
                1 /* maxThreads */, keepAliveTime, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                threadFactory);
        // Lets the single worker exit after keepAliveTime of idleness; ThreadPoolExecutor throws
        // IllegalArgumentException here if keepAliveTime is not positive.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Runs the callable on the executor and posts its result to the callback on the caller's handler.
     */
    static void executeWithCallback(final Executor executor, final Callable callable,
            final Consumer callback) {
        // The handler is fetched on the calling thread before the task is queued, and the callback
        // later runs on that handler's thread rather than on the executor.
        final Handler caller = MainThreadHandler.get();
        executor.execute(new CallbackRunnable(caller, callable, callback));
    }

    /**
     * Submit a callable, but block the caller up to a timeout.
     *
     * @throws InterruptedException when interrupted or when the timeout passes
     */
    static <T> T submitAndWait(final ExecutorService executor, final Callable<T> callable,
            final int timeoutMs) throws InterruptedException {
        final Future<T> future = executor.submit(callable);
        try {
            // On timeout the submitted task stays in the executor and may still complete
            // afterwards.
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch(final ExecutionException e) {
            throw new RuntimeException(e);
        } catch(final TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {

        private String threadName;
        private int priority;

        PriorityThreadFactory(final String threadName, final int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            return new PriorityThreadFactory.PriorityThread(runnable, threadName, priority);
        }

        private static class PriorityThread extends Thread {

            private final int priority;

            PriorityThread(final Runnable runnable, final String threadName,
                    final int priority) {
                super(runnable, threadName);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Process.setThreadPriority with one argument changes the calling thread, so it
                // must run here on the new thread and not in the constructor.
                Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    private static class CallbackRunnable implements Runnable {
        private Callable callable;
        private Consumer callback;
        private Handler handler;

        CallbackRunnable(final Handler handler, final Callable callable,
                final Consumer callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object result;
            try {
                // Checked and unchecked exceptions from the callable become a null result, so the
                // callback is still invoked; Errors are not caught.
                result = callable.call();
            } catch(Exception e) {
                result = null;
            }
            final Consumer callback = this.callback;
            final Object value = result;
            handler.post(new Runnable() { @Override public void run() {
                callback.accept(value);
            } });
        }
    }
}
