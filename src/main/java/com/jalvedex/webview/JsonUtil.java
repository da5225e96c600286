/*
 * Static helpers for building request URLs, posting multipart form data with an optional image,
 * escaping text for JavaScript, and reading typed values from JsonObject and JsonArray. The value
 * readers log failures through Codec.Logger and return a default instead of throwing. The parse
 * methods fall back to empty containers. createURL resolves sources against Config.baseUrl, except
 * for the listed absolute prefixes, and rewriteURL builds on it to append Config.defaultUrlParams.
 */
package com.jalvedex.webview;

import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
  private static final byte[] keyBytesA;
  private static final byte[] keyBytesB;
  public static final SignatureKey keyA;
  public static final SignatureKey keyB;

  static {
    keyBytesA = new byte[8];
    keyBytesB = new byte[8];
    for (int i = 0; i < 8; ++i) {
      keyBytesA[i] = 0;
      keyBytesB[i] = 0;
    }
    keyA = new SignatureKey("papaya social 1.5", keyBytesA, 1);
    keyB = new SignatureKey("papaya social 1.5", keyBytesB, 1);
  }

  private JsonUtil() {
  }

  /**
   * Keys are appended as given and values are URI-encoded. A null value gives "key=". Null or
   * empty params return url unchanged. Example: "a?x=1" with {b=2} becomes "a?x=1&b=2". The order
   * follows the map's iteration order.
   */
  public static String compositeUrl(String url, Map<String, Object> params) {
    StringBuilder builder = new StringBuilder(url);
    int nParams = (params == null ? 0 : params.size());
    if (nParams > 0) {
      if (!url.contains("?")) {
        builder.append('?');
      } else {
        builder.append('&');
      }
      int count = 0;
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        if (count++ > 0) {
          builder.append('&');
        }
        builder.append(entry.getKey()).append('=').append(
            entry.getValue() == null ? "" : encodeUriComponent(entry.getValue().toString()));
      }
    }
    return builder.toString();
  }

  private static void writeUTF8String(OutputStream output, String text) throws Exception {
    output.write(text.getBytes("UTF-8"));
  }

  /**
   * Works in two phases: write the multipart request, then read the whole response body into a
   * byte array. Any exception or a status other than 200 gives null. The social-sid header is sent
   * only when a session key exists. The image, if any, goes out as field "photo" with file name
   * "tmp" and type "image/" plus imageType.
   */
  public static byte[] contentFromPOSTImage(URL url, Map<String, String> params, byte[] imageData, String imageType) {
    HttpURLConnection connection = null;
    try {
      String boundary = MultipartWriter.createBoundary();
      connection = (HttpURLConnection) MultipartWriter.createConnection(url);
      if (FriendManager.getInstance().getSessionKey() != null) {
        connection.setRequestProperty("social-sid", FriendManager.getInstance().getSessionKey());
      }
      connection.setRequestProperty("Accept", "*/*");
      connection.setRequestProperty("Content-Type", MultipartWriter.getContentType(boundary));
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Cache-Control", "no-cache");
      MultipartWriter mw = new MultipartWriter(connection.getOutputStream(), boundary);
      if (params != null) {
        for (Map.Entry<String, String> e : params.entrySet()) {
          mw.writeField(e.getKey(), e.getValue());
        }
      }
      if(imageData != null ) {
        mw.writeFile("photo", StringUtils.format("image/%s", imageType), "tmp", imageData);
      }
      // The writer is closed before the response code is read, so the request body is finished
      // before the exchange completes.
      mw.close();
      if (connection.getResponseCode() != 200) {
        Codec.Logger.e("Failed to open connection, status:%d", connection.getResponseCode());
        connection.disconnect();
        return null;
      }
    } catch (Exception e) {
      Codec.Logger.e("Failed to write data into output: %s", e);
      // Closes the request's stream and socket with it.
      if (connection != null)
        connection.disconnect();
      return null;
    }
    InputStream input = null;
    ByteArrayOutputStream output = null;
    try {
      input = connection.getInputStream();
      byte[] buf = new byte[1024];
      // The initial capacity follows Content-Length when the server sends a positive one, else
      // 1024. The stream grows as needed either way.
      output = new ByteArrayOutputStream(
          connection.getContentLength() > 0 ? connection.getContentLength() : 1024);
      for (int byteRead = input.read(buf); byteRead != -1; byteRead = input.read(buf)) {
        output.write(buf, 0, byteRead);
      }
      return output.toByteArray();
    } catch (Exception e) {
      return null;
    } finally {
      Codec.close(input);
      Codec.close(output);
      // Runs on both success and read failure, so the connection is always released once this
      // phase starts.
      connection.disconnect();
    }
  }


  /**
   * Converts by serialising obj and parsing the text again. Returns null for a null input or a
   * parse failure.
   */
  public static JSONObject convertJSON(JsonObject obj) {
    JSONObject json = null;
    if (obj != null) {
      try {
        json = new JSONObject(obj.toString());
      } catch (JSONException e) {
        // ignore...
      }
    }
    return json;
  }

  public static URL createURL(String src) {
    return createURL(src, Config.baseUrl);
  }

  public static URL createURL(String src, URL base) {
    URL url = base;
    if (src != null)
      try {
        if (base == null) {
          url = new URL(src);
        } else if (src.startsWith("papaya://")
            || src.startsWith("file:///android_asset/")
            || src.startsWith(WebCacheConstants.webCacheUriPrefix)) {
          url = new URL(src);
        } else {
          url = new URL(base, src);
        }
      } catch (Exception e) {
        Codec.Logger.e(e, "Failed to createURL %s, %s", src, base);
        url = null;
      }
    return url;
  }

  public static String encodeUriComponent(String text) {
    return Uri.encode(text);
  }

  /**
   * Prepares text for a single-quoted JavaScript string literal. Line feeds are dropped, a
   * carriage return becomes \r, and quote and backslash get a backslash. For example, it's +
   * newline becomes it\'s.
   */
  public static String escapeJS(CharSequence str) {
    if (str == null) {
      return "";
    }
    StringBuilder escaped = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); ++i) {
      char c = str.charAt(i);
      switch (c) {
        case '\n': // do not output
          break;
        case '\r': // escape
          escaped.append("\\r");
          break;
        case '\'': // escape
          escaped.append("\\'");
          break;
        case '\\': // escape
          escaped.append("\\\\");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public static JsonArray getJsonArray(JsonObject json, String key) {
    JsonArray result = null;
    if (json != null) {
      try {
        if (json.has(key)) {
          result = json.getJSONArray(key);
        }
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to getJsonArray %s", key);
      }
    }
    return result;
  }

  /**
   * A null json or an unparsable colour string is caught and gives def. A present value goes
   * through Color.parseColor, for example "#ff0000".
   */
  public static int getJsonColor(JsonObject json, String key, int def) {
    int result = def;
    try{
      if (json.optString(key, null) != null)
        result = Color.parseColor(json.optString(key));
    }catch(Exception e){
      result = def;
    }
    return result;
  }

  public static int getJsonInt(JsonArray json, int index) {
    return getJsonInt(json, index, -1);
  }

  /**
   * An out-of-range index or a non-integer value is logged and gives def, which is -1 in the
   * two-argument overload.
   */
  public static int getJsonInt(JsonArray json, int index, int def) {
    int result = def;
    if (json != null) {
      try {
        result = json.getInt(index);
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to get JsonInt %d, %d", json.length(), index);
      }
    }
    return result;
  }

  public static int getJsonInt(JsonObject json, String key) {
    return getJsonInt(json, key, -1);
  }

  /**
   * A missing key returns def silently. Only a present but unreadable value is logged.
   */
  public static int getJsonInt(JsonObject json, String key, int def) {
    int result = def;
    if (json != null && json.has(key)) {
      try {
        result = json.getInt(key);
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to getJsonInt %s", key);
      }
    }
    return result;
  }

  public static JsonObject getJsonObject(JsonArray json, int idx) {
    JsonObject result = null;
    if (json != null) {
      try {
        result = json.getJSONObject(idx);
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to getJsonObject %d", idx);
      }
    }
    return result;
  }

  public static JsonObject getJsonObject(JsonObject json, String key) {
    JsonObject result = null;
    if (json != null) {
      try {
        if (json.has(key)) {
          result = json.getJSONObject(key);
        }
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to getJsonObject %s", key);
      }
    }
    return result;
  }

  public static String getJsonString(JsonArray json, int index) {
    return getJsonString(json, index, null);
  }

  public static String getJsonString(JsonArray json, int index, String def) {
    String result = def;
    if (json != null) {
      try {
        result = json.getString(index);
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to getJsonString %d, %d", json.length(), index);
      }
    }

    return result;
  }

  public static String getJsonString(JsonObject json, String key) {
    return getJsonString(json, key, null);
  }

  public static String getJsonString(JsonObject json, String key, String def) {
    String result = def;
    if (json != null) {
      result = null;
      try {
        if (json.has(key)) {
          String tmp = json.getString(key);
          result = tmp != null ? tmp : def;
        }
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to getJsonString %s", key);
      }
    }
    return result;
  }

  public static Object getJsonValue(JsonObject json, String key) {
    return getJsonValue(json, key, null);
  }
  /**
   * Returns def for a null json, a missing key or a lookup failure.
   */
  public static Object getJsonValue(JsonObject json, String key, Object def) {
    Object result = def;
    try {
      if (json != null && json.has(key)) {
        Object tmp = json.get(key);
        result = tmp != null ? tmp : def;
      }
    } catch (JsonException e) {
      Codec.Logger.e(e, "Failed to getJsonValue %s", key);
    }
    return result;
  }

  /**
   * Produces JavaScript literal text: numbers through JsonObject.numberToString, booleans as
   * true/false, text quoted, and collections and maps as JSON. Null gives "null". Unsupported
   * types and serialisation failures give "undefined".
   */
  public static String object2JSONString(Object value) {
    String result = "null";
    if (value == null) {
      result = "null";
    } else {
      try {
        if (value instanceof Number) {
          result = JsonObject.numberToString((Number) value);
        } else if (value instanceof Boolean) {
          result = (Boolean) value ? "true" : "false";
        } else if (value instanceof CharSequence) {
          result = JsonObject.quote(value.toString());
        } else if (value instanceof Collection<?>) {
          result = new JsonArray((Collection<?>) value).toString();
        } else if (value instanceof Map<?, ?>) {
          result = new JsonObject((Map<?, ?>) value).toString();
        } else {
          result = "undefined";
        }
      } catch (JsonException e) {
        result = "undefined";
      }
    }
    return result;
  }

  /**
   * Never reports a parse failure to the caller. Bad input just gives an empty array.
   */
  public static JsonArray parseJsonArray(String str) {
    JsonArray result = null;
    try {
      result = new JsonArray(str);
    } catch (JsonException e) {
      result = new JsonArray();
    }
    return result;
  }

  /**
   * Text not starting with '[' is wrapped in brackets, so a single value or a comma-separated list
   * also parses. For example, 1, "a" becomes [1, "a"], which gives {1, "a"}. Blank text becomes []
   * and gives an empty array, and null gives an empty array as well.
   */
  public static Object[] parseJsonAsArray(String str) {
    Object[] result = null;
    if (str == null) {
      result = new Object[0];
    } else {
      try {
        str = str.trim();
        if (str.length() == 0 || str.charAt(0) != '[') {
          str = new StringBuilder(str.length() + 2).append('[').append(str).append(']').toString();
        }
        JsonArray array = new JsonArray(str);
        result = new Object[array.length()];
        for (int i = 0; i < array.length(); ++i) {
          result[i] = array.get(i);
        }
      } catch (JsonException e) {
        Codec.Logger.e(e, "Failed to parseJsonAsArray %s", str);
        result = new Object[0];
      }
    }
    return result;
  }

  /**
   * Bad input gives an empty JsonObject instead of an exception.
   */
  public static JsonObject parseJsonObject(String str) {
    JsonObject result = null;
    try {
      result = new JsonObject(str);
    } catch (JsonException e) {
      result = new JsonObject();
    }
    return result;
  }

  /**
   * 改写URL地址：query中尚无__m参数时，追加Config.defaultUrlParams。
   */
  public static URL rewriteURL(URL url) {
    URL result = null;
    if (url != null) {
      String query = url.getQuery();
      if (query != null && query.contains("__m=")) {
        result = url;
      } else {
        String plain = url.toString();
        plain = plain.contains("?") ? plain + "&" + Config.defaultUrlParams : plain + "?" + Config.defaultUrlParams;
        result = createURL(plain, null);
      }
    }
    return result;
  }
}
