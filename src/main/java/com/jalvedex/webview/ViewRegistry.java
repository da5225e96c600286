/*
 * Holds views and other objects in two levels of maps, keyed first by an int type and then by a
 * string id. It offers lookup, detachment from parent views, visibility changes and disposal. The
 * detach and dispose methods walk only types 1 to 12, while updateViewsVisibility walks every type
 * present. Ids containing "__p" are kept attached by the non-persistent removals.
 */
package com.jalvedex.webview;

import android.content.DialogInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ViewRegistry implements Disposable {
    /**
     * Maps each type to its own id-to-view map, which is created on first addView for that type.
     */
    private HashMap<Integer, HashMap<String, Object>> views = new HashMap<>();

    public final void addView(int type, String viewId, Object view) {
        HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(type));
        if (hashMap == null) {
            hashMap = new HashMap<>();
            this.views.put(Integer.valueOf(type), hashMap);
        }
        // A second add under an existing id keeps the first object, so an object has to be removed
        // before it can be replaced.
        if (!hashMap.containsKey(viewId)) {
            hashMap.put(viewId, view);
        }
    }

    @Override
    public final void dispose() {
        // For each object in types 1 to 12: detach it, dispose it if it is Disposable, and dismiss
        // it if it is a DialogInterface. A failure is printed and the loop moves on to the next
        // object.
        for (int i = 1; i < 13; i++) {
            HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
            if (hashMap != null) {
                for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                    try {
                        ViewUtils.removeFromSuperView(entry.getValue());
                        if (entry.getValue() instanceof Disposable) {
                            ((Disposable) entry.getValue()).dispose();
                        }
                        if (entry.getValue() instanceof DialogInterface) {
                            ((DialogInterface) entry.getValue()).dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The per-type maps are emptied but kept in place, so the registry can be used
                // again after dispose.
                hashMap.clear();
            }
        }
    }

    /**
     * Returns null both for an unknown type and for an unknown id.
     */
    public final Object findView(int type, String viewId) {
        HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(type));
        if (hashMap != null) {
            return hashMap.get(viewId);
        }
        return null;
    }

    public final void removeAllFromSuperview() {
        // Only detaches; every entry stays registered and can still be found.
        for (int i = 1; i < 13; i++) {
            HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
            if (hashMap != null) {
                for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                    ViewUtils.removeFromSuperView(entry.getValue());
                }
            }
        }
    }

    // Views whose key contains "__p" are persistent and stay attached.
    public final void removeNonPersistFromSuperview() {
        for (int i = 1; i < 13; i++) {
            HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
            if (hashMap != null) {
                for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                    if (!entry.getKey().contains("__p")) {
                        ViewUtils.removeFromSuperView(entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Detaches only objects whose id is in the given collection and does not contain "__p",
     * checking each type 1 to 12.
     */
    public final void removeNonPersistentFromSuperviewInSet(Collection<String> viewIds) {
        for (int i = 1; i < 13; i++) {
            HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
            if (hashMap != null) {
                for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                    String viewId = entry.getKey();
                    if (viewIds.contains(viewId) && !viewId.contains("__p")) {
                        ViewUtils.removeFromSuperView(entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Only forgets the object; it is not detached from its parent or disposed.
     */
    public final void removeView(int type, String viewId) {
        HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(type));
        if (hashMap != null) {
            hashMap.remove(viewId);
        }
    }

    public final void updateViewsVisibility(int visibility) {
        // Covers every registered type, not just 1 to 12.
        for (HashMap<String, Object> hashMap : this.views.values()) {
            for (Object view : hashMap.values()) {
                ViewUtils.setVisibility(view, visibility);
            }
        }
    }
}
