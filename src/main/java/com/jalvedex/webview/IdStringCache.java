/*
 * Caches strings fetched from the server by integer id. get sends message 602 with any id that is
 * neither cached nor pending and marks it pending. contains does the same through get, and put
 * stores the reply and clears the pending mark. Registered monitors are notified only when
 * fireDataStateChanged is called, which put does not do.
 */
package com.jalvedex.webview;

import java.util.HashMap;
import java.util.HashSet;

public final class IdStringCache
    implements DataSource
{
    private MonitorRegistry dataObservers = new MonitorRegistry(this);
    private HashMap<Integer, String> stringCache = new HashMap(20);
    private HashSet<Integer> pendingIds = new HashSet(10);

    public final boolean contains(int id)
    {
        if (this.stringCache.containsKey(Integer.valueOf(id)))
        {
            return true;
        }
        get(id);
        return false;
    }

    @Override
    public final void fireDataStateChanged()
    {
        this.dataObservers.fireDataStateChanged();
    }

    // Requests unknown ids from the server once and returns null until they arrive
    public final String get(int id)
    {
        // A pending id falls through to the map lookup, which returns null, so repeated calls
        // while waiting send nothing.
        if ((!this.stringCache.containsKey(Integer.valueOf(id))) && (!this.pendingIds.contains(Integer.valueOf(id))))
        {
            ConnectionManager.getInstance().send(602, id);
            this.pendingIds.add(Integer.valueOf(id));
            return null;
        }
        return this.stringCache.get(Integer.valueOf(id));
    }

    public final void put(int id, String value)
    {
        this.stringCache.put(Integer.valueOf(id), value);
        this.pendingIds.remove(Integer.valueOf(id));
    }

    @Override
    public final void registerMonitor(DataMonitor monitor)
    {
        this.dataObservers.registerMonitor(monitor);
    }

    @Override
    public final void unregisterMonitor(DataMonitor monitor)
    {
        this.dataObservers.unregisterMonitor(monitor);
    }
}
