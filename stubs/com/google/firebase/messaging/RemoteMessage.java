/*
 * Stand-in for Google's com.google.firebase.messaging.RemoteMessage (one push message).
 * Reads the message from the extras the push service sends: "from" is the sender, and the
 * "gcm.notification.*" keys are the notification payload (getNotification is null when there is
 * none, as for a data-only message).
 * Only the members the built code calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final String body;

        private Notification(Bundle bundle) {
            body = bundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getBody() {
            return body;
        }
    }
}
