/*
 * Looks up localized text by key in a table loaded from the classpath resource
 * "/assets/messages.<name>". A missing key is logged and the key itself is returned.
 */
package com.jalvedex.webview;

import java.util.HashMap;

public class LocalStrings
{
    private static final HashMap<String, String> stringTable = new HashMap(300);

    public static String getString(String key)
    {
        String v = stringTable.get(key);
		if (v == null)
        {
            Codec.Logger.w("Can't find string resource with key: " + key);
        }
		else
        {
                key = v;
        }
        return key;
    }

    public static void load(String name)
    {
        // Cleared first, so a failed load leaves every lookup returning its key.
        stringTable.clear();
        String path = "messages." + name;
        try
        {
			Codec.mapFromStream(LocalStrings.class.getResourceAsStream("/assets/" + path), stringTable);
        }
        catch (Exception e)
        {
            Codec.Logger.w("Faied to load string resources: " + e);
        }
    }
}
