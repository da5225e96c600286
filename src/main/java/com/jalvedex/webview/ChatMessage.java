/*
 * Converts chat text into spannable strings that show emoticon codes as images, and recognizes
 * picture messages. A static block fills emoticonList and emoticonImageNames in matching order.
 * parseEmoticon compiles one alternation regex from that list on first use and puts an ImageSpan
 * over each match. The constructor pulls a picture URI out with parseUri, replaces that text with
 * a localized notice ending in the photo code, then adds a sender prefix before parsing.
 */
package com.jalvedex.webview;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatMessage
{
    /**
     * Index i of these codes maps to image name "e"+i, so ":)" is "e0" and "(l)" is "e14".
     */
    private static String[] emoticonCodes = { ":)", ":D", ":p", ":(", ":'(", "|-)", ":@", ":s", ":o", ":$", "(y)", "(n)", "(h)", "8o|", "(l)" };
    private static ArrayList<String> emoticonList;
    private static HashMap<String, String> emoticonImageNames;
    private static Pattern emoticonPattern = null;
    public BaseItem sender;
    public int timestamp;
    public CharSequence text;
    public int type;
    public String uri;

    static 
    {
        emoticonList = new ArrayList(42);
        emoticonImageNames = new HashMap(42);
        for (int i = 0; i < emoticonCodes.length; ++i)
        {
            emoticonList.add(emoticonCodes[i]);
            emoticonImageNames.put(emoticonCodes[i], "e" + i);
        }
        // Fills slots 15 to 41 with bracketed numeric codes: i=15 gives "[~0~]" mapped to "e15",
        // and i=41 gives "[~26~]" mapped to "e41".
        for (int i = emoticonCodes.length; i < 42; ++i)
        {
            String code = "[~" + (i - emoticonCodes.length) + "~]";
            emoticonList.add(code);
            emoticonImageNames.put(code, "e" + i);
        }
        // Must stay last, because the constructor takes the final entry as the photo code.
        emoticonList.add("[~pic~]");
        emoticonImageNames.put("[~pic~]", "photo");
    }

    public ChatMessage()
    {
    }

    public ChatMessage(int type, BaseItem sender, CharSequence text, int timestamp)
    {
        this.type = type;
        this.sender = sender;
        this.timestamp = timestamp;
        if ((text instanceof String))
        {
            String prefix = null;
            if (type == 1)
            {
                prefix = LocalStrings.getString("chat.msg.prefix");
            }
            else if (type == 2)
            {
                prefix = sender.getTitle() + ": ";
            }
            // The URI is read from the raw text before any prefix is added, so the "[Picture " tag
            // must be at the very start.
            this.uri = parseUri((String)text);
            if (this.uri != null) text = LocalStrings.getString("chat.msg.just.sent.picture") + emoticonList.get(emoticonList.size() - 1) + LocalStrings.getString("chat.msg.tap.view");
            this.text = parseEmoticon((String)text, prefix);
            return;
        }
        this.text = text;
    }

    private static void buildPattern()
    {
        StringBuilder builder = new StringBuilder(168);
        builder.append('(');
        // 43 passes cover every list entry, and quoting keeps characters such as ( and | literal.
        for (int i = 0; i < 43; ++i)
        {
            builder.append(Pattern.quote(getEmoticonString(i)));
            if (i < 42)
                    builder.append('|');
        }
        builder.append(')');
        emoticonPattern = Pattern.compile(builder.toString());
    }

    public static String getEmoticonString(int index)
    {
        return emoticonList.get(index);
    }

    public static CharSequence parseEmoticon(String text)
    {
        return parseEmoticon(text, null);
    }

    public static CharSequence parseEmoticon(String text, String prefix)
    {
        if (text == null)
            return null;
        if (emoticonPattern == null)
                buildPattern();
        // The prefix is joined before matching, so emoticon codes inside a sender title also
        // become images.
        if (prefix != null)
                text = prefix + text;
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = emoticonPattern.matcher(text);
        while (matcher.find())
        {
            Drawable drawable = ResourceUtils.drawable(emoticonImageNames.get(matcher.group()));
            drawable.setBounds(0, 0, ViewUtils.rp(16), ViewUtils.rp(16));
            spannable.setSpan(new ImageSpan(drawable, 1), matcher.start(), matcher.end(), 33);
        }
        return spannable;
    }

    public static String parseUri(String text)
    {
        // For "[Picture a.jpg] hi", "[Picture " is 9 characters and the first ']' is at 14, giving
        // "a.jpg". Without a ']' the result is null.
        if (text.startsWith("[Picture "))
        {
            int index = text.indexOf(']');
            if (index != -1)
            {
                return text.substring(9, index).trim();
            }
        }
        return null;
    }
}
