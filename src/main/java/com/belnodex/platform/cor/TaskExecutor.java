package com.belnodex.platform.cor;

import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.cor.task.PageTask;
import com.belnodex.platform.cor.task.ProcessingError;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Task executor backed by a cached thread pool. Every finished task, successful or not, waits on
 * the barrier set up by prepareBarrier; once all parties arrive the completion callback receives
 * the collected results.
 */
public class TaskExecutor {

    /**
     * Lazy singleton with no synchronization; getInstance is expected to be called from one
     * thread.
     */
    private static TaskExecutor instance;

    private ExecutorService pool;
    private CyclicBarrier barrier;
    private CompletionCallback callback;
    private ProcessingContext results;
    private volatile boolean running = false;

    /**
     * Every task outcome but a cancelled task's marks its result and then blocks on the barrier.
     * The barrier action therefore runs only after prepareBarrier's count of tasks has finished,
     * whether they succeeded or failed.
     */
    private PageTask.PageTaskListener listener = new PageTask.PageTaskListener() {
        @Override
        public void onComplete(SectionDto section, PageDto page, boolean result) {
            // A task cancelled by cancelAll or by the next prepareBarrier runs on an interrupted
            // thread. Its late report belongs to no round: counted, it would mark the results of
            // the round now running and break that round's barrier, which then never completes.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            results.markSuccess(result);
            awaitBarrier();
            AppLog.logDebug("TAG_COR_PROCESSING", "TASK WITH SECTION ID " + section.getSectionId() + " AND PAGE ID " + page.getPageId() + " COMPLETED SUCCESSFULLY");
        }

        @Override
        public void onFailure(SectionDto section, PageDto page, ProcessingError error) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // A failed page's id is recorded in the results.
            results.addFailedPageId(page.getPageId());
            awaitBarrier();
            // The cause is logged here and again inside the switch.
            AppLog.logException("TAG_COR_PROCESSING", error.getCause());
            switch (error.getErrorType()) {
                case GENERIC:
                    AppLog.logDebug("TAG_COR_PROCESSING", "TASK WITH SECTION ID " + section.getSectionId() + " AND PAGE ID " + page.getPageId() + " COMPLETED FAILING WITH ERROR " + error.getCommand());
                    AppLog.logException("TAG_COR_PROCESSING", error.getCause());
                    break;
                case VALIDATION:
                    AppLog.logDebug("TAG_COR_PROCESSING", "TASK WITH SECTION ID " + section.getSectionId() + " AND PAGE ID " + page.getPageId() + " COMPLETED FAILING VALIDATION " + error.getCommand());
                    AppLog.logException("TAG_COR_PROCESSING", error.getCause());
                    break;
                default:
                    AppLog.logError("TAG_COR_PROCESSING", error.getErrorType() + "");
                    AppLog.logException("TAG_COR_PROCESSING", error.getCause());
            }
        }

        private void awaitBarrier() {
            try {
                AppLog.logDebug("TAG_COR_PROCESSING", "BARRIER AWAITING");
                // Blocks the pool thread until all parties arrive. If it is interrupted or the
                // barrier is broken, the error is only logged and the completion callback may
                // never run.
                barrier.await();
            } catch (InterruptedException e) {
                AppLog.logDebug("TAG_COR_PROCESSING", "BARRIER AWAITED WITH ERROR " + e.getMessage());
                AppLog.logException("TAG_COR_PROCESSING", e);
            } catch (BrokenBarrierException e) {
                AppLog.logDebug("TAG_COR_PROCESSING", "BARRIER AWAITED WITH ERROR " + e.getMessage());
                AppLog.logException("TAG_COR_PROCESSING", e);
            }

        }
    };

    private TaskExecutor() {
        createThreadPool();
    }

    public static TaskExecutor getInstance() {
        if (instance == null)
            instance = new TaskExecutor();
        return instance;
    }

    private void enqueue(PageTask<?> task, boolean save) {
        HandlerContext context = new HandlerContext();
        context.setPage(task.getPage());
        context.setSection(task.getSection());
        context.setListener(task);
        task.setListener(listener);
        task.setContext(context);
        task.setCacheEnabled(save);
        // Marked as running before submission, so a task that ends at once cannot have its barrier
        // action clear the flag first; it is cleared by the barrier action or by cancelAll.
        running = true;
        pool.submit(task);
    }

    public void submit(PageTask<?> task) {
        enqueue(task, true);
    }

    /**
     * Update jobs: like submit, caching is enabled so new pages reach production, but no section
     * completion is sent for them.
     */
    public void submitSilently(PageTask<?> task) {
        enqueue(task, true);
    }

    public void submitInBackground(PageTask<?> task) {
        enqueue(task, false);
    }

    /**
     * Must be called before the tasks it counts are submitted. It discards the old pool,
     * interrupting any running tasks, and pendingTasks must exactly match the number of tasks that
     * will report.
     */
    public void prepareBarrier(int pendingTasks, CompletionCallback callback) {
        results = new ProcessingContext();
        pool.shutdownNow();
        createThreadPool();
        this.callback = callback;
        barrier = new CyclicBarrier(pendingTasks, new Runnable() {
            @Override
            public void run() {
                running = false;
                // Runs on the last thread to arrive, with the results collected for this round.
                TaskExecutor.this.callback.onComplete(results);
            }
        });
    }

    private void createThreadPool() {
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(r);
                // Minimum priority keeps page processing from competing with the UI thread.
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    public void cancelAll() {
        running = false;
        // Interrupts running tasks. The pool cannot accept tasks afterwards until prepareBarrier
        // creates a new one.
        pool.shutdownNow();
    }
}
