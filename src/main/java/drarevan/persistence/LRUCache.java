/*
 * Keeps up to cacheSize objects keyed by id in a LinkedHashMap. After any put that takes the size
 * past the limit, the eldest entry by insertion order is dropped.
 */
package drarevan.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<T extends DbObject<T>> extends LinkedHashMap<Long, T> {
	private static final long serialVersionUID = -580091837318496827L;
	private static final float hashTableLoadFactor = 0.75f;
	private int cacheSize;

	public LRUCache(int cacheSize) {
		// The table is sized so it does not grow: a cacheSize of 10 gives ceil(13.33) + 1 = 15.
		super((int) Math.ceil(cacheSize / hashTableLoadFactor) + 1,
				hashTableLoadFactor);
		this.cacheSize = cacheSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<Long, T> eldest) {
		return size() > cacheSize;
	}
}
