package com.jalvedex.webview;

import android.content.DialogInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ViewRegistry implements Disposable {
    private HashMap<Integer, HashMap<String, Object>> views = new HashMap<>();

    public final void addView(int i, String str, Object obj) {
        HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
        if (hashMap == null) {
            hashMap = new HashMap<>();
            this.views.put(Integer.valueOf(i), hashMap);
        }
        if (!hashMap.containsKey(str)) {
            hashMap.put(str, obj);
        }
    }

    @Override
    public final void dispose() {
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
                hashMap.clear();
            }
        }
    }

    public final Object findView(int i, String str) {
        HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
        if (hashMap != null) {
            return hashMap.get(str);
        }
        return null;
    }

    public final void removeAllFromSuperview() {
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

    public final void removeNonPersistentFromSuperviewInSet(Collection<String> collection) {
        for (int i = 1; i < 13; i++) {
            HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
            if (hashMap != null) {
                for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                    String str = entry.getKey();
                    if (collection.contains(str) && !str.contains("__p")) {
                        ViewUtils.removeFromSuperView(entry.getValue());
                    }
                }
            }
        }
    }

    public final void removeView(int i, String str) {
        HashMap<String, Object> hashMap = this.views.get(Integer.valueOf(i));
        if (hashMap != null) {
            hashMap.remove(str);
        }
    }

    public final void updateViewsVisibility(int i) {
        for (HashMap<String, Object> hashMap : this.views.values()) {
            for (Object obj : hashMap.values()) {
                ViewUtils.setVisibility(obj, i);
            }
        }
    }
}
