/*
 * Tracks PageListener consumers through weak references, and every add, remove and count runs
 * under the registry's own lock so the list is never changed concurrently.
 */
package com.jalvedex.webview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ConsumerRegistry {
    // Consumers are held weakly so registration does not keep them alive
    private ArrayList<WeakReference<PageListener>> consumers;

    public ConsumerRegistry() {
        consumers = new ArrayList<WeakReference<PageListener>>(10);
    }

    public final synchronized void registerResourceConsumer(PageListener consumer) {
        StringUtils.add(consumers, consumer);
    }

    /**
     * StringUtils.clearReferences runs first under the same lock, so the count reflects the list
     * after that pass.
     */
    public final synchronized int size() {
        StringUtils.clearReferences(consumers);
        return consumers.size();
    }

    public final synchronized void unregisterResourceConsumer(PageListener consumer) {
        StringUtils.remove(consumers, consumer);
    }
}
