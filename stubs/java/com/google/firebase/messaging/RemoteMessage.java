// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here), made by
// FirebaseMessagingService from the extras of the intent that started it:
// extra "from" is the sender (getFrom()); extra "body" is the notification body, and a message
// without "body" has no notification (getNotification() answers null, a data-only message).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final String from;
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        String body = extras.getString("body");
        notification = body != null ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
