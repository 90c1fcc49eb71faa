/*
 * Robolectric tests that hand MyFirebaseMessagingService a RemoteMessage built from a data bundle,
 * then inspect what the shadow NotificationManager recorded. setUp grants POST_NOTIFICATIONS
 * first; without it nothing could be posted, and the zero-notification tests would pass for the
 * wrong reason. Links arrive percent-encoded. The tests pin that the opening intent carries the
 * decoded link, that the kind of link picks the channel, and that a missing link or the
 * "notification" preference set to false posts nothing.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pushed message with a link becomes a notification that opens SplashScreen with the
 * link; no link or the user's opt-out posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    private NotificationManager manager;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // setupService runs the service's onCreate, so onMessageReceived can be called directly
        // afterwards.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Builds a message the way a topic push arrives: "from" names the topic, and title, body and
     * the optional link are data keys. A null link leaves the key out entirely rather than setting
     * it empty.
     */
    private static RemoteMessage message(String link) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/all");
        bundle.putString("title", "New tip");
        bundle.putString("body", "Read it now");
        if (link != null) {
            bundle.putString("link", link);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void messageWithLinkPostsNotificationOpeningSplashWithLink() {
        service.onMessageReceived(message("nailartrstream%3A%2F%2Fapp%2Farticle%2F42%2Fx"));

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New tip", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("BeautyTips", n.getChannelId());
        assertNotNull("AnalyticsApplication creates the channel", manager.getNotificationChannel("BeautyTips"));
        // The intent saved in the content PendingIntent is what tapping the notification would
        // start.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("nailartrstream://app/article/42/x", opened.getStringExtra("link"));
        // Each received notification's title is also recorded in the notifyreceive preference
        // string.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("notifyreceive", "").contains("New tip"));
    }

    @Test
    public void otherLinkGoesToOthersChannel() {
        // A web link rather than one in the app's own scheme ends up on the Others channel instead
        // of BeautyTips.
        service.onMessageReceived(message("https%3A%2F%2Fcontent.example%2Fpage"));

        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Others", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("Others"));
    }

    @Test
    public void messageWithoutLinkPostsNothing() {
        service.onMessageReceived(message(null));

        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void optedOutUserGetsNoNotification() {
        // Setting "notification" to false is the user's opt-out. It is committed before the
        // message arrives, so the service sees it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("notification", false).commit();

        service.onMessageReceived(message("nailartrstream%3A%2F%2Fapp%2Farticle%2F42%2Fx"));

        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
