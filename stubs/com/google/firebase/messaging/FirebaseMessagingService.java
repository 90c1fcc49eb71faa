// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
// which no registry here serves. Not the real library: no push connection is made. The push
// server is the host's part: a run delivers a message by calling onMessageReceived on the
// app's service with a RemoteMessage built from a Bundle.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the app's messaging service.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage message) { }

    /** Called when the registration token changes. */
    public void onNewToken(String token) { }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
