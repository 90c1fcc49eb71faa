/*
 * Receives Firebase Cloud Messaging messages and turns qualifying ones into system notifications
 * that open SplashScreen. onMessageReceived saves the raw data to preferences and, if the message
 * has a "link" and notifications are allowed, calls showNotification. That method reads title,
 * body, link, id, displaytitle and image from the payload, with each read guarded so a missing key
 * keeps its default. It then posts either a plain notification or, after Glide has fetched the
 * image asynchronously, a big-picture one. Finally it logs a "notificationShown" analytics event.
 * For image messages this event is logged before the picture arrives.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import learn.english.speaking.today.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Written by the Glide callback; it lives on the service instance, so it holds the most recent
     * image across messages.
     */
    Bitmap notificationImage = null;
    /**
     * Every parsing step has its own try, so a missing or malformed key only leaves that value at
     * its default ("" text, id 0, displayTitle false, channel "Others").
     */
    private void showNotification(RemoteMessage remoteMessage) {

        try {
            Map<String, String> data = remoteMessage.getData();

            try {
                Log.e("datanotify",  data + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String title = "";
            String text = "";
            // When the message has a notification payload, only its title is used and text stays
            // empty; otherwise title and body come from the data map. A missing key throws on
            // toString and leaves "".
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                try {
                    title = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    text = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String link = "";
            try {
                    link = data.get("link").toString();
                    // Undoes URL escaping, so "a%2Fb" becomes "a/b" before the link is matched and
                    // passed to SplashScreen.
                    link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int notifyID = 0;
            try {
                // A missing or non-numeric "id" leaves notifyID at 0, which the next step
                // replaces.
                if(data.containsKey("id"))
                    notifyID = Integer.parseInt(data.get("id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Any id of 0 or below gets a time-based id, so posting never uses 0.
                if (notifyID <= 0) {

                    notifyID = generateNotificationId();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Boolean displayTitle = false;
            try {
                    if (data.get("displaytitle") != null) {
                        // Only the exact string "1" turns the title on in the large layout; "true"
                        // or "yes" leave it off.
                        displayTitle = data.get("displaytitle").toString().equals("1");
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String channelName = "Others";
            try {
                // Links containing "article" go to the "BeautyTips" channel and all others to
                // "Others". Both IDs are the channels AnalyticsApplication creates.
                if(link.contains("article")) {
                    channelName = "BeautyTips";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RemoteViews mRemoteViewLarge;
            // Java requires locals used inside the anonymous Glide target to be effectively final,
            // so these are kept in one-element arrays that the callback can still overwrite.
            RemoteViews[] mRemoteViewSmall = new RemoteViews[1];
            PendingIntent pendingIntent;
            Uri defaultSoundUri;

            NotificationCompat.Builder[] builder = new NotificationCompat.Builder[1];
            try {

                mRemoteViewLarge = new RemoteViews(getPackageName(), R.layout.notification_large);
                if(displayTitle) {
                    mRemoteViewLarge.setTextViewText(R.id.notification_message, title);
                    mRemoteViewLarge.setViewVisibility(R.id.notification_message, View.VISIBLE);
                }

                mRemoteViewSmall[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                mRemoteViewSmall[0].setTextViewText(R.id.content_title, title);
                if (!text.equals("")) {
                    mRemoteViewSmall[0].setTextViewText(R.id.content_text, text);
                }
                // SplashScreen receives the decoded link and the id used to post, so it can act on
                // the link and refer back to this notification.
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("link", link);
                intent.putExtra("notifyID", notifyID);


                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Masking the time with 0xfffffff keeps the low 28 bits, giving a non-negative
                // request code that usually differs per message, so one notification's
                // PendingIntent does not replace another's extras. FLAG_IMMUTABLE is required when
                // targeting Android 12 and later.
                pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } catch (Exception e) {
                e.printStackTrace();
                // If the views, intent or sound cannot be prepared, nothing is posted and the
                // analytics event further down is skipped as well.
                return;
            }

            // Unchanging copies for use inside the image loading callback
            final String finalTitle = title;
            final String finalText = text;
            final String finalChannelName = channelName;
            final int finalNotifyID = notifyID;
            try
            {

                // With no "image" key, a plain notification with the launcher icon as large icon
                // is posted right away under notifyID.
                if (data.get("image") == null) {
                    Log.d("datanotify", "5");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher1);


                        builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelName)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setLargeIcon(icon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, builder[0].build());
                } else {

                    String imageurl = data.get("image").toString();
                    // Drops the query string: "pic.jpg?w=200" becomes "pic.jpg".
                    if(imageurl.contains("?"))
                    {
                        String[] arr = imageurl.split("\\?");
                        if(arr.length > 0 && arr[0] != null)
                            imageurl = arr[0];
                    }

                    Log.e("datanotify", imageurl + " ");
                    // A value that was only a query, such as "?x=1", splits into "" and "x=1",
                    // leaving an empty URL, so the plain notification is posted instead.
                    if (imageurl == null || imageurl.equals("")) {
                        Log.d("datanotify", "4");
                        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher1);

                        builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelName)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setLargeIcon(icon)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID, builder[0].build());
                    } else {
                        // The load runs asynchronously with the application context, so
                        // showNotification returns before any of these callbacks posts the
                        // notification.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imageurl)
                                .into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) { }

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            Log.e("datanotify", "onResourceReady ");
                                            notificationImage = resource;

                                            try {

                                                Log.e("datanotify", "after loading ");
                                                if (notificationImage != null) {
                                                    mRemoteViewLarge.setImageViewBitmap(R.id.notification_img, notificationImage);
                                                } else {
                                                    mRemoteViewLarge.setViewVisibility(R.id.notification_img, View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                notificationImage.copy(notificationImage.getConfig(), true);
                                                if (notificationImage != null) {
                                                    mRemoteViewSmall[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                    mRemoteViewSmall[0].setTextViewText(R.id.content_title, finalTitle);
                                                    if (!finalText.equals("")) {
                                                        mRemoteViewSmall[0].setTextViewText(R.id.content_text, finalText);
                                                        mRemoteViewSmall[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                    }
                                                } else {
                                                    Log.d("datanotify", "getCircleBitmap is null");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Only reached with a null resource; it posts the
                                            // plain notification and returns so that no
                                            // big-picture notification is also posted.
                                            if (notificationImage == null) {
                                                Log.d("datanotify", "3");
                                                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.ic_launcher1);

                                                builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelName)
                                                        .setSmallIcon(R.drawable.notifications_icon)
                                                        .setContentTitle(finalTitle)
                                                        .setContentText(finalText)
                                                        .setLargeIcon(icon)
                                                        .setAutoCancel(true)
                                                        .setSound(defaultSoundUri)
                                                        .setContentIntent(pendingIntent);

                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.notify(finalNotifyID, builder[0].build());

                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        try {
                                            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.ic_launcher1);

                                            // The picture is passed as resource, the object Glide
                                            // delivered, and is shown when the notification is
                                            // expanded.
                                            builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelName)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalText)
                                                    .setLargeIcon(icon)
                                                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(finalNotifyID, builder[0].build());
                                        } catch (Exception e){

                                            try {
                                                Log.d("datanotify", "2: " + e.getMessage());
                                                // Second attempt without setLargeIcon, in case
                                                // decoding the launcher bitmap was what failed.
                                                builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelName)
                                                        .setSmallIcon(R.drawable.notifications_icon)
                                                        .setContentTitle(finalTitle)
                                                        .setContentText(finalText)
                                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                        .setAutoCancel(true)
                                                        .setSound(defaultSoundUri)
                                                        .setContentIntent(pendingIntent);

                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.notify(finalNotifyID, builder[0].build());
                                            }
                                            catch (Exception e1){
                                                e1.printStackTrace();
                                            }
                                        }


                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try {
                                            Log.d("datanotify", "on load failed normal notifiation");
                                            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.ic_launcher1);

                                            builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelName)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalText)
                                                    .setLargeIcon(icon)
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(finalNotifyID, builder[0].build());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });
                    }
                }

            }
            catch(Exception exception){

                // Any error while choosing or starting a path falls back to a plain notification
                // using the non-final locals, which still hold the parsed values.
                try {

                    Log.d("datanotify", "6");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher1);

                    builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelName)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setLargeIcon(icon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, builder[0].build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    exception.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }




            try {
                Bundle param = new Bundle();
                // The event carries the user's "languageset" preference, or "en" if none is saved.
                param.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));


                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                firebaseAnalytics.logEvent("notificationShown", param);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");
            // Exceptions are caught so that a failing token handler cannot end the service
            // callback.
            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) { }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            boolean notificationsEnabled = false;
            try {
                // Defaults to enabled, and a failure to read the preference is also treated as
                // enabled.
                notificationsEnabled = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("notification", true);
            } catch (Exception e) {
                notificationsEnabled = true;
                e.printStackTrace();
            }
            try {
                // The raw data map is saved under "notifyreceive" for every message, before any
                // filtering, so it also records messages that are not shown.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only messages carrying a "link" are shown, and only when the preference allows it
            // and POST_NOTIFICATIONS (API 33 on) has been granted.
            if (data.containsKey("link")) {
                if (notificationsEnabled && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(MyFirebaseMessagingService.this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) {

                    if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("notification", true)) {
                        showNotification(remoteMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the id from day of month, hour, minute and second. Example: the 14th at 09:05:33
     * gives "14090533", which is 14090533; the largest value, 31235959, fits in an int. The same
     * value comes back a month later, and two messages in the same second get the same id, so the
     * later one replaces the earlier. It returns 0 if formatting or parsing fails.
     */
    public int generateNotificationId() {
        int notificationId = 0;
        try {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
            notificationId = Integer.parseInt(dateFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationId;
    }

}
