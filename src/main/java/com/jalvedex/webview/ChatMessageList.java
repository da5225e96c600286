/*
 * Chat history list that trims itself on add and has a reset that also zeroes the unread counter.
 */
package com.jalvedex.webview;

import java.util.ArrayList;

public final class ChatMessageList extends ArrayList<ChatMessage>
{
    public int unreadCount;

    // Keeps at most 100 messages, dropping the oldest
    @Override
    public final boolean add(ChatMessage message)
    {
        boolean added = super.add(message);
        if (size() > 100)
                remove(0);
        return added;
    }

    public final void removeAllMessages()
    {
        clear();
        this.unreadCount = 0;
    }
}
