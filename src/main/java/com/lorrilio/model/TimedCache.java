package com.lorrilio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One list that a screen shows: the item it belongs to (a tab's header, an album, a queue), the
 * relative /v2/ path its rows load from ("download:..." for the local store), the rows loaded so
 * far page by page, and how long they stay fresh.
 */
public class TimedCache<T> {

    private T item;
    private T defaultItem;
    private String fragmentName;
    private final boolean cacheable;
    private long expiry;
    private boolean downloadedOnly;
    private String type;
    private String key;
    private String label;

    private final List<Object> items = new ArrayList<Object>();
    private int startIndex;
    private boolean dataCompletelyRetrieved;
    private boolean loading;
    private long loadedAt;
    private long serverId;
    private boolean entityLoaded;

    public TimedCache(T item, String fragmentName, boolean pinned, boolean cacheable, boolean enabled,
            int size, int priority, long expiry, boolean itemCacheable, boolean downloadedOnly) {
        this.item = item;
        this.fragmentName = fragmentName;
        this.cacheable = cacheable && itemCacheable;
        this.expiry = expiry;
        this.downloadedOnly = downloadedOnly;
    }

    public TimedCache(T item, String fragmentName, long expiry) {
        this(item, fragmentName, false, true, true, 0, 0, expiry, true, false);
    }

    public T getItem() {
        return item != null ? item : defaultItem;
    }

    public void setDefaultItem(T defaultItem) {
        this.defaultItem = defaultItem;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    /**
     * A new path starts the list over.
     */
    public void setFragmentName(String fragmentName) {
        if (fragmentName != null && !fragmentName.equals(this.fragmentName)) {
            reset();
        }
        this.fragmentName = fragmentName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * How long loaded rows stay fresh in ms; -1 keeps them until reset.
     */
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setDownloadedOnly(boolean downloadedOnly) {
        this.downloadedOnly = downloadedOnly;
    }

    /** Points the list at another item (an album or playlist page showing another entity). */
    public void setItem(T item) {
        this.item = item;
    }

    /** The server id of the album or playlist the list belongs to. */
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public synchronized void setEntityLoaded(boolean entityLoaded) {
        this.entityLoaded = entityLoaded;
    }

    /** Whether the list still waits for its album or playlist to load (see setEntityLoaded). */
    public synchronized boolean isPending() {
        return !entityLoaded;
    }

    public synchronized List<Object> getItems() {
        return new ArrayList<Object>(items);
    }

    /**
     * Appends one loaded page; a page shorter than asked for, or the total reached, ends the list.
     */
    public synchronized void addPage(List<?> page, int total) {
        items.addAll(page);
        startIndex = items.size();
        dataCompletelyRetrieved = page.isEmpty() || startIndex >= total;
        if (loadedAt == 0) {
            loadedAt = System.currentTimeMillis();
        }
    }

    public synchronized boolean hasData() {
        return !items.isEmpty();
    }

    public synchronized int getLoadedCount() {
        return items.size();
    }

    public synchronized int getStartIndex() {
        return startIndex;
    }

    public synchronized boolean isDataCompletelyRetrieved() {
        return dataCompletelyRetrieved;
    }

    /**
     * Rows are stale once their time is up; an uncacheable list is always reloaded.
     */
    public synchronized boolean isExpired() {
        return !cacheable || loadedAt == 0
            || expiry >= 0 && System.currentTimeMillis() - loadedAt > expiry;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized void reset() {
        items.clear();
        startIndex = 0;
        dataCompletelyRetrieved = false;
        loadedAt = 0;
    }
}
