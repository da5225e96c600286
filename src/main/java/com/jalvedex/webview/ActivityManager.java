/*
 * Keeps a class-keyed registry of live activities, with a second map for those that are also
 * WebTab, and routes photo picks and uploads between them. onActivityResult turns a picked or
 * captured image into JPEG bytes. uploadPhoto queues those bytes on the shared web cache with the
 * tab as delegate, tagging the request id with the tab's hash code and a type number.
 * fireImageUploaded and fireImageUploadFailed later find the tab by that hash code and update its
 * page. putActivity and removeActivity work per class and keep both maps in step.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ActivityManager {
    /**
     * Holds at most one activity per class, because a second registration of the same class
     * replaces the first; the synchronized wrapper protects single calls made from different
     * threads.
     */
    private static final Map<Class, Activity> activities = Collections.synchronizedMap(new HashMap<Class, Activity>(4));
    private static final Map<Class, WebTab> webTabs = Collections.synchronizedMap(new HashMap<Class, WebTab>(4));

    public static void exit() {
        ViewUtils.assertMainThread();
        // Finishing from a copy of the values lets the map change during the loop; an activity
        // that throws on finish is only logged, and the rest are still finished.
        for (Activity activity : new ArrayList<Activity>(activities.values())) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activities.clear();
        webTabs.clear();
    }

    /**
     * Tabs are matched by hashCode, so the number must come from the same WebTab instance's
     * hashCode that uploadPhoto writes into the request id; only the first match is used, and
     * nothing happens if the tab has since been removed.
     */
    public static void fireImageUploadFailed(int tabHashCode, int requestHashCode) {
        for (WebTab tab : webTabs.values()) {
            if (tab.hashCode() == tabHashCode) {
                onImageUploadFailed(tab, requestHashCode);
                break;
            }
        }
    }

    public static void fireImageUploaded(int tabHashCode, int requestType, int requestHashCode) {
        for (WebTab tab : webTabs.values()) {
            if (tab.hashCode() == tabHashCode) {
                onImageUploaded(tab, requestType, requestHashCode);
                break;
            }
        }
    }

    public static boolean hasActivity(Class _class) {
        return activities.containsKey(_class);
    }

    /**
     * Codes 1 and 3 read a Bitmap from the result's "data" extra, while codes 2 and 4 read a
     * content Uri and decode a scaled bitmap from it. All of them are compressed to JPEG at
     * quality 35 and sent only when the bytes are non-empty. A result that is not RESULT_OK does
     * nothing, and any exception, such as a null intent or null extras, ends in a toast instead of
     * an upload.
     */
    protected static void onActivityResult(WebTab listener, int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                        byte[] image = ViewUtils.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 35);
                        if ((image != null) && (image.length > 0))
                            uploadPhoto(listener, requestCode, image);
                        ViewUtils.recycle(bitmap);
                    } catch (Exception e) {
                        ViewUtils.toast("Failed to upload your photo", false);
                    }
                }
                break;
            case 2:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent.getData();
                    try {
                        Bitmap bm;
                        if (requestCode == 2)
                            bm = ViewUtils.createScaledBitmap(listener.getActivity().getContentResolver(), uri, 128, 128, true);
                        else
                            bm = ViewUtils.createScaledBitmap(listener.getActivity().getContentResolver(), uri, 320, 320, true);
                        if (bm != null) {
                            byte[] image = ViewUtils.compressBitmap(bm, Bitmap.CompressFormat.JPEG, 35);
                            if ((image != null) && (image.length > 0))
                                uploadPhoto(listener, requestCode, image);
                            bm.recycle();
                        }
                    } catch (Exception e) {
                        ViewUtils.toast("Failed to upload your photo", false);
                    }
                }
                break;
        }
    }

    public static void onImageUploadFailed(WebTab tab, int requestHashCode) {
        WebController wvc = tab.getWebViewController();
        wvc.hideLoading();
        tab.showInfo(ResourceUtils.string("fail_to_upload_photo"));
    }

    /**
     * The type numbers must match the ones uploadPhoto writes into the request id: the first calls
     * changehp() on the page, and the second passes the request hash code to photouploaded(). Any
     * other type is ignored and leaves the loading indicator shown.
     */
    public static void onImageUploaded(WebTab tab, int requestType, int requestHashCode) {
        WebController wvc = tab.getWebViewController();
        if (requestType == 74565) {
            wvc.hideLoading();
            wvc.callJS("changehp()");
        } else if (requestType == 1193046) {
            wvc.hideLoading();
            wvc.callJS(StringUtils.format("photouploaded(%d)", requestHashCode));
        }
    }

    /**
     * A duplicate class is only logged, and the new instance still replaces the old one in both
     * maps; an activity that is not a WebTab goes into activities alone.
     */
    public static void putActivity(Class _class, Activity activity) {
        if (hasActivity(_class)) {
            Codec.Logger.e("Duplicate activity instance: " + _class);
        }
        activities.put(_class, activity);
        if (activity instanceof WebTab) webTabs.put(_class, (WebTab) activity);
    }

    public static void removeActivity(Class _class) {
        activities.remove(_class);
        webTabs.remove(_class);
    }

    /**
     * Reordering to the front reuses an existing instance instead of stacking a new one. The start
     * is issued from the registered instance of that class when there is one, else from the passed
     * context. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, which Android
     * requires for starts made outside an activity. Null arguments return silently, and failures
     * are only logged.
     */
    public static void restartActivity(Context context, Class activityClass, Intent intent) {
        ViewUtils.assertMainThread();
        if ((context == null) || (intent == null) || (activityClass == null)) return;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Context runningInstance = activities.get(activityClass);
            if (runningInstance == null) runningInstance = context;
            if (!(runningInstance instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            runningInstance.startActivity(intent);
        } catch (Exception exc) {
            Codec.Logger.w(exc, "Failed to start activity");
        }
    }

    /**
     * For example, a photo picked with code 4 goes to json_uploadpic with an id made of the tab's
     * hash code, a dash and 1193046. Those are the same values that fireImageUploaded and
     * onImageUploaded match on to hide the loading indicator shown here.
     */
    private static void uploadPhoto(WebTab listener, int requestCode, byte[] image) {
        UploadRequest request = new UploadRequest();
        // Request codes 1 and 2 change the avatar; the others upload a photo
        if ((requestCode == 1) || (requestCode == 2)) {
            request.setUrl(JsonUtil.createURL("json_changehp", Config.serverUrl));
            request.getParams().put("id", StringUtils.format("%d-%d", listener.hashCode(), 74565));
        } else {
            request.setUrl(JsonUtil.createURL("json_uploadpic", Config.serverUrl));
            request.getParams().put("id", StringUtils.format("%d-%d", listener.hashCode(), 1193046));
        }
        request.getParams().put("type", "jpg");
        request.setData(image);
        request.setFormat("jpg");
        request.setDispatchable(true);
        request.setDelegate(listener);
        SocialManager.getInstance().getWebCache().insertRequest(request);
        listener.getWebViewController().showLoading(ResourceUtils.string("uploading"), true);
    }
}
