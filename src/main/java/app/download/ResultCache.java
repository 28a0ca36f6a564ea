package app.download;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

/**
 * Keeps the results of the most recently finished or canceled downloads.
 */
public class ResultCache {

	/**
	 * Weak, so the cache lives only while some manager holds it. Afterwards a new, empty cache is
	 * created.
	 */
	private static WeakReference<ResultCache> instance;

	private final Map<Integer, DownloadResult> results;

	private ResultCache() {
		// Keeps the last five results by insertion order.
		results = Collections.synchronizedMap(new BoundedMap<>(5));
	}

	/**
	 * Returns a potentially shared instance in a thread safe manner.
	 */
	public static synchronized ResultCache getInstance() {
		if (instance != null) {
			ResultCache cache = instance.get();

			if (cache != null) {
				return cache;
			}
		}

		ResultCache cache = new ResultCache();
		instance = new WeakReference<>(cache);

		return cache;
	}

	public DownloadResult getResult(int requestId) {
		return results.get(requestId);
	}

	public void putResult(int requestId, DownloadResult result) {
		results.put(requestId, result);
	}

}
