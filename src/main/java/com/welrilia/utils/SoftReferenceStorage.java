package com.welrilia.utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches values behind soft references; a value the collector has dropped is created again on the
 * next get.
 */
public abstract class SoftReferenceStorage<K, V> {

	private final Map<K, SoftReference<V>> storage = new HashMap<K, SoftReference<V>>();

	public synchronized V get(K key) {
		SoftReference<V> reference = storage.get(key);
		V value = reference == null ? null : reference.get();
		if (value == null) {
			value = createValueForKey(key);
			storage.put(key, new SoftReference<V>(value));
		}
		return value;
	}

	protected abstract V createValueForKey(K key);
}
