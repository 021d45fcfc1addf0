// Plain stand-in for Firebase Cloud Messaging's message (Google's push server cannot be had): an
// id and a notification with title and body.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String messageId;
    private final Notification notification;

    public RemoteMessage(String messageId, String title, String body) {
        this.messageId = messageId;
        this.notification = new Notification(title, body);
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Never null here, whereas Firebase gives null for data-only messages.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
