/*
 * Caches values created on demand per key. A miss calls create, stores the value in a HashMap and
 * queues the key. When more than maxSize keys are queued, one key is taken from the queue head and
 * removed from the map. The removed entry is then passed to entryRemoved.
 */
package com.misaza.reader.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public class MapCache<K, V> {

	private Map<K, V> cache = new HashMap<K, V>();
	private PriorityBlockingQueue<K> queue;
	private int maxSize;
	private int minIndex;
	private int maxIndex;
	private int finalIndex;
	private int halfSize;

	public MapCache(int size) {
		// The queue has no comparator, so keys must be Comparable. size is only its initial
		// capacity.
		queue = new PriorityBlockingQueue<K>(size);
		maxSize = size;
	}

	public V get(K key) {
		V value = cache.get(key);
		if (value != null) {
			return value;
		}
		// The default create returns null, so subclasses override it to build values.
		value = create(key);
		queue.add(key);
		cache.put(key, value);
		// evict the head of the queue once the cache grows past maxSize
		if (queue.size() > maxSize) {
			K delKey = null;
			try {
				// take returns the least key by natural ordering, not the oldest entry.
				delKey = queue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			V oldObj = cache.get(delKey);
			cache.remove(delKey);
			entryRemoved(true, delKey, oldObj, value);
		}
		return value;
	}

	public V create(K key) {
		return null;
	}

	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}

	public void clear() {
		cache.clear();
		queue.clear();
	}

}
