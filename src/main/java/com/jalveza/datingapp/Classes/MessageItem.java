package com.jalveza.datingapp.Classes;

import android.graphics.drawable.Drawable;

/**
 * One conversation row of Activity_Mensajes: the other person's nick and token, the unread mail
 * icon (null when everything is read) and the download URL of their photo.
 */
public final class MessageItem {

    /**
     * Holds the other person's nick, which is shown as the row text.
     */
    public String text;

    public String token;

    public Drawable unreadIcon;

    public String avatarUrl;
}
