// Stand-in for the ElmeLia video ad SDK (not served): a small cache that drops the least recently used entry.
package com.elmelia.client.android;

import java.util.LinkedHashMap;
import java.util.Map;

final class ImageCache<K, V> {

    private final Map<K, V> map;

    ImageCache(final int capacity) {
        map = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    synchronized V get(K key) {
        return map.get(key);
    }

    synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
