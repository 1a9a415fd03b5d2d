/*
 * Runs block loading on a fixed-size ThreadPoolExecutor with one thread per available processor,
 * all running the shared Worker. setCacheItems pauses, cancels dropped items, installs the new
 * array and resumes, which submits workers up to the thread count. Each worker claims idle items
 * in array order and loads them from the DataSource. On success it posts the item id to a Handler
 * on the constructing thread's Looper, which notifies the listener. Workers exit when paused, when
 * nothing is idle, when no data source is set, or when memory is over budget.
 */
package com.elnovex.tileEngine.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elnovex.tileEngine.DataSource;
import com.elnovex.tileEngine.ThreadController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager implements ThreadController {
    private static final String TAG = "ThreadManager";

    private static final int THREADS_PER_CORE = 1;

    private static final int IDLE_WORKERS = 0;

    private CacheItem[] cacheItems;

    private int workerCount;

    private boolean paused;

    private CacheManager cacheManager;

    private DataSource dataSource;

    private BitmapCache.CacheListener callback;

    private Handler handler;

    private Worker worker = new Worker();

    private int threadCount;

    private ThreadPoolExecutor executor;

    @SuppressWarnings("deprecation")
    public ThreadManager(CacheManager manager) {
        cacheManager = manager;
        int cpuNums = Runtime.getRuntime().availableProcessors();
        threadCount = cpuNums * THREADS_PER_CORE;
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Handler() binds to the current thread's Looper and fails without one, so one is prepared
        // when absent; messages are handled only while that thread loops.
        if (Looper.myLooper() == null)
            Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // getItem takes a reference on the item whose id is in arg1, or returns null if
                // none has it, so releaseItem balances that reference.
                if (callback != null) {
                    CacheItem cacheItem = cacheManager.getItem(msg.arg1);
                    if (cacheItem != null) {
                        cacheItem.notifyCallback(callback);
                        cacheManager.releaseItem(cacheItem);
                    }
                }
            }
        };
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
        if (cacheItems != null) {
            // Refills up to threadCount: with four threads and one active, three Worker runs are
            // submitted. The Worker holds no state, so concurrent runs can share it.
            workerCount = threadCount;
            int nr = executor.getActiveCount();
            for (int i = nr; i < workerCount; i++) {
                executor.execute(worker);
            }
        }

    }

    @Override
    public void join() {
    }

    @Override
    public void setPriority(int priory) {
    }

    @Override
    public void setThreadCount(int count) {
        // Keeps the core size never above the maximum: growing raises the maximum first, and
        // shrinking lowers the core before the maximum, since setMaximumPoolSize rejects values
        // below the core.
        if (threadCount != count) {
            threadCount = count;
            if (count > executor.getMaximumPoolSize())
                executor.setMaximumPoolSize(count);
            executor.setCorePoolSize(count);
            executor.setMaximumPoolSize(count);
        }
    }

    @Override
    public void setThreadFactory(ThreadFactory threadFactory) {
        executor.setThreadFactory(threadFactory);
    }

    /**
     * Cancels each held item's load, drops one reference per item, and forgets the array so a
     * later resume submits nothing.
     */
    public void cancelAll() {
        pause();
        if (cacheItems != null) {
            for (CacheItem item : cacheItems) {
                item.cancelLoad();
                item.release();
            }
            cacheItems = null;
        }
    }

    /**
     * Sets the current queue of the items to be loaded by the pool. The
     * previous items that are not in the new array will be canceled.
     * @param items The new array of items.
     */
    void setCacheItems(CacheItem[] items) {
        pause();
        // Cancels the block that is not in the new item list.
        // And releases all the item that we hold
        if (cacheItems != null) {
            for (CacheItem oItem : cacheItems) {
                boolean find = false;
                // Items match by identity; kept items keep any load in progress, and every old
                // item is released either way.
                for (CacheItem nItem : items) {
                    if (nItem == oItem) {
                        find = true;
                        break;
                    }
                }
                if (!find)
                    oItem.cancelLoad();
                oItem.release();
            }
        }
        cacheItems = items;
        resume();
    }

    public void setDataSource(DataSource ds) {
        if (dataSource != null) {
        }
        dataSource = ds;
    }

    public void setCallback(final BitmapCache.CacheListener cb) {
        callback = cb;
    }

    /**
     * Gets the next pending block to be cached, and marks the state of the item
     * as loading. This is to be called by the worker thread.
     * @return The item found. Null if no pending item exists.
     */
    private CacheItem nextPendingItem() {
        // Array order sets priority, and markLoading's compare-and-set lets only one worker claim
        // an idle item.
        if (cacheItems != null) {
            for (CacheItem item : cacheItems) {
                if (item.markLoading())
                    return item;
            }
        }
        return null;
    }

    /**
     * Cancels loads and drops queued notifications, all sent with what 0, before clearing the
     * listener and data source, then interrupts workers and waits up to 100 ms. executor is null
     * afterwards.
     */
    void shutdown() {
        cancelAll();
        handler.removeMessages(0);
        callback = null;
        dataSource = null;
        ExecutorService pool = executor;
        pool.shutdown();
        try {
            pool.shutdownNow();
            if (!pool.awaitTermination(100, TimeUnit.MILLISECONDS))
                Log.e(TAG, "Pool did not terminate");
        } catch (InterruptedException ie) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        executor = null;
    }

    class Worker implements Runnable {
        @Override
        public void run() {
            while (!paused) {

                CacheItem cacheItem = nextPendingItem();
                if (cacheItem == null || dataSource == null)
                    break;

                cacheItem.acquire();
                int result = cacheItem.load(dataSource);
                if ((result & CacheItem.FLAG_LOADED) != 0) {
                    Message msg = handler.obtainMessage(0, cacheItem.getId(), 0);
                    handler.sendMessage(msg);
                }
                cacheItem.release();

                // FLAG_CACHED means allocation failed while over budget and the item went back to
                // idle; this worker exits unless it is the last, so four workers shrink to one
                // after three such results.
                if (((result & CacheItem.FLAG_CACHED) != 0) && (workerCount > (IDLE_WORKERS + 1))) {
                    workerCount--;
                    Log.v(TAG, "Decrease a worker.");
                    break;
                }
            }/* end while */
        }
    }
}
