/*
 * Runs downloads one at a time on a single-thread executor and tracks each queued or running one
 * by request id, with its future, URL and last progress. Each DownloadRunnable reports back
 * through this manager. The manager then drops the entry, stores the final result in a shared
 * ResultCache and forwards the event to every registered listener. getStatus looks at live entries
 * first, reporting progress, and then at the cache for finished ones. Request ids come from one
 * static counter shared by all instances.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.connectivity.Logger;

public class DownloadManager implements DownloadListener {

    /**
     * Shared by every manager instance and advanced only by nextRequestId, so the first id handed
     * out is 2.
     */
    private static int requestCounter = 1;

    private final ThreadPoolExecutor executor;
    /**
     * Holds only unfinished downloads, both queued and running. It is synchronized because
     * startDownload and the posted callbacks may use it from different threads.
     */
    private final Map<Integer, DownloadRecord> tasks;
    private final Context context;
    private final Handler handler;
    private final List<DownloadListener> listeners;

    private ResultCache resultCache; // lazy-inited, may be null until then

    public DownloadManager(Context context) {
        // The runnable posts its callbacks to this handler, so by default this manager and its
        // listeners are called on the main thread.
        this(context, new Handler(context.getMainLooper()));
    }

    DownloadManager(Context context, Handler handler) {
        // One core and one maximum thread with an unbounded queue, so downloads run strictly one
        // after another and later ones wait in the queue.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

        tasks = Collections.synchronizedMap(new HashMap<>());
        this.context = context;

        this.handler = handler;
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onCompleted(int requestId, Uri result) {
        Logger.debug("DownloadManager", "onCompleted(id=" + requestId + ", uri=" + result + ")");
        tasks.remove(requestId);
        // The entry is removed before the result is cached, so getStatus for this id switches from
        // PROGRESS to COMPLETED.
        getResultCache().putResult(requestId, DownloadResult.completed(result));

        for (DownloadListener listener : listeners) {
            listener.onCompleted(requestId, result);
        }
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Cancels the download task identified by the passed id.
     */
    public void cancel(int requestId) {
        Logger.debug("DownloadManager", "cancel(" + requestId + ")");
        // cancel(true) interrupts the worker thread, and run() checks for that. A later
        // onCanceled finds no entry but still caches CANCELED. A download still in the queue
        // never runs, so its cancel is reported here.
        DownloadRecord task = tasks.remove(requestId);

        if (task != null) {
            // submit queues a FutureTask, so the returned future is the Runnable actually held in
            // the queue. The cast lets remove take it out, and true means the download never
            // started.
            if (executor.remove((Runnable) task.getFuture())) {
                handler.post(() -> onCanceled(requestId));
            }
            task.getFuture().cancel(true);
        } else {
            Logger.debug("DownloadManager", "No ongoing download with id: " + requestId);
        }
    }

    @Override
    public void onCanceled(int requestId) {
        Logger.debug("DownloadManager", "onCanceled(id=" + requestId + ")");
        tasks.remove(requestId);
        getResultCache().putResult(requestId, DownloadResult.canceled());

        for (DownloadListener listener : listeners) {
            listener.onCanceled(requestId);
        }
    }

    @Override
    public void onError(int requestId, int error) {
        Logger.debug("DownloadManager", "onError(id=" + requestId + ", error=" + error + ")");
        tasks.remove(requestId);
        getResultCache().putResult(requestId, DownloadResult.error(error));

        for (DownloadListener listener : listeners) {
            listener.onError(requestId, error);
        }
    }

    /**
     * Cancels all downloads.
     */
    public void cancelAll() {
        // This is the same monitor the synchronized map uses, and it is reentrant. So cancel can
        // remove entries while it is held.
        synchronized (tasks) {
            // iterate over a copy, cancel() removes entries from tasks
            for (Integer id : new ArrayList<>(tasks.keySet())) {
                cancel(id);
            }
        }
    }

    DownloadRunnable createTask(DownloadRequest request, Handler handler, DownloadListener listener) {
        return new DownloadRunnable(context, request, handler, listener);
    }

    /**
     * getStatus reports PROGRESS for every id still in tasks, so this returns any unfinished
     * download, queued or running, in hash order. It returns null when there is none.
     */
    public Integer findActiveId() {
        for (Integer id : tasks.keySet()) {
            if (isProgress(getStatus(id))) {
                return id;
            }
        }

        return null;
    }

	/**
	 * Same search as findActiveId, but it returns the URL stored with the entry.
	 */
	public URL findActiveUrl() {
	    for (Map.Entry<Integer, DownloadRecord> e : tasks.entrySet()) {
	        DownloadResult result = getStatus(e.getKey());
	        boolean active = isProgress(result);

	        if (active) {
	            return e.getValue().getUrl();
            }
        }

	    return null;
	}

    /**
     * Returns 0 both for a download that has not reported progress yet and for an unknown or
     * finished id.
     */
    public int getProgress(int requestId) {
        DownloadRecord download = tasks.get(requestId);

        if (download != null) {
            return download.getProgress();
        } else {
            return 0;
        }
    }

    @Override
    public void onProgress(int requestId, int progress) {
        DownloadRecord download = tasks.get(requestId);

        // Progress can arrive after cancel removed the entry. Listeners are still told.
        if (download != null) {
            download.setProgress(progress);
        } else {
            Logger.warn("DownloadManager", "No ongoing download with id: " + requestId);
        }

        for (DownloadListener listener : listeners) {
            listener.onProgress(requestId, progress);
        }
    }

	/**
	 * Live entries win: an id still in tasks yields a new PROGRESS result with its last progress.
	 * Otherwise the cache answers, but it keeps only the five most recent results across every
	 * manager sharing it, so older ids give null.
	 */
	public DownloadResult getStatus(int requestId) {
        DownloadRecord task = tasks.get(requestId);

        if (task != null) {
            return DownloadResult.progress(task.getProgress());
        }

        DownloadResult result = getResultCache().getResult(requestId);

        if (result != null) {
            return result;
        }

        Logger.warn("DownloadManager", "Could not find download task/result with id: " + requestId);
        return null;
    }

    public boolean hasActiveDownloads() {
        // True for queued as well as running downloads, since both stay in tasks until a final
        // callback or cancel removes them.
        return !tasks.isEmpty();
    }

    public void destroy() {
        Logger.debug("DownloadManager", "onDestroy()");
	    listeners.clear();
	    // shutdownNow interrupts the running download and drops queued ones. Listeners are cleared
	    // first, so callbacks posted later are not forwarded.
	    executor.shutdownNow();
		tasks.clear();

        // Dropping the reference lets the weakly held shared cache be collected if no other
        // manager holds it. getResultCache fetches an instance again when needed.
        resultCache = null;
    }

    private ResultCache getResultCache() {
        if (resultCache == null) {
            // get a possibly shared instance in a thread safe manner
            resultCache = ResultCache.getInstance();
        }

        return resultCache;
    }

    private boolean isProgress(DownloadResult result) {
        return result != null && result.getStatus().equals(DownloadResult.Status.PROGRESS);
    }

    private static synchronized int nextRequestId() {
        // The counter is incremented and then compared, so Integer.MAX_VALUE is never handed out.
        // Ids cycle from 1 to Integer.MAX_VALUE minus 1.
        if (++requestCounter == Integer.MAX_VALUE) {
            requestCounter = 1;
        }

        return requestCounter;
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

	/**
	 * Starts downloading the content at the specified URL to the specified directory and file name.
	 *
	 * @return the download id for subsequent calls to e.g. {@link #cancel(int)} or {@link #getStatus(int)}
	 */
	public int startDownload(URL url, String directory, String fileName) {
        DownloadRequest request = new DownloadRequest(nextRequestId(), url, directory, fileName);
	    Logger.debug("DownloadManager", "startDownload(), url=" + url.toExternalForm() + ", id=" + request.getId());

	    DownloadRunnable task = createTask(request, handler, this);
	    Future<?> future = executor.submit(task);
	    // The record is stored under the same id the runnable reports with, which ties its
	    // callbacks back to this entry.
	    tasks.put(request.getId(), new DownloadRecord(future, url));

	    return request.getId();
    }

}
