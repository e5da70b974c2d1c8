/*
 * Keeps up to three non-null entries in memory and evicts the least recently used one when a put
 * pushes the count above that. Each entry counts as size 1, and the hit and miss counts feed
 * toString.
 */
package com.calvinor.android.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基于LRU算法的内存缓存
 * 
 * @param <K>
 * @param <V>
 */
public final class LruCache<K, V> {
	/** 最大尺寸 **/
	private int maxSize = 3;

	/** 目录 **/
	private final LinkedHashMap<K, V> map;

	/** 尺寸 **/
	private int size;

	/** 放入数量 **/
	private int putCount;

	/** 回收数量 **/
	private int evictionCount;

	/** 命中数量 **/
	private int hitCount;

	/** 未命中数量 **/
	private int missCount;

	/**
	 * 构造方法
	 */
	public LruCache() {
		// Access order true moves a key to the end on each get or put, so the first entry is
		// always the least recently used.
		map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	/**
	 * 回收指定尺寸之内的缓存数据
	 * 
	 * @param maxSize
	 */
	private void trimToSize(int maxSize) {
		while (true) {

			synchronized (this) {
				// Checks size against the map before evicting, failing on a negative count or on a
				// nonzero count with an empty map.
				if (size < 0 || (map.isEmpty() && size != 0)) {
					throw new IllegalStateException(getClass().getName()
							+ ".sizeOf() is reporting inconsistent results!");
				}
				// 尺寸未超过最大限制
				if (size <= maxSize || map.isEmpty()) {
					break;
				}

				// Example: after putting A, B, C and reading A, putting D evicts B.
				Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
				K key = toEvict.getKey();
				V value = toEvict.getValue();
				map.remove(key);
				size -= 1;
				evictionCount += 1;
			}
		}
	}

	/**
	 * 取得指定key值的缓存数据，如果不存在，返回null
	 * 
	 * @param key
	 * @return
	 */
	public final V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		V mapValue;
		synchronized (this) {
			mapValue = map.get(key);
			if (mapValue != null) {
				hitCount++;
			} else {
				missCount++;
			}
		}
		return mapValue;
	}

	/**
	 * 缓存指定key的数据
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public final V put(K key, V value) {

		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		V previous;
		synchronized (this) {
			putCount++;
			// Counted before the put and undone on replacement, so re-putting a key leaves size
			// unchanged.
			size += 1;
			previous = map.put(key, value);
			if (previous != null) {
				size -= 1;
			}
		}

		trimToSize(maxSize);
		return previous;
	}

	/**
	 * 删除指定key值的缓存
	 * 
	 * @param key
	 * @return
	 */
	public final V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		V previous;
		synchronized (this) {
			previous = map.remove(key);
			if (previous != null) {
				size -= 1;
			}
		}
		return previous;
	}

	@Override
	public final synchronized String toString() {
		int accesses = hitCount + missCount;
		// 3 hits and 1 miss give 75; with no accesses it reports 0 rather than dividing by zero.
		int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
		return String.format(
				"LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize,
				hitCount, missCount, hitPercent);
	}
}
