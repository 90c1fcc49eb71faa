/*
 * Hosts one navigation host fragment and routes every page into it. onCreate reads boolean extras
 * from the launching intent, builds a local asset player or search URL, and hands it to one of the
 * open methods. Each open method posts a short delayed navigation: the first one installs the nav2
 * graph with the wanted start destination, and later ones navigate within it. handleDeepLink takes
 * a link URL and title, rewrites two prefixes, and dispatches on substrings to sharing, short-link
 * creation, text-to-speech, premium, browser and in-app page actions. Results of asynchronous
 * work, such as a new short link or finished speech, go to the topmost fragment when it is a
 * CookbookWebViewFragment. The firstNavigation flag, the static videoOpenCount and the shortLink
 * string are state shared across these calls.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import id.AppSettings;
import id.DeepLinkPatterns;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import learn.english.speaking.today.R;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import org.json.JSONObject;

/**
 * Activity whose content is a single NavHostFragment (main_content_fragment2). Every page change
 * goes through the navigator field and the firstNavigation flag. The text-to-speech engine lives
 * from initTextToSpeech until onDestroy.
 */
public class SecondMainActivity extends AppCompatActivity {

  /**
   * Built in onCreate. When that throws, it falls back to an instance made without tracker or
   * analytics. openPlayerWebView and the search branch of onCreate use it to add URL or query
   * parameters.
   */
  public AppSettings analyticsHelper = null;
  /**
   * Static, so the count survives across instances of this activity within the process.
   * openVideoPage uses its parity to pick the navigation delay and to decide whether a premium
   * dialog may appear.
   */
  static int videoOpenCount = 0;

  // The first navigation installs the graph with its start destination; later ones navigate within it
  private boolean firstNavigation=true;

  /**
   * Looked up in onCreate after setContentView. If the lookup fails it stays null, and the delayed
   * navigation runnables then throw and only print the error.
   */
  public NavController navigator;

  /**
   * Returns the first entry of the configuration's locale list, or null when reading it throws.
   * applyLocale treats null as a reason to change nothing.
   */
  private Locale getPrimaryLocale(Configuration config) {
    try {
      return config.getLocales().get(0);
    }catch (Exception e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Branches are tested in order and the first substring match wins. A link that matches none of
   * them, or that does not contain deeplink.example at all, is opened with openExternalUrl. Every
   * failure, including the bare exceptions thrown when a link has no target part, ends in the
   * outer catch and is only printed, so a malformed link does nothing.
   */
  public void handleDeepLink(String url, String title, Context context){
    try {

      if(url.contains("http://cookbook.example/")){

        url = url.replace("http://cookbook.example/","deeplink.example");

      }

      if(url.contains("nailartrstream://app")){

        url = url.replace("nailartrstream://app","deeplink.example");

      }

      Log.d("shareitems", url + " -url "+ title);

      // The title becomes everything after the first catdisplayname=, URL-decoded, so any query
      // text that follows is part of it. If decoding throws, the title that was passed in is kept.
      if(url.contains("catdisplayname=")){

        try {

          title = URLDecoder.decode(url.split("catdisplayname=")[1]);

        }catch (Exception e) {
          e.printStackTrace();
        }
      }

      try {

        // Logged before dispatch, so every link is recorded whether or not its branch then
        // succeeds.
        AppSettings.logEvent("Deeplink",url, AppSettings.country,false);

      } catch (Exception e) {

        e.printStackTrace();

      }

      if (url.contains("deeplink.example")) {

        // Opens MainActivity's webview fragment with the second piece of the pattern split as the
        // referral URL. A #noparams marker anywhere in that URL turns the params flag off.
        if (url.contains("deeplink.example/referralurl/")){

          String[] parts = DeepLinkPatterns.referralPattern.split(url);

          if(parts!=null && parts.length>1) {

            String referurl = parts[1];
            Intent i = new Intent(context,MainActivity.class);
            i.putExtra("fragment","webview");

            Bundle args = new Bundle();
            args.putString("url",referurl);

            try{

              // The title put below, which is the link's own title or AppSettings.defaultTitle
              // when that is null or empty, overwrites this value in the same bundle.
              args.putString("title", context.getString(R.string.referFriendsTitle));

            }catch (Exception e){e.printStackTrace();}

            if(parts[1].contains("#noparams")){

              args.putBoolean("params",false);

            }else{

              args.putBoolean("params",true);

            }

            args.putBoolean("referal",true);

            args.putString("title",((title==null || title.isEmpty())? AppSettings.defaultTitle:title));
            i.putExtra("args",args);
            context.startActivity(i);

            return;
          }else {

            throw new Exception();

          }

        } else if (url.contains("deeplink.example/share/")) {

          String[] parts = DeepLinkPatterns.sharePattern.split(url);

          if (parts != null && parts.length > 1) {

            String[] splitted = parts[1].split("/");
            // Needs at least a network segment and one message segment. A link such as
            // share/whatsapp with nothing after the network does nothing.
            if (splitted != null && splitted.length > 1) {

              // The first path segment after "share/" names the network and the remainder is the
              // URL-encoded message. For example, "whatsapp/hello/world" shares "hello/world" to WhatsApp.
              shareToNetwork(context, splitted[0], URLDecoder.decode(parts[1].replace(splitted[0] + "/", ""), StandardCharsets.UTF_8.name()));
              return;
            }

          } else {

            throw new Exception();
          }
        }  else if (url.contains("deeplink.examplescreenshotshare")){

          try{
            // The last fragment in the nav host's child fragment manager is taken as the visible
            // page. Only a CookbookWebViewFragment is asked to share an image. An empty fragment
            // list makes get(-1) throw, which the catch prints.
            Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
            Fragment  currentFragment=((NavHostFragment) navHostFragment).getChildFragmentManager().getFragments().get(((NavHostFragment) navHostFragment).getChildFragmentManager().getFragments().size() - 1);
            if(currentFragment!=null && currentFragment instanceof CookbookWebViewFragment)
              ((CookbookWebViewFragment)currentFragment).shareImage();
          }catch (Exception e){
            e.printStackTrace();
          }

        } else if (url.contains("deeplink.examplegenerateshortlink")){

          try{

            // Everything after generateshortlink/ is URL-decoded into the long link. A short link
            // is then requested asynchronously under the prefix from R.string.prefixurl, or under
            // the fixed default when that lookup throws.
            String encodedLink = url.split("generateshortlink/")[1];

            String originalUrl = URLDecoder.decode( encodedLink, StandardCharsets.UTF_8.name());

            String prefixUrl = "https://shortlinks.example";

            try{
              prefixUrl = getString(R.string.prefixurl);
            }catch (Exception e){
              e.printStackTrace();
            }

            //Creating short link

            FirebaseDynamicLinks.getInstance().createDynamicLink()

                    .setLink(Uri.parse(originalUrl))

                    .setDomainUriPrefix(prefixUrl)

                    .setAndroidParameters(

                            new DynamicLink.AndroidParameters.Builder().build()).buildShortDynamicLink()

                    .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {

                      // Passing the activity to addOnCompleteListener scopes the listener to it,
                      // so the Tasks API drops the listener when the activity stops. On success
                      // the short link is stored in shortLink for a later newshare link, and the
                      // visible CookbookWebViewFragment is told about it. Failures are only
                      // logged.
                      @Override
                      public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        try{
                        if (task.isSuccessful()) {

                          if(task.getResult()!=null){

                            shortLink=task.getResult().getShortLink().toString();

                            try{
                              Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                              Fragment  currentFragment=((NavHostFragment) navHostFragment).getChildFragmentManager().getFragments().get(((NavHostFragment) navHostFragment).getChildFragmentManager().getFragments().size() - 1);
                              if(currentFragment!=null && currentFragment instanceof CookbookWebViewFragment)
                              ((CookbookWebViewFragment)currentFragment).notifyShortLinkCreated(task.getResult().getShortLink());
                            }catch (Exception e){
                              e.printStackTrace();
                            }

                          }

                        } else {

                          Log.d("fewafew","task error ");

                        }
                      }catch (Exception e){

                          e.printStackTrace();

                        }
                      }

                    });
          }catch (Exception e){

            e.printStackTrace();

          }
        }else if(url.contains("deeplink.examplestopspeak")){

          try{

            // Stops the current utterance only. When the engine is null, stopSpeaking just logs.
            stopSpeaking();
          }catch (Exception e){

            e.printStackTrace();
          }

        }else if(url.contains("deeplink.examplespeakwithcallback/")){

          try {

            // The text after the pattern is URL-decoded and spoken by speakText. When speech
            // starts, nothing more happens here; completion is reported later by the onDone
            // listener that initTextToSpeech installs.
            String[] parts = DeepLinkPatterns.speakWithCallbackPattern.split(url);

            if (parts != null && parts.length > 1) {

              String encodedText = parts[1];

              try {

                // A text that does not decode or is not spoken goes on to the handler below, which
                // tells the page that speech finished.
                if (speakText(URLDecoder.decode(encodedText)) != TextToSpeech.SUCCESS)
                  throw new Exception("not spoken");


              } catch (Exception e) {

                e.printStackTrace();
                throw e;
              }
            } else {
              throw new Exception();

            }

          } catch (Exception e) {
            Log.d("deeplink", "error is " +e.getMessage());
            try {

              Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
              Fragment currentFragment = ((NavHostFragment) navHostFragment).getChildFragmentManager().getFragments().get(((NavHostFragment) navHostFragment).getChildFragmentManager().getFragments().size() - 1);
              if (currentFragment != null && currentFragment instanceof CookbookWebViewFragment)
                ((CookbookWebViewFragment) currentFragment).notifySpeechComplete();

            } catch (Exception e1) {

              e1.printStackTrace();

            }

          }

        } else if (url.contains("deeplink.examplebuypremiumannual")){

          try {

            openPremiumPage(AppSettings.premiumSource);

          } catch (Exception e) {

            e.printStackTrace();
          }
        } else if (url.contains("deeplink.examplenewshare/")){

          DeepLinkPatterns.newSharePattern.split(url);

          // The share payload is the URL-decoded text after newshare/, parsed as a JSON object.
          // Only its text field is used.
          String shareJson = URLDecoder.decode(url.split("newshare/")[1], StandardCharsets.UTF_8.name());

          if(shareJson!=null){

            try {
              JSONObject share=new JSONObject(shareJson);

              String content ="";

              if(share.has("text")) {
                // Appends the latest short link from the generateshortlink callback. Until one
                // completes, shortLink is empty and only a newline is added. The empty network
                // name falls to the default case of shareToNetwork, which offers all apps.
                content = share.getString("text")+"\n"+shortLink;

                shareToNetwork(this,"",content);
              }
            }catch (Exception e){

              e.printStackTrace();
            }
          }else{
            throw new Exception();

          }
        } else if (url.contains("deeplink.example/category/")){

          // Needs at least two segments after the category prefix. For example, parts[1] of
          // desserts/1 splits into desserts and 1 and opens the video page, while desserts/ alone
          // gives one segment and does nothing. The decoded first segment serves as both code and
          // name.
          String[] parts = DeepLinkPatterns.categoryPattern.split(url);

          if(parts!=null && parts.length>1) {
            String[] categorySegments = parts[1].split("/");

            if(categorySegments!=null && categorySegments.length>1) {

              String category = URLDecoder.decode(categorySegments[0], StandardCharsets.UTF_8.name());
                openVideoPage(category, category, false, true);

            }

          }else {
            throw new Exception();
          }


        } else if (url.contains("deeplink.example/article/")){

          // As with categories, the first of at least two segments is the article code, passed
          // without decoding. With fromPush false, a non-premium user gets the 10 ms delay and
          // never the dialog.
          String[] parts = DeepLinkPatterns.articlePattern.split(url);

          if(parts!=null && parts.length>1) {
            String[] articleSegments = parts[1].split("/");

            if(articleSegments!=null && articleSegments.length>1) {

              String articleCode = articleSegments[0];

                openArticlePage(articleCode, false);

            }

          }else {
            throw new Exception();
          }

        } else if (url.contains("deeplink.example/articles")) {

          try {

            // An empty code opens the article page with an empty id.
            openArticlePage("", false);

          } catch (Exception e) {

            e.printStackTrace();
          }

        } else if ( url.contains("deeplink.example/buypremium") || url.contains("deeplink.example/premium")){

          try {

            openPremiumPage(AppSettings.premiumSource);

          } catch (Exception e) {

            e.printStackTrace();
          }
        } else if (url.contains("deeplink.example/openurl/")){

          // The target is the second piece of the split. A #noparams marker anywhere in it makes
          // params false, otherwise params is true, and a missing title falls back to
          // AppSettings.defaultTitle.
          String[] parts = DeepLinkPatterns.openUrlPattern.split(url);

          if(parts!=null && parts.length>1) {

            String webViewLink = parts[1];

            Bundle webViewArgs = new Bundle();

            webViewArgs.putString("url",webViewLink);

            boolean params=false;

            try {

              params = !parts[1].contains("#noparams");

            } catch (Exception e) {

              e.printStackTrace();
            }

            if(title==null || title.isEmpty())
              title=AppSettings.defaultTitle;

            webViewArgs.putString("title",title);

            // Passes the extracted target to the player along with the resolved title. The bundle
            // built above is not used for navigation.
            openVideoPlayer(webViewLink, title, params);

          }else {

            throw new Exception();

          }

        }  else if (url.contains("deeplink.example/openurl2/")){

          // Handled the same way as openurl and ends in openVideoPlayer with the same derived
          // title and params flag.
          String[] parts = DeepLinkPatterns.openUrl2Pattern.split(url);

          if(parts!=null && parts.length>1){

            String webViewLink = parts[1];

            Bundle webViewArgs = new Bundle();

            webViewArgs.putString("url",webViewLink);

            boolean params=false;

            try {

              params = !parts[1].contains("#noparams");

            } catch (Exception e) {

              e.printStackTrace();
            }

            if(title==null || title.isEmpty())
              title=AppSettings.defaultTitle;

            webViewArgs.putString("title",title);

            openVideoPlayer(webViewLink, title, params);

          }else {

            throw new Exception();

          }

        } else if (url.contains("deeplink.example/openurlexternally/")){

          // Hands the target to openExternalUrl. The number of pieces and the target are logged
          // first.
          String[] parts = DeepLinkPatterns.openUrlExternallyPattern.split(url);
          Log.d("efawf", parts.length+"");
          if(parts!=null && parts.length>1){
            Log.d("efawf", parts[1]+"");
            String webViewLink = parts[1];

            openExternalUrl(webViewLink,context);

          }else {

            throw new Exception();

          }

        }  else if (url.contains("deeplink.exampleopenurlexternally/")){

          String[] parts = DeepLinkPatterns.openUrlExternallyPattern.split(url);

          if(parts!=null && parts.length>1){

            String webViewLink = parts[1];

            openExternalUrl(webViewLink,context);

          }else {

            throw new Exception();

          }
        }  else if (url.contains("deeplink.example/review")) {

          Intent goToMarket;

          try {

            // Building the store intent and showing the toast come first, and a failure there ends
            // in the outer catch. If no store app can handle the intent, only startActivity
            // throws, and the method returns quietly.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
          } catch (Exception e) {

            throw new Exception();

          }

          try {

            context.startActivity(goToMarket);

          } catch (Exception e) {

            return;
          }
        }else if (url.contains("deeplink.example/feedback")){
          // Opens MainActivity's webview fragment in feedback mode with an empty URL and a fixed
          // title.
          Intent i=new Intent(context,MainActivity.class);
          i.putExtra("fragment","webview");
          Bundle args=new Bundle();
          args.putBoolean("feedback",true);
          args.putString("url","");
          args.putString("title","Feedback");
          i.putExtra("args",args);

          context.startActivity(i);

        }else if (url.contains("deeplink.example/goback")){
          // Works only when the passed context is an Activity. Otherwise the cast fails and the
          // rethrown exception is printed by the outer catch.
          try {
            ((Activity)context).onBackPressed();
          }catch (Exception e){
            throw  new Exception();
          }


        }else {

          openExternalUrl(url,context);


        }
      } else {

        openExternalUrl(url,context);

      }
    }catch (Exception e){

      e.printStackTrace();
    }
  }

  public static void openExternalUrl(String url,Context context){

    if(!url.contains("nailartrstream://app")) {

      try {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
          url = "http://" + url;

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(in);

      } catch (Exception e) {

        e.printStackTrace();
      }
    }

  }

  /**
   * Sends content as a plain-text ACTION_SEND. The package name share shows the system chooser,
   * and any other name targets that package directly. If that package is not installed, the
   * ActivityNotFoundException is caught and nothing opens.
   */
  public static void shareToApp(Context context, String packageName,String content) {


    Intent sendIntent;

    try {

      sendIntent = new Intent();

      sendIntent.setAction(Intent.ACTION_SEND);

      sendIntent.putExtra(Intent.EXTRA_TEXT, content);

      sendIntent.setType("text/plain");


      try {

        if(packageName.equals("share")){

          context.startActivity(Intent.createChooser(sendIntent, "Share Lune"));

        }else {

          sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          sendIntent.setPackage(packageName);

        context.startActivity(sendIntent);

        }

      } catch (ActivityNotFoundException e2) {

        e2.printStackTrace();
      }

    } catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * Builds a custom chooser from every activity that accepts plain-text ACTION_SEND, skipping
   * packages whose names contain riatech, translate or nfc. Each entry gets an explicit component
   * with the content attached.
   */
  public static void shareToAllApps(final Context context, final String content) {

    try {

      final PackageManager pm;

      List<LabeledIntent> intentList = new ArrayList<>();

      List<ResolveInfo> resInfo;

      Resources resources;

      resources = context.getResources();

      Intent queryIntent = new Intent(Intent.ACTION_SEND);

      queryIntent.setType("text/plain");

      pm = context.getPackageManager();

      resInfo = pm.queryIntentActivities(queryIntent, 0);

      for (int i = 0; i < resInfo.size(); i++) {
        // Extract the label, append it, and repackage it in a LabeledIntent
        ResolveInfo ri = resInfo.get(i);
        String packageName = ri.activityInfo.packageName;
        if (packageName.contains("riatech") || packageName.contains("translate") || packageName.contains("nfc")) {
          continue;

        } else {

          Intent intent = new Intent();
          intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

          String packageNameTopush = ri.activityInfo.packageName;

          intent.setAction(Intent.ACTION_SEND);

          // Packages matching facebook or twitter and the fallback branch get text/plain. Mail
          // packages get a subject line and the message/rfc822 type.
          if (packageNameTopush.contains("facebook") || packageNameTopush.contains("twitter")) {

              intent.setType("text/plain");

              intent.putExtra(Intent.EXTRA_TEXT, content);


          } else if (packageNameTopush.contains("android.apps.inbox") || packageNameTopush.contains("android.gm")) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
            intent.setType("message/rfc822");

          } else {
            try {
              intent.setType("text/plain");

            } catch (Exception e) {

              intent.setType("text/plain");
              e.printStackTrace();
            }

            intent.putExtra(Intent.EXTRA_TEXT, content);

          }
          // Bluetooth targets go to the front, the listed messaging apps go to index 1, and the
          // rest are appended at the end. The size check keeps add(1) from throwing on an empty
          // list. Example in resolve order mail, messaging, bluetooth: [mail], then [mail,
          // messaging], then [bluetooth, mail, messaging].
          if (packageName.contains("bluetooth")) {
            // Put it in the list with the high priority
            intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
          } else if ((intentList.size() > 0)&&((packageName.contains("messaging"))
                  || (packageName.contains("whatsapp"))
                  || (packageName.contains("android.talk"))
                  || (packageName.contains("com.facebook.orca"))
                  || (packageName.contains("telegram.messenger"))
                  || (packageName.contains("com.bsb.hike"))
                  || (packageName.contains("viber.voip"))
                  || (packageName.contains("com.tencent.mm"))
                  || (packageName.contains("line.android"))
                  || (packageName.contains(".android.talk"))
          )) {
            intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
          } else {
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
          }
        }
      }

      // convert intentList to array

      Intent chooser = Intent.createChooser(intentList.remove(0), resources.getString(R.string.share_with_friends));

      // The entry removed just above became the chooser's base intent, so in the example the
      // bluetooth target is the base and mail and messaging are the initial intents. If no
      // activity matched, remove(0) throws on the empty list and the catch prints it, so no
      // chooser appears.
      LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

      chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

      context.startActivity(chooser);

    } catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * Maps a network name, compared case-sensitively, to a fixed package name for shareToApp. The
   * name all, and any unknown or empty name, fall back to shareToAllApps. A Referral event naming
   * the network is logged after the share is started.
   */
  public static void shareToNetwork(Context context, String networkName, String message){

    Log.e("webview here ",networkName);

    try {

      switch (networkName){

        case "whatsapp":
          shareToApp(context,"com.whatsapp",message);
          break;
        case "facebook":
          shareToApp(context,"com.facebook.katana",message);
          break;
        case "instagram":
          shareToApp(context,"com.instagram.android",message);
          break;
        case "messenger":
          shareToApp(context,"com.facebook.orca",message);
          break;
        case "twitter":
          shareToApp(context,"com.twitter.android",message);
          break;
        case "line":
          shareToApp(context,"jp.naver.line.android",message);
          break;
        case "wechat":
          shareToApp(context,"com.tencent.mm",message);
          break;
        case "telegram":
          shareToApp(context,"org.telegram.messenger",message);
          break;
        case "viber":
          shareToApp(context,"com.viber.voip",message);
          break;
        case "imo":
          shareToApp(context,"com.imo.android.imoim",message);
          break;
        case "snapchat":
          shareToApp(context,"com.snapchat.android",message);
          break;
        case "hangout":
          shareToApp(context,"com.google.android.talk",message);
          break;
        case "skype":
          shareToApp(context,"com.skype.raider",message);
          break;
        case "BBM":
          shareToApp(context,"com.bbm",message);
          break;
        case "tumbler":
          shareToApp(context,"com.tumblr",message);
          break;
        case "kick":
          shareToApp(context,"kik.android",message);
          break;
        case "pinterest":
          shareToApp(context,"com.pinterest",message);
          break;
        case "vk":
          shareToApp(context,"com.vkontakte.android",message);
          break;
        case "flicker":
          shareToApp(context,"com.yahoo.mobile.client.android.flickr",message);
          break;
        case "plus":
          shareToApp(context,"com.google.android.apps.plus",message);
          break;
        case "gmail":
          shareToApp(context,"com.google.android.gm",message);
          break;
        case "all":
          shareToAllApps(context,message);
          break;
        default:
          shareToAllApps(context,message);
          break;
      }

      try {

        AppSettings.logEvent("Referral","User shared referal url", networkName,false);

      } catch (Exception e) {

        e.printStackTrace();

      }
    }catch (Exception e){
          e.printStackTrace();
    }

  }

  /**
   * Speaks only when the engine exists and the text is non-empty, replacing anything queued
   * (QUEUE_FLUSH) under the utterance id article_speak. Returns the engine's result, or
   * TextToSpeech.ERROR on every other path; handleDeepLink treats any value other than SUCCESS as
   * not spoken.
   */
  private int speakText(String text) {
    try {
      Log.e("tts callback text",text);
      if (textToSpeech != null && text!=null && !text.isEmpty()) {
        return textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
      }else{
        Log.e("tts", "tts is null");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return TextToSpeech.ERROR;
  }

  /**
   * Records the purchase origin under PremiumBuyFrom in the package-named preferences, then starts
   * OnBoardingMainActivity with the fromCardView extra.
   */
  void openPremiumPage(String premiumSource){
    try {

      SharedPreferences prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

      prefs.edit().putString("PremiumBuyFrom", "PremiumBuyFromArticleReader").apply();

      Intent premiumIntent = new Intent(this, OnBoardingMainActivity.class);

      premiumIntent.putExtra("fromCardView", "fromCardView");

      this.startActivity(premiumIntent);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Changes the configuration only when the current primary locale exists, differs from the target
   * and is English. For example, en-US with target fr sets the default locale to fr and updates
   * the resources, while a current de locale is left as it is.
   */
  public void applyLocale(Context context, Locale locale){

    try {

      Resources res = context.getResources();

      Configuration conf = res.getConfiguration();

      Locale currentLocale = getPrimaryLocale(conf);

      if (currentLocale !=null && !currentLocale.equals(locale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {//old locale check with new

        Locale.setDefault(locale);

        Configuration newConf = new Configuration(conf);

        newConf.setLocale(locale);

        res.updateConfiguration(newConf, res.getDisplayMetrics());

      }

    } catch (Exception e) {

      e.printStackTrace();

    }
  }

  /**
   * Null until initTextToSpeech builds it, and null again after onDestroy shuts it down. speakText
   * and stopSpeaking check for null before using it.
   */
  public TextToSpeech textToSpeech=null;
  /**
   * Creates the engine on the application context. The speech language and the progress listener
   * are set only inside onInit, once it reports success.
   */
  public void initTextToSpeech() {

    try {

      textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

        @Override
        public void onInit(int status) {
          if (status == TextToSpeech.SUCCESS) {

            int result=0;

            try {

              SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
              // A saved language of en keeps the device's default locale. Any other code is
              // lowercased and used as the speech locale.
              String locale = sharedPreferences.getString("languageset", "en");

              if(locale.equals("en")){

                result = textToSpeech.setLanguage(Locale.getDefault());

              }else {

                result = textToSpeech.setLanguage(new Locale(locale.toLowerCase()));

              }
            }catch (Exception e){
              e.printStackTrace();
            }


            try{

              Log.e("TTS", (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) ?
                      "This Language is not supported" : "Initilization Success!");

              textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                  // Runs when an utterance finishes and tells the visible CookbookWebViewFragment
                  // that speech is complete. This is the success counterpart of the
                  // speakwithcallback error path.
                  try {

                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

                    Fragment currentFragment = navHostFragment.getChildFragmentManager().getFragments().get(navHostFragment.getChildFragmentManager().getFragments().size() - 1);

                    if (currentFragment != null && currentFragment instanceof CookbookWebViewFragment) {

                      ((CookbookWebViewFragment) currentFragment).notifySpeechComplete();

                    }

                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                }

                @Override
                public void onError(String s) {
                }
              });

            }catch (Exception e){e.printStackTrace();}

          } else Log.e("TTS", "Initilization Failed!");
        }
      });

    } catch (Exception e) {
      try {
        e.printStackTrace();
      }catch (Exception e1){e1.printStackTrace();}
    }
  }

  /**
   * Stops the current utterance but keeps the engine for reuse. Shutdown happens only in
   * onDestroy.
   */
  public void stopSpeaking(){

    try {

      if (textToSpeech != null) {
        textToSpeech.stop();
      }else{
        Log.e("ttsval", "tts is null");
      }

    } catch (Exception e) {

      e.printStackTrace();

    }
  }


  /**
   * Latest short link set by the generateshortlink callback. It starts empty and is appended to
   * newshare messages.
   */
  String shortLink = "";

  /**
   * Appends analyticsHelper's URL parameters, a dark-mode flag when night mode is on, and a fixed
   * suffix, then posts the navigation 30 ms later. For example, url?x with night mode on becomes
   * url?x plus the parameters plus &android&dark&rstream&videos&backstack=true. The logged event
   * sees that full URL because url itself is reassigned.
   */
  public void openPlayerWebView(String url, boolean showAd){

    try {

      // The no-argument Handler binds to the calling thread's looper, so this method must run on a
      // thread with a looper, such as the main thread.
      Handler handler = new Handler();

      url = url + analyticsHelper.getUrlParams(SecondMainActivity.this);

      try {
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
          url+="&android&dark";
        }
      } catch (Exception e) {

        e.printStackTrace();
      }

      url+="&rstream&videos&backstack=true";

      Log.d("finalurl", "url : "+url);

      final String finalUrl = url;

      handler.postDelayed(new Runnable() {
        public void run() {

          try {

            Bundle mBundle = new Bundle();
            mBundle.putString("url", finalUrl);

            if(firstNavigation){

              // The bundle goes both to the host fragment's arguments and to setGraph as the start
              // destination's arguments. The flag is cleared only after setGraph returns, so a
              // failed attempt tries to install the graph again on the next call.
              NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

              NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

              navHostFragment.setArguments(mBundle);

              graph.setStartDestination(R.id.webviewSecondMainactivityFragment);

              navigator.setGraph(graph,mBundle);

              firstNavigation=false;

            }  else {

              navigator.navigate(R.id.webviewSecondMainactivityFragment, mBundle);

            }

          } catch (Exception e) {
            e.printStackTrace();
          }

        }

      }, 30);

    }catch (Exception e){
      e.printStackTrace();
    }
    try {

      AppSettings.logEvent("Player page opened", url, "category page", false);

    } catch (Exception e) {

      e.printStackTrace();
    }

  }

  /**
   * Same delayed navigation as openPlayerWebView but without analytics parameters. It carries the
   * title and the params flag to the webview destination; deep links pass false when the target
   * had #noparams.
   */
  public void openVideoPlayer(String url, String title, boolean params){

    Log.d("afewfawaw", "openFragmentVideoPlayer");

    try {

      Handler handler = new Handler();

      try {

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {

          url+="&android&dark";

        }

      } catch (Exception e) {

        e.printStackTrace();
      }


      url+="&rstream&videos&backstack=true";

      Log.d("afewfawaw", "url: "+url);

      final String finalUrl = url;

      handler.postDelayed(new Runnable() {
        public void run() {

          try {

            Bundle mBundle = new Bundle();
            mBundle.putString("url", finalUrl);
            mBundle.putString("title",title);
            mBundle.putBoolean("params",params);

            if(firstNavigation){

              NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

              NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

              navHostFragment.setArguments(mBundle);

              graph.setStartDestination(R.id.webviewSecondMainactivityFragment);

              navigator.setGraph(graph,mBundle);

              firstNavigation=false;

            }  else {

              navigator.navigate(R.id.webviewSecondMainactivityFragment, mBundle);

            }

          } catch (Exception e) {
            e.printStackTrace();
          }

        }

      }, 30);

    }catch (Exception e){
      e.printStackTrace();
    }
    try {

      AppSettings.logEvent("Player page opened", url, "category page", false);

    } catch (Exception e) {

      e.printStackTrace();
    }

  }

  /**
   * The delay defaults to 30 ms. For a non-premium user, a non-push open shortens it to 10 ms,
   * while a push open has a one-in-three chance (nextInt(3) returning 1) of showing the premium
   * dialog when MainActivity.interstitialPending is set. Premium users keep 30 ms and see no
   * dialog here.
   */
  public void openArticlePage(String articleCode, boolean fromPush){

    int delay = 30;

    try {

      if(!AppSettings.premium) {

        if(!fromPush){

          delay=10;

        }else {
          try {

            Random rand = new Random();

            int n = rand.nextInt(3);

            if (n == 1) {
              if(MainActivity.interstitialPending) {
                showPremiumDialog();
              }
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }catch (Exception e){
      e.printStackTrace();
    }

    try {

      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {

          try {

            Bundle mBundle = new Bundle();
            // The article code goes under the id key. On the first navigation the graph starts at
            // articleSlidingFragment rather than at the webview.
            mBundle.putString("id", articleCode);

            if(firstNavigation){

              NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

              NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

              navHostFragment.setArguments(mBundle);

              graph.setStartDestination(R.id.articleSlidingFragment);

              navigator.setGraph(graph,mBundle);

              firstNavigation=false;

            }  else {

              navigator.navigate(R.id.articleSlidingFragment, mBundle);

            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, delay);
    }catch (Exception e){
      e.printStackTrace();
    }

    try {

      // Logged right after posting, before the delayed navigation has run.
      AppSettings.logEvent("Article page opened", articleCode, "category page", false);

    } catch (Exception e) {

      e.printStackTrace();
    }

  }


  /**
   * The static count alternates the behaviour. With count 0 the delay is 10 ms and the count
   * becomes 1; the next call uses 50 ms with a one-in-three chance of the premium dialog. Premium
   * status is not read here, because showPremiumDialog checks it itself.
   */
  public void openVideoPage(String categoryCode, String categoryName, boolean specialtag,boolean fromPush){

    int delay = 50;

    try{

      Log.e("secondmain","openFragmentVideos");

      if(videoOpenCount%2==0) {
        delay=10;
        Log.e("secondmain","showinginter");
      }else {
        try {
          Random rand = new Random();

          int n = rand.nextInt(3);
          if (n == 1) {
            if (MainActivity.interstitialPending) {
              showPremiumDialog();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      videoOpenCount++;

    }catch (Exception e){

      e.printStackTrace();

    }

    try {

      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {

          try {

            Bundle mBundle = new Bundle();

            mBundle.putString("code",categoryCode);
            mBundle.putString("name",categoryName);
            // sliding is stored as the string true, while tag is stored as a boolean.
            mBundle.putString("sliding","true");
            mBundle.putBoolean("tag", specialtag);


            if(firstNavigation){

              NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

              NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

              navHostFragment.setArguments(mBundle);

              graph.setStartDestination(R.id.videoSlidingFragment);

              navigator.setGraph(graph,mBundle);

              firstNavigation=false;

            }  else {

              navigator.navigate(R.id.videoSlidingFragment, mBundle);

            }


              try {

                // Logged inside the runnable, so the event is recorded only when the navigation
                // step did not throw.
                AppSettings.logEvent("Video page opened", categoryCode, "category page", false);

              } catch (Exception e) {

                e.printStackTrace();
              }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, delay);
    }catch (Exception e){
      e.printStackTrace();
    }

  }
  /**
   * Like openVideoPlayer but without title or params. The bundle marks the page with fromSearch
   * true for the webview destination.
   */
  public void openSearchPage(String url, boolean showInterstitial){

    try {

      Handler handler = new Handler();

      try {
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
          url+="&android&dark";
        }
      } catch (Exception e) {

        e.printStackTrace();
      }

      url+="&rstream&videos&backstack=true";

      final String finalUrl = url;

      handler.postDelayed(new Runnable() {
        public void run() {

          try {

            Bundle mBundle = new Bundle();
            mBundle.putString("url", finalUrl);
            mBundle.putBoolean("fromSearch",true);

            if(firstNavigation){

              NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);

              NavGraph graph = navHostFragment.getNavController().getNavInflater().inflate(R.navigation.nav2);

              navHostFragment.setArguments(mBundle);

              graph.setStartDestination(R.id.webviewSecondMainactivityFragment);

              navigator.setGraph(graph,mBundle);

              firstNavigation=false;

            }  else {

              navigator.navigate(R.id.webviewSecondMainactivityFragment, mBundle);

            }

          } catch (Exception e) {
            e.printStackTrace();
          }

        }

      }, 30);

    }catch (Exception e){
      e.printStackTrace();
    }
    try {

      AppSettings.logEvent("Player page opened", url, "category page", false);

    } catch (Exception e) {

      e.printStackTrace();
    }

  }

  /**
   * Loads the font from assets on every call; nothing is cached.
   */
  public Typeface getRegularTypeface(Context context){
    return Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    try {
      Log.e("changed","config changed");
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The theme and locale are applied before super.onCreate and setContentView, so the inflated
    // layout picks them up. The premium theme depends only on the premiumapp preference.
    try{

      SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      boolean premiumapp = sharedPreferences.getBoolean("premiumapp", false);
      if (premiumapp) {

        setTheme(R.style.Base_Theme_JuneDesignPremium);

      }

    }catch (Exception e){
      e.printStackTrace();
    }

    try {

      SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      String locale = sharedPreferences.getString("languageset", "en");
      Locale savedLocale=new Locale(locale);
      // English is the default and skips the change. applyLocale itself also acts only when the
      // current locale is English.
      if(!locale.equals("en"))
      applyLocale(this,savedLocale);

    }catch (Exception e){

      e.printStackTrace();
    }

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_secondmain_fragmented);

    try {

      if(analyticsHelper ==null)
        analyticsHelper = new AppSettings(this, ((AnalyticsApplication)getApplication()).getTracker(), FirebaseAnalytics.getInstance(this));

    } catch (Exception e) {

      e.printStackTrace();

      try {

        analyticsHelper = new AppSettings(this, null, null);

      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    try {

      // Works only after setContentView has put the nav host with this id into the layout.
      navigator = Navigation.findNavController(this,R.id.main_content_fragment2);

    } catch (Exception e) {

      e.printStackTrace();

    }

    try {

      Bundle payload = new Bundle();
      SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      String locale = sharedPreferences.getString("languageset", "en");
      payload.putString("language",locale);
      // Records each opening of this activity with the saved language code.
      FirebaseAnalytics.getInstance(this).logEvent("secondMainActivityOpened", payload);

    }catch (Exception e){

      e.printStackTrace();
    }

    try {

      // Intent flags are tested in order and the first true one wins. The video and article flags
      // go to their own destinations. The player flags only build url and then share the
      // openVideoPlayer call at the end, with an empty title and params true.
      if(getIntent().getBooleanExtra("videofragment",false)){

          openVideoPage(getIntent().getStringExtra("code"),getIntent().getStringExtra("name"),getIntent().getBooleanExtra("tag",true),true);

      }else if(getIntent().getBooleanExtra("articlefragment",false)){

        openArticlePage(getIntent().getStringExtra("id"),getIntent().getBooleanExtra("push",false));

      } else {

        String url = "";
        String title = "";

        if(getIntent().getBooleanExtra("playerfragment", false)) {

          SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

          // The stored category URL is inserted exactly as read, while code, title and channel are
          // URL-encoded. If any of those extras is missing, encode throws, and the catch logs the
          // message and opens nothing.
          String categoryUrl = sharedPreferences.getString("randomCategory","");

          String code=getIntent().getStringExtra("code");

          String videoTitle=getIntent().getStringExtra("title");

          String channel=getIntent().getStringExtra("channel");

          url = "file:///android_asset/player/playUnified.html?lurl="
                  + categoryUrl + "&ycode=" + URLEncoder.encode(code, "UTF-8")
                  + "&ytitle=" + URLEncoder.encode(videoTitle, "UTF-8") + "&ypub=" + URLEncoder.encode(channel,"UTF-8");

        }else if(getIntent().getBooleanExtra("playerAerobicfragment", false)) {

          String categoryUrl = getIntent().getStringExtra("category");
          url = "file:///android_asset/player/playUnified.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8") + "&aerobicdanceforlearn";


        }else if(getIntent().getBooleanExtra("playerBabyLedfragment", false)) {

          String categoryUrl = getIntent().getStringExtra("category");
          url = "file:///android_asset/player/playUnified.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8") + "&babyLedRecipeVideo";


        }else if(getIntent().getBooleanExtra("playercategoryfragment", false)) {

          String categoryUrl = getIntent().getStringExtra("category");
          url = "file:///android_asset/player/playUnified.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8");



        }  else if(getIntent().getBooleanExtra("playerShortsfragment", false)) {

          String categoryUrl = getIntent().getStringExtra("category");
          url = "file:///android_asset/reel/playVertical.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8");

        } else if(getIntent().getBooleanExtra("playerShortsFavfragment", false)) {

          String categoryUrl = getIntent().getStringExtra("category");
          String code=getIntent().getStringExtra("code");
          url = "file:///android_asset/reel/playVertical.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8")+ "&ycode=" + URLEncoder.encode(code, "UTF-8");

        }else if(getIntent().getBooleanExtra("playerLearningfragment", false)) {

          SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

          String categoryUrl = sharedPreferences.getString("currentPlanName","");
          String code=getIntent().getStringExtra("code");
          String videoTitle=getIntent().getStringExtra("title");
          // The position defaults to 0 when the extra is absent.
          int pos=getIntent().getIntExtra("videoPos",0);

          url = "file:///android_asset/player/playUnified.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8")+ "&ycode=" + URLEncoder.encode(code, "UTF-8")
          + "&ytitle=" + URLEncoder.encode(videoTitle, "UTF-8") + "&ypos=" + pos
          + "&learnSeries&autoPlay&fromLessonModule";

        } else if (getIntent().getBooleanExtra("playerYogafragment", false)) {
          String categoryUrl = getIntent().getStringExtra("category");
          url = "file:///android_asset/player/playLoop.html?lurl="
                  + URLEncoder.encode(categoryUrl, "UTF-8")+"&workoutSeries&learnSeries&autoPlay&noCalories";

        } else if (getIntent().getBooleanExtra("readerfragment", false)) {

          url =  getIntent().getStringExtra("articlereader") ;

          // Reader and babyLed pages go through openPlayerWebView, which adds analytics
          // parameters, and return before the shared openVideoPlayer call.
          openPlayerWebView(url,true);

          return;

        } else if(getIntent().getBooleanExtra("babyLedDetails", false)){

          url = "file:///android_asset/babyled/babyLedDetails.html?";

          openPlayerWebView(url,true);

          return;

        }else if(getIntent().getBooleanExtra("searchFragment", false)){

          // The search page gets analyticsHelper's query parameters. The bot articles branch
          // passes its URL unchanged to openSearchPage.
          url = "file:///android_asset/player/searchUniversal.html"+
                  analyticsHelper.getQueryParams(SecondMainActivity.this);

          openSearchPage(url,true);

          return;

        }else if(getIntent().getBooleanExtra("botArticles", false)){

          url = getIntent().getStringExtra("botArticleUrl");

          openSearchPage(url,true);

          return;

        }else {

        // With no recognised flag, no navigation is started.
        return;

      }

        openVideoPlayer(url, title, true);

      }

    } catch (Exception e) {
      Log.d("afewfawaw", "openFragmentVideoPlayer error: "+e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Applies only to non-premium users. The dialog is built and the shown events are logged before
   * the final check, which displays it only when AppSettings.price is set, non-empty and not 0.
   */
  public void showPremiumDialog(){

    Log.e("secondmain","showing premium options");

    if (!AppSettings.premium) {

      try {

        Bundle payload = new Bundle();

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String locale = sharedPreferences.getString("languageset", "en");
        payload.putString("language",locale);
        FirebaseAnalytics.getInstance(this).logEvent("premiumDialogSecondMainActivity", payload);

      }catch (Exception e){

        e.printStackTrace();
      }

      try {

        try {

          AppSettings.logEvent("premium_iap", "premium dialog shown", " Country- " + AppSettings.country, true);

        } catch (Exception e) {

          e.printStackTrace();
        }

        final Dialog dialog = new Dialog(this);

        dialog.setCancelable(true);

        try {
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
          e.printStackTrace();
        }

        dialog.setContentView(R.layout.flash_dialog_premium);

        CardView premiumCardView1 = dialog.findViewById(R.id.premiumcardview);
        CardView premiumCardImage = dialog.findViewById(R.id.premiumcardImage);
        CardView cardView = dialog.findViewById(R.id.maincardview);

        TextView textFlash1 = dialog.findViewById(R.id.textFlash);

        textFlash1.setTypeface(getRegularTypeface(this));

        TextView textFlash2 = dialog.findViewById(R.id.textFlash2);

        textFlash2.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf"));

        textFlash2.setText(getResources().getString(R.string.and_all_other_premium_features));

        TextView textView = dialog.findViewById(R.id.textView);

        textView.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf"));

        TextView topchiptext = dialog.findViewById(R.id.topchiptext);

        topchiptext.setTypeface(getRegularTypeface(this));


        TextView textPrice = dialog.findViewById(R.id.textPrice);
        textPrice.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Black_2.ttf"));


        TextView textPriceOFF = dialog.findViewById(R.id.textPriceOFF);
        textPriceOFF.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf"));
        textPriceOFF.setPaintFlags(textPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView textPriceOFFpercentage = dialog.findViewById(R.id.textPriceOFFpercentage);
        textPriceOFFpercentage.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf"));

        String s = null;
        try {
          s = AppSettings.price;
          // The .00 is dropped only when no ,00 appears, so 4.00 with a currency sign becomes 4
          // with that sign.
          if(s.contains(".00")&&!s.contains(",00")){
            s = s.replace(".00","");
          }
        }catch (Exception e){
          e.printStackTrace();
        }

        textPrice.setText(s);

        // The crossed-out price assumes a fixed 50 percent discount. For example, priceMicros
        // 4990000 gives 4.99, and 4.99 / (1 - 0.5) = 9.98. Its currency text is the price string
        // with dots and digits removed, so a sign in front of 4.99 yields that sign in front of
        // 9.98.
        float originalPrice = (float) Float.parseFloat(AppSettings.priceMicros) / 1000000;

        float discount = (float) Float.parseFloat("50");

        float mrp = (float) originalPrice / ((float) (1 - (discount / 100)));

        // For any positive price mrp is twice the price and so always larger. The percentage label
        // is hidden only for a zero or negative price.
        if(mrp>originalPrice) {

          textPriceOFFpercentage.setText(String.format("%.0f", discount) + "% OFF");

          s = AppSettings.price.replace(".", "").replaceAll("\\d", "") + String.format("%.2f", mrp);

          if(s.contains(".00")&&!s.contains(",00")){
            s = s.replace(".00","");
          }

          textPriceOFF.setText(s);

        }else{
          textPriceOFFpercentage.setVisibility(View.GONE);
        }

        // The premium card and the main card both log the same purchase event, open the premium
        // page and then dismiss the dialog.
        premiumCardView1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            try {
              AppSettings.logEvent("premium_iap", "buy premium from dialog", " Country- " + AppSettings.country, false);
            } catch (Exception e) {
              e.printStackTrace();
            }

            try {

              Random rand = new Random();
              int n = rand.nextInt(3);

              openPremiumPage(AppSettings.premiumSource);

              try{

                dialog.dismiss();

              }catch (Exception e){

                e.printStackTrace();

              }

            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });

        cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            try {
              AppSettings.logEvent("premium_iap", "buy premium from dialog", " Country- " + AppSettings.country, false);
            } catch (Exception e) {
              e.printStackTrace();
            }

            try {

              Random rand = new Random();
              int n = rand.nextInt(3);

              openPremiumPage(AppSettings.premiumSource);

              try{

                dialog.dismiss();

              }catch (Exception e){

                e.printStackTrace();

              }

            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });

        if(AppSettings.price!=null && !AppSettings.price.isEmpty() && !AppSettings.price.equals("0"))
          dialog.show();

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Stops and shuts down the engine and clears the field before super.onDestroy, releasing the
   * speech service held through the application context.
   */
  @Override
  protected void onDestroy() {  //Handling TTS

    try{

      if(textToSpeech!=null) {
        textToSpeech.stop();
        textToSpeech.shutdown();
        textToSpeech=null;
      }

    }catch (Exception e){
      e.printStackTrace();
    }

    super.onDestroy();
  }



}
