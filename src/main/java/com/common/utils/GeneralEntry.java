package com.common.utils;

import java.util.Map;

/**
 * A key and a value, passed to UIUtils.nextPage as an intent extra. Deliberately not
 * Serializable: nextPage has a Serializable overload too.
 */
public class GeneralEntry<K, V> implements Map.Entry<K, V> {

	/**
	 * The key is fixed; only the value can be replaced.
	 */
	private final K key;
	private V value;

	public GeneralEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public V setValue(V value) {
		// Returns the previous value, as Map.Entry.setValue does.
		V old = this.value;
		this.value = value;
		return old;
	}
}
