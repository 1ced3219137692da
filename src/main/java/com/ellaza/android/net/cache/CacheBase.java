package com.ellaza.android.net.cache;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory map of at most maxSize entries (the least recently used goes first) over a disk root
 * whose files the policy may eject whenever the root is set. Subclasses keep the disk copies.
 */
public class CacheBase<K, V> {
	private final Map<K, V> memory;
	private final DiskCachePolicy policy;
	private File cacheRoot;

	public CacheBase(File cacheRoot, DiskCachePolicy policy, final int maxSize) {
		this.policy = policy;
		this.memory = Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		});
		setCacheRoot(cacheRoot);
	}

	/**
	 * 1: in memory; 3: not in memory.
	 */
	public int getStatus(K key) {
		return memory.containsKey(key) ? 1 : 3;
	}

	public V get(K key) {
		return memory.get(key);
	}

	public void put(K key, V value) {
		memory.put(key, value);
	}

	/**
	 * Empties the memory map; files on disk stay for the next run.
	 */
	public void removeAll() {
		memory.clear();
	}

	public File getCacheRoot() {
		return cacheRoot;
	}

	public void setCacheRoot(File root) {
		cacheRoot = root;
		File[] files = root == null ? null : root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (policy.eject(file))
					file.delete();
			}
		}
	}
}
