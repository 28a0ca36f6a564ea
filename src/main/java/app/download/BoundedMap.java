/*
 * An insertion-ordered map that evicts its oldest entry once a put pushes its size above maxSize.
 */
package app.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoundedMap<K, V> extends LinkedHashMap<K, V> {

	private final int maxSize;

	public BoundedMap(int maxSize) {
		super(maxSize + 1);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}

}
