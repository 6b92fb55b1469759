/*
 * Sends the Firebase messaging service a raw MESSAGING_EVENT intent, the way a push is delivered,
 * then inspects NotificationManager. One test sends a notification payload and follows the posted
 * notification's content intent back to the home screen. The other sends only a data key and
 * expects nothing to be posted. Each test starts from a fresh install and reaches home first.
 */
package jp.dranonex.alarmIllya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import eng.monstarlab.Illyaalarm.etc.AlarmFirebaseMessagingService;
import jp.dranonex.alarmIllya.startView.MainActivity;

/** Push message: a message posts a notification with its body; its tap opens the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @Before
    public void setUp() {
        AppRun.newInstall();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensHome() throws Exception {
        AppRun.startToHome();
        // Extras under the "gcm.notification." prefix form the notification payload that the
        // Firebase library reads, so the body becomes the notification text.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("gcm.notification.body", "Good morning");
        // create and startCommand deliver the intent the way the platform starts the service, with
        // flags 0 and start id 1.
        Robolectric.buildService(AlarmFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager nm =
                (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) looks up notification id 0, so this passes only if the service posts
        // under that id.
        Notification notification = shadowOf(nm).getNotification(0);
        assertNotNull(notification);
        assertEquals("Good morning", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // send fires the notification's PendingIntent. follow must then find MainActivity started,
        // and its container view must exist.
        notification.contentIntent.send();
        assertNotNull(AppRun.follow(MainActivity.class).get().findViewById(R.id.container));
    }

    /** A data-only message (no notification payload) is received without a crash and posts nothing. */
    @Test
    public void dataOnlyPushMessagePostsNothing() {
        AppRun.startToHome();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("alarm", "on");
        // The only extra besides the sender is "alarm", so there is no notification payload to
        // post.
        Robolectric.buildService(AlarmFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager nm =
                (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // size() counts every posted notification, whatever its id.
        assertEquals(0, shadowOf(nm).size());
    }
}
