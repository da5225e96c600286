/*
 * Static helpers for a banner component: they start view entry animations, build a device
 * identifier with fallbacks, gather device and installed-app details into JSON, DES-encrypt
 * strings into Base64, classify the network connection, load drawables from assets or over HTTP,
 * and serialize objects to private files. getDeviceId feeds both JSON builders. getNetworkType
 * decides whether loadDrawableFromUrl goes through the system proxy. saveEncryptedBoolean uses
 * encryptToString to hide preference keys. Instances only hold a bitmap, a delay and a link to
 * another instance; the static state they touch is the "SAVE_IMEI" preference file and files named
 * by callers.
 */
package com.pelmebex.banner.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.pelmebex.banner.entity.DeviceMetrics;
import com.pelmebex.banner.utils.Base64Utils;
import com.pelmebex.banner.utils.PackageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动画助手类
 */
public class BannerHelper {

    public int delay;
    public Bitmap bitmap;
    /**
     * Lets one instance point to the next, so instances can form a singly linked sequence; null
     * marks the end.
     */
    public BannerHelper chained = null;
    // ~ Constructors
    // ----------------------------------------------------------------------------

    /**
     *
     * @param bitmap bitmap
     * @param delay delay
     */
    public BannerHelper(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    /**
     * scaleIn动画
     *
     * @param view view
     */
    public static void startScaleIn(View view) {
        AnimationSet mAnimation = new AnimationSet(true);

        // In this constructor the last two arguments are absolute pixel pivots, not fractions, so
        // the view grows from about its top-left corner. startScaleAlphaAnimation instead uses
        // RELATIVE_TO_SELF and grows from the centre.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 0.5f, 0.5f);
        mAnimation.addAnimation(scale);

        mAnimation.setDuration(2000);
        // With fill disabled, the view is drawn at its normal full size once the 2000 ms run ends.
        mAnimation.setFillEnabled(false);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        view.startAnimation(mAnimation);
    }

    /**
     * Keeps the first four and last four characters, e.g. "1234567890" gives "12347890". Input of
     * 4 to 7 characters overlaps, so "abcde" gives "abcdbcde". Input shorter than 4 throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static String abbreviate(String str) {
        StringBuffer sb = new StringBuffer();
        sb.append(str.substring(0, 4)).append(str.substring(str.length() - 4));
        return sb.toString();
    }

    /**
     * 渐变+缩放
     *
     * @param view view
     */
    public static void startScaleAlphaAnimation(View view) {
        AnimationSet mAnimationSet = new AnimationSet(true);
        // Both scale and alpha run from 0 to 1 about the view's centre. Because the set is built
        // with true, the interpolator set below is shared by both children, so they ease in and
        // out together over 2000 ms.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationSet.addAnimation(mScaleAnimation);
        AlphaAnimation mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimationSet.addAnimation(mAnimation);
        mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimationSet.setDuration(2000);
        view.startAnimation(mAnimationSet);
    }

    /**
     * Tries sources in order: the telephony device ID (any exception, such as a missing
     * permission, is swallowed), then the Wi-Fi MAC address, then a "UDID" saved earlier in
     * "SAVE_IMEI" preferences. The saved value is read only when both hardware sources are blank,
     * so the result can change if one of them later becomes available.
     */
    public static String getDeviceId(Context actv) {
        String uuid = null;
        try {
            uuid = ((TelephonyManager) actv.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        if (isBlank(uuid)) {
            uuid = getMacAddress(actv);
        }

        if (isBlank(uuid)) {
            uuid = actv.getSharedPreferences("SAVE_IMEI", 0).getString("UDID", null);
            if (isBlank(uuid)) {
                // A long plus a String concatenates, so a millis value of 12345 with random digits
                // "482" gives "12345482". The value is committed to preferences so later calls
                // that reach this branch reuse it instead of generating a new one.
                uuid = System.currentTimeMillis() + randomDigits(3);
                actv.getSharedPreferences("SAVE_IMEI", 0).edit().putString("UDID", uuid).commit();
            }
        }
        return uuid;

    }

    /**
     * 判断指定的字符串是否为空格、空白、空字符串("")或者为 null。
     *
     * @param str 要检查的字符串
     * @return 如果为空白，则返回 <code>true</code>
     */
    public static boolean isBlank(String str) {
        // trim removes leading and trailing characters at or below a space, so "  " and "\t" count
        // as blank.
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }


    /**
     * Each position is drawn uniformly from the ten digits, using a new Random on each call. A
     * count of zero or less skips the loop and returns "".
     */
    public static String randomDigits(int digits) {
        String[] arrays = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        while (digits > 0) {
            sb.append(arrays[r.nextInt(10)]);
            digits--;
        }
        return sb.toString();
    }

    public static void startFadeInAnimation(View v) {
        Animation mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setDuration(2000);
        mAnimation.setFillEnabled(true);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        v.startAnimation(mAnimation);
    }

    /**
     * DES加密
     * @param data Data
     * @param secretKey KEY
     * @return r
     */
    public static byte[] encryptDes(String data, String secretKey) {
        try {
            // The key bytes come from the platform default charset. If the provider rejects the
            // key, the InvalidKeyException is caught and the method returns null. The "DES"
            // transformation uses the provider's default mode and padding.
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");// 创建密码器

            // The plaintext is encoded as UTF-8. The raw cipher bytes are returned; Base64
            // encoding is left to encryptToString.
            byte[] byteContent = data.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化
            byte[] result = cipher.doFinal(byteContent);
            return result;// 加密
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Expects Base64 text, not raw bytes, so it reverses encryptToString, not encryptDes directly.
     * Only the listed crypto exceptions become null; anything thrown by Base64Utils.decode
     * propagates.
     */
    public static byte[] decryptDes(String data, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");// 创建密码器

            byte[] byteContent = Base64Utils.decode(data);
            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
            byte[] result = cipher.doFinal(byteContent);
            return result; // 解密
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptToString(String data, String secretKey, boolean padding) {
        return Base64Utils.encode(encryptDes(data, secretKey), padding);
    }

    /**
     * Decodes with the platform default charset, while encryptDes encoded with UTF-8; on Android
     * the default is UTF-8, so they agree. If decryptDes returns null, this constructor throws
     * NullPointerException.
     */
    public static String decryptToString(String data, String secretKey) throws UnsupportedEncodingException {
        return new String(decryptDes(data, secretKey));
    }

    /**
     * Any exception, such as a missing Wi-Fi service, yields null, which lets getDeviceId move on
     * to its stored-ID fallback.
     */
    public static String getMacAddress(Context actv) {
        String uuid = null;
        try {
            uuid = ((WifiManager) actv.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                    .getMacAddress();
        } catch (Exception e) {
            uuid = null;
        }
        return uuid;
    }

    /**
     * 网络类型: 0 无连接, 10 非移动网络, 11 移动网络, 12 移动网络且有代理
     */
    public static int getNetworkType(Context actv) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) actv.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos == null) {
            return netType;
        }
        for (NetworkInfo networkInfo : networkInfos) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    // A non-null, non-empty default proxy host marks the connection as 12.
                    // loadDrawableFromUrl builds an explicit proxy only in that case.
                    if (Proxy.getDefaultHost() != null && !Proxy.getDefaultHost().equals("")) {
                        netType = 12;
                    } else {
                        netType = 11;
                    }
                } else {
                    netType = 10;
                }
                break;
            }
        }
        return netType;
    }


    public static JSONObject buildDeviceInfoJson(Context context, String appkey, String adsdkversion) {

        JSONObject deviceJson = new JSONObject();
        String devid = getDeviceId(context);
        String model = getModel();
        String applist = PackageUtils.getInstance().getAppList(context, false);
        // Produces "width*height" in pixels, e.g. "1080*1920", calling getScreenSize twice. The
        // values follow the current orientation, so rotating the device swaps them.
        String resolution = getScreenSize(context).getWidth() + "*" + getScreenSize(context).getHeight();
        String brand = getManufacturer();
        String versionrelease = getOsVersion();
        String versioncode = getSdkVersion();

        try {
            // With org.json, putting a null value removes the key, so a null devid, model or
            // applist leaves that field out. A JSONException is swallowed, so a partly filled
            // object can be returned.
            deviceJson.put("devid", devid);
            deviceJson.put("model", model);
            deviceJson.put("packagenames", applist);
            deviceJson.put("resolution", resolution);
            deviceJson.put("brand", brand);
            deviceJson.put("versionrelease", versionrelease);
            deviceJson.put("versioncode", versioncode);
            deviceJson.put("appkey", appkey);
            deviceJson.put("adsdkversion", adsdkversion);
        } catch (JSONException e) {
        }

        return deviceJson;
    }

    /**
     * Same id, appkey and SDK-version fields as buildDeviceInfoJson, but the package list comes
     * from the caller instead of PackageUtils, and no hardware fields are added.
     */
    public static JSONObject buildAppListJson(Context context, String appkey, String applist, String adsdkversion) {
        JSONObject deviceJson = new JSONObject();
        String devid = getDeviceId(context);


        try {
            deviceJson.put("devid", devid);
            deviceJson.put("packagenames", applist);
            deviceJson.put("appkey", appkey);
            deviceJson.put("adsdkversion", adsdkversion);
        } catch (JSONException e) {
        }

        return deviceJson;
    }

    /**
     * Returns the user-visible release string. Any exception while reading it gives "".
     */
    public static String getOsVersion() {
        String deviceOsVersion = "";
        try {
            deviceOsVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            deviceOsVersion = "";
        }
        return deviceOsVersion;
    }

    public static String getSdkVersion() {
        String sdkVersion = "";
        try {
            // Build.VERSION.SDK is the API level as a string, e.g. "19". Failure gives "".
            sdkVersion = Build.VERSION.SDK;
        } catch (Exception e) {
            sdkVersion = "";
        }
        return sdkVersion;
    }

    /**
     * Returns Build.MODEL, or "" if reading it throws.
     */
    public static String getModel() {
        String deviceModel = "";
        try {
            if (isBlank(deviceModel)) {
                deviceModel = Build.MODEL;
            }
        } catch (Exception e) {
            deviceModel = "";
        }
        return deviceModel;
    }

    public static String getManufacturer() {
        String manufacturer = "";
        try {
            if (isBlank(manufacturer)) {
                manufacturer = Build.MANUFACTURER;
            }
        } catch (Exception e) {
            manufacturer = "";
        }
        return manufacturer;
    }

    /**
     * Reads the default display's metrics in pixels through the window service and copies width
     * and height into a DeviceMetrics.
     */
    public static DeviceMetrics getScreenSize(Context mContext) {
        DeviceMetrics screenSize = new DeviceMetrics();
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));

        windowManager.getDefaultDisplay().getMetrics(dm);
        screenSize.setWidth(dm.widthPixels);
        screenSize.setHeight(dm.heightPixels);

        return screenSize;
    }

    /**
     * The path is relative to the assets root. An IOException from opening or decoding is printed
     * and gives null.
     */
    public static Drawable loadDrawableFromAssets(Context context, String path) {
        Drawable d;
        try {
            InputStream is = context.getAssets().open(path);
            d = Drawable.createFromStream(is, path);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            d = null;
        }
        return d;
    }

    /**
     * Static synchronized, so writes and reads through these two methods are serialized on the
     * class. MODE_PRIVATE replaces any existing file of that name. A non-Serializable object
     * raises NotSerializableException, which is only logged.
     */
    public static synchronized void writeObjectToFile(Context context, String fileName, Object object) {
        ObjectOutputStream objOut = null;
        try {
            objOut = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            objOut.writeObject(object);
        } catch (Exception e) {
            Log.w("CientStoreUtil.class", e.getClass().getName() + ":" + e.getLocalizedMessage());

        } finally {
            if (null != objOut) {
                try {
                    objOut.close();
                } catch (IOException e) {
                    Log.w("CientStoreUtil.class", e.getClass().getName() + ":" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Returns null for a missing file, a class that no longer matches, or any other exception. The
     * finally block closes the stream before the read object reaches the caller.
     */
    public static synchronized Object readObjectFromFile(Context context, String fileName) {
        ObjectInputStream objInput = null;
        Object ob = null;
        try {
            objInput = new ObjectInputStream(context.openFileInput(fileName));
            ob = objInput.readObject();
            return ob;
        } catch (Exception e) {
        } finally {
            if (null != objInput) {
                try {
                    objInput.close();
                } catch (IOException e) {
                    Log.w("CientStoreUtil.class", e.getClass().getName() + ":" + e.getLocalizedMessage());
                }
            }

        }
        return null;
    }

    /***
     * 根据URL加载图片,需要系统拥有访问互联网的权限
     *
     * @param picUrl
     * @return Drawable
     * @throws java.lang.OutOfMemoryError
     */
    public static Drawable loadDrawableFromUrl(Context context, String picUrl) throws java.lang.OutOfMemoryError {
        // 从网络取图片
        Drawable drawble = null;
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream outCopy = null;

        try {
            // A malformed URL throws inside the try and ends in the generic catch, so the caller
            // gets null.
            url = new URL(picUrl);
            // Only network type 12, mobile with a system proxy host, routes the request through an
            // HTTP proxy built from the default host and port.
            if (getNetworkType(context) == 12) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // Each timeout is 10 s: one limits connecting, the other each blocking read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            is = conn.getInputStream();
            if (null == is) {
                return null;
            }
            // The whole body is copied into memory in 16 KB chunks before decoding, so a large
            // image can raise OutOfMemoryError. That error is caught below and gives null rather
            // than reaching the caller.
            bis = new BufferedInputStream(is, 16384);
            outCopy = new ByteArrayOutputStream(16384);
            byte[] tem = new byte[16384];
            int l = -1;
            while ((l = bis.read(tem)) != -1) {
                outCopy.write(tem, 0, l);
            }
            drawble = Drawable.createFromStream(new ByteArrayInputStream(outCopy.toByteArray()), "src");

            return drawble;
        } catch (Exception e) {
            // 请求异常，中断此次请求
            e.printStackTrace();
            new StringBuilder("error > ").append(e.getMessage());
        } catch (java.lang.OutOfMemoryError err) {
            // 内存溢出,捕获异常
        } finally {
            // The finally block also runs after the successful return. It closes each stream that
            // was opened and disconnects, so the bytes must already be decoded into the drawable
            // before this point.
            if (outCopy != null) {
                try {
                    outCopy.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }




    /**
     * The preference key name is replaced by its DES ciphertext under appKey, Base64-encoded with
     * padding; the value itself is stored in plain form. Reading it back needs the same key string
     * encrypted with the same appKey and padding flag.
     */
    public static void saveEncryptedBoolean(Context context, String prefsName, String key, boolean value, String appKey) {
        key = encryptToString(key, appKey, true);
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }


}
