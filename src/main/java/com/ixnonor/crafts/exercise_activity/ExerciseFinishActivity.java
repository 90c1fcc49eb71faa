/*
 * Shows the end-of-session screen for an exercise pack. onCreate records the finished day for the
 * pack named in the launching intent into a JSON list kept in shared preferences. It then reads
 * that list back to tick off the days of the current seven-day week and to label the week number.
 * It also fills in time and calorie totals from preferences, plays confetti, an applause clip and
 * a delayed day-end clip, and prepares text-to-speech. The Share button captures the finish layout
 * as a PNG in the external cache and offers it through a chooser, while the Done button returns to
 * the main screen; onStop and onDestroy stop and free the players and speech engine that onCreate
 * created.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import learn.english.speaking.today.R;
import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity {

    KonfettiView confettiView;
    TextToSpeech tts;
    MediaPlayer mediaPlayer;
    MediaPlayer applausePlayer;
    /**
     * Created when the activity object is constructed on the main thread, so its posts run there.
     * The delayed day-end clip uses it, and onDestroy clears every pending post on it.
     */
    final Handler handler = new Handler();
    /**
     * Opened in onCreate with the package name as its file name. It holds the finishedData list,
     * dateClicked, metValueSum and totalWorkoutTime, which this screen reads or writes.
     */
    SharedPreferences prefs;
    /**
     * Renders a view, as it currently looks, into a new bitmap of the view's width and height. The
     * view must already be laid out, because a width or height of 0 makes createBitmap throw. The
     * background is painted first, or white if there is none, so the picture has no transparent
     * areas; the view's own drawing then goes on top.
     */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    RelativeLayout finishLayout;

    /**
     * Matched against the device language in the TTS setup. The position found picks the locale at
     * the same index in locales, so both arrays must keep the same length and order.
     */
    String[] languageCodes={"fr","de","es","it","pt","id","tr","th","ru","ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US,Locale.ITALIAN,Locale.US,Locale.US,Locale.US,Locale.US,Locale.UK,Locale.JAPANESE};
    /**
     * Replaced in onCreate by the pack_name extra, which is null when the intent lacks it.
     */
    String packName="";
    CardView shareCardView;
    CardView doneCardView;
    public void shareImage(){
        try{
            // Both buttons are hidden before the capture so they do not appear in the shared
            // picture.
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);
        } catch (Exception e) { e.printStackTrace(); }
        try {

            Bitmap bitmap = captureView(finishLayout);
            // Every share writes to the same file name, so a later share overwrites the earlier
            // picture.
            File path = new File(getExternalCacheDir(), "my_images/");
            path.mkdirs();
            File targetFile = new File(path, "Image_123.png");
            FileOutputStream fOut = new FileOutputStream(targetFile);
            try {
                if (bitmap != null) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }
                fOut.flush();
                targetFile.setReadable(true, false);
                Log.d("shareimage","bitmap set");
            } catch (Exception e) {
                Log.d("shareimage","bitmap error "+e.getMessage());
                e.printStackTrace();
                // An image that was not written is not shared.
                throw e;
            } finally {
                fOut.close();
            }


            try {
                // Builds the take_a_look_at text, a space, the app name, a space and link_start.
                // The package name is appended directly after link_start, with no space between
                // them.
                String shareText = getResources().getString(R.string.take_a_look_at)+" "+getResources().getString(R.string.app_name);
                shareText = shareText + " " + getResources().getString(R.string.link_start);
                shareText = shareText + getPackageName();

                // getUriForFile needs a FileProvider registered under this authority whose paths
                // include this cache folder. Otherwise it throws IllegalArgumentException, which
                // only the outer catch handles, so nothing is shared.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName()+".my.package.name.provider", targetFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,shareText);
                // Lets the app chosen from the chooser read the content URI passed in
                // EXTRA_STREAM.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both try blocks whatever happened, so the buttons come back even when capture
        // or sharing failed. startActivity does not wait for the chooser, so they reappear at
        // once.
        try {
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        } catch (Exception e) { e.printStackTrace(); }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // setStatusBarColor only takes effect with translucency cleared and bar-background
            // drawing enabled. The light-status-bar flag then draws the status icons dark.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_exercise_finish);
        prefs=getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);

        packName=getIntent().getStringExtra("pack_name");
        TextView textViewPack=findViewById(R.id.textViewPack);
        if (packName!=null){
            textViewPack.setText(packName);
        }


        // finishedData holds a JSON array of objects with finishCatName and finishDay. The loop
        // finds the first entry for this pack and removes it when its day is below dateClicked; a
        // new entry with dateClicked is then appended. For example, [{A,3}] with dateClicked 4
        // becomes [{A,4}], while [{A,5}] with dateClicked 4 keeps its entry and also gains {A,4}.
        try {
            String finishedJson=prefs.getString("finishedData","");
            JSONObject finishedObject=new JSONObject();
            JSONArray finishedArray;
            if (!finishedJson.equals("")){
                finishedArray=new JSONArray(finishedJson);
            } else {
                finishedArray=new JSONArray();
            }

            for (int i=0;i<finishedArray.length();i++){
                if (finishedArray.getJSONObject(i).has("finishCatName")){
                    // Only this pack's own entry matches. If packName is null, equals throws, and
                    // the outer catch skips recording entirely.
                    if (packName.equals(finishedArray.getJSONObject(i).getString("finishCatName"))){
                        int finishedDay=finishedArray.getJSONObject(i).getInt("finishDay");
                        // The default here is 555, but the recorded value below defaults to 0. So
                        // without a stored dateClicked, the old entry is removed and a day of 0 is
                        // recorded.
                        int dateClicked=prefs.getInt("dateClicked",555);
                        if (finishedDay<dateClicked){
                            // The loop breaks right after removing, so the index shift caused by
                            // the removal never matters.
                            finishedArray.remove(i);
                        }
                        break;
                    }
                }
            }



            finishedObject.put("finishCatName",packName);
            finishedObject.put("finishDay",prefs.getInt("dateClicked",0));
            // Putting at index length() appends the new entry to the end of the array.
            finishedArray.put(finishedArray.length(),finishedObject);
            prefs.edit().putString("finishedData",finishedArray.toString()).apply();
        }catch (Exception e){
            Log.d("finishedData","error: "+e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa","total met value: "+prefs.getFloat("metValueSum",0)+" , total workout time: "+prefs.getLong("totalWorkoutTime",0));


        // Rounded to the nearest whole number, so a sum of 12.6 shows as 13.
        int metValue=Math.round(prefs.getFloat("metValueSum",0));
        TextView caloriesBurned=findViewById(R.id.caloriesBurned);
        TextView minTotal=findViewById(R.id.minTotal);
        TextView totalWorkoutTimeTextView=findViewById(R.id.totalWorkoutTime);
        finishLayout=findViewById(R.id.finishLayout);
        doneCardView=findViewById(R.id.doneCardView);
        shareCardView=findViewById(R.id.shareCardView);

        LinearLayout totalCalorieLayout=findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout=findViewById(R.id.totalTimeLayout);
        // In any language other than English, the calorie and time totals are hidden, although
        // their texts are still filled in below.
        if (!Locale.getDefault().getLanguage().equals("en")){
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification",true);
                // CLEAR_TOP finishes every activity above an existing MainActivity in the task,
                // this one included. SINGLE_TOP hands the intent to that instance instead of
                // creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image goes to the app's external cache, which needs WRITE_EXTERNAL_STORAGE
                // only before Android 4.4. Request code 12 is not handled in this class, so there,
                // after permission is granted, the user has to tap Share again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && (ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareImage();
                }
            }
        });
        try {
            // totalWorkoutTime is read as seconds. Under 60 it is shown as is with a Sec label.
            // From 60 on, only whole minutes are shown, so 135 shows 2 with a Min label.
            if (prefs.getLong("totalWorkoutTime",0)<60){
                totalWorkoutTimeTextView.setText(prefs.getLong("totalWorkoutTime",0)+"");
                minTotal.setText("Sec "+getResources().getString(R.string.total));
            } else {
                long totalTimeSeconds=prefs.getLong("totalWorkoutTime",0);
                long minute=totalTimeSeconds/60;
                long seconds=totalTimeSeconds%60;
                totalWorkoutTimeTextView.setText(minute+"");
                minTotal.setText("Min "+getResources().getString(R.string.total));
            }
            caloriesBurned.setText(metValue+"");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        confettiView = findViewById(R.id.viewKonfetti);

        // onInit runs later, once the engine is bound, so the language is chosen there. The
        // language is set before status is checked.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // For example, a device set to de finds index 1 and gets Locale.GERMAN. A language
                // outside the list, English included, gets Locale.UK.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    int languageIndex = Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage());
                    tts.setLanguage(locales[languageIndex]);
                } else {
                    tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {

                    // The listener is registered only after a successful init, and its three
                    // callbacks do nothing.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                }
            }
        });
        try {
            TextView dayOne_text=findViewById(R.id.dayOneText);
            TextView dayTwo_text=findViewById(R.id.dayTwoText);
            TextView dayThree_text=findViewById(R.id.dayThreeText);
            TextView dayFour_text=findViewById(R.id.dayFourText);
            TextView dayFive_text=findViewById(R.id.dayFiveText);
            TextView daySix_text=findViewById(R.id.daySixText);
            TextView daySeven_text=findViewById(R.id.daySevenText);

            ImageView dayOne_tick=findViewById(R.id.dayOneTick);
            ImageView dayTwo_tick=findViewById(R.id.dayTwoTick);
            ImageView dayThree_tick=findViewById(R.id.dayThreeTick);
            ImageView dayFour_tick=findViewById(R.id.dayFourTick);
            ImageView dayFive_tick=findViewById(R.id.dayFiveTick);
            ImageView daySix_tick=findViewById(R.id.daySixTick);
            ImageView daySeven_tick=findViewById(R.id.daySevenTick);


            // Read again after the recording step above, so the list includes the entry just
            // added.
            String finishedJson=prefs.getString("finishedData","");

            if (!finishedJson.equals("")){
                JSONArray finishedArray=new JSONArray(prefs.getString("finishedData",""));
                int lastFinishedDay=1;
                // Finds the highest finishDay recorded for this pack, starting from 1. The test
                // finishDay+1 > lastFinishedDay also accepts a value equal to the current one,
                // which changes nothing. Entries are matched with equals, as when recording.
                for (int i=0;i<finishedArray.length();i++){
                    // getString throws JSONException when an entry lacks finishCatName, and the
                    // catch below then skips both the ticks and the week label. With a null
                    // packName no entry matches, so lastFinishedDay stays 1.
                    if (finishedArray.getJSONObject(i).getString("finishCatName").equals(packName)){
                        if (finishedArray.getJSONObject(i).getInt("finishDay")+1>lastFinishedDay){
                            lastFinishedDay=finishedArray.getJSONObject(i).getInt("finishDay");
                        }
                    }
                }

                // lastFinishedDay % 7 sets how many days of the row, counted from day one, get a
                // tick. Day 9 gives 2, so days one and two are ticked. A multiple of 7, such as
                // 14, gives 0, which ticks all seven. Each case hides a day's text and shows its
                // tick image.
                switch (lastFinishedDay%7){
                    case 1: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        dayTwo_text.setVisibility(View.GONE);
                        dayTwo_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        dayTwo_text.setVisibility(View.GONE);
                        dayTwo_tick.setVisibility(View.VISIBLE);
                        dayThree_text.setVisibility(View.GONE);
                        dayThree_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        dayTwo_text.setVisibility(View.GONE);
                        dayTwo_tick.setVisibility(View.VISIBLE);
                        dayThree_text.setVisibility(View.GONE);
                        dayThree_tick.setVisibility(View.VISIBLE);
                        dayFour_text.setVisibility(View.GONE);
                        dayFour_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        dayTwo_text.setVisibility(View.GONE);
                        dayTwo_tick.setVisibility(View.VISIBLE);
                        dayThree_text.setVisibility(View.GONE);
                        dayThree_tick.setVisibility(View.VISIBLE);
                        dayFour_text.setVisibility(View.GONE);
                        dayFour_tick.setVisibility(View.VISIBLE);
                        dayFive_text.setVisibility(View.GONE);
                        dayFive_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 6: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        dayTwo_text.setVisibility(View.GONE);
                        dayTwo_tick.setVisibility(View.VISIBLE);
                        dayThree_text.setVisibility(View.GONE);
                        dayThree_tick.setVisibility(View.VISIBLE);
                        dayFour_text.setVisibility(View.GONE);
                        dayFour_tick.setVisibility(View.VISIBLE);
                        dayFive_text.setVisibility(View.GONE);
                        dayFive_tick.setVisibility(View.VISIBLE);
                        daySix_text.setVisibility(View.GONE);
                        daySix_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 0: {
                        dayOne_text.setVisibility(View.GONE);
                        dayOne_tick.setVisibility(View.VISIBLE);
                        dayTwo_text.setVisibility(View.GONE);
                        dayTwo_tick.setVisibility(View.VISIBLE);
                        dayThree_text.setVisibility(View.GONE);
                        dayThree_tick.setVisibility(View.VISIBLE);
                        dayFour_text.setVisibility(View.GONE);
                        dayFour_tick.setVisibility(View.VISIBLE);
                        dayFive_text.setVisibility(View.GONE);
                        dayFive_tick.setVisibility(View.VISIBLE);
                        daySix_text.setVisibility(View.GONE);
                        daySix_tick.setVisibility(View.VISIBLE);
                        daySeven_text.setVisibility(View.GONE);
                        daySeven_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                if (packName!=null){
                    // The week number is computed as (lastFinishedDay-1)/7 + 1, so days 1 to 7
                    // give week 1, the week the row shows, and day 8 gives week 2.
                    int week=(lastFinishedDay-1)/7+1;
                    textViewPack.setText(packName+" week "+week);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The confetti uses three colours taken from the app's colour resources.
        final List<Integer> colors = Arrays.asList(
                ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two),
                ContextCompat.getColor(this, R.color.pop_up_color_three)
        );

        // Emits 50 particles per second for 5 seconds, about 250 in all.
        EmitterConfig explosion = new Emitter(5L, TimeUnit.SECONDS).perSecond(50);
        // Angle 270 with spread 90 aims the burst upward within a 90-degree cone. position(0.0,
        // 0.0, 1.0, 0.0) spreads the source, in relative coordinates, across the full width of the
        // view's top edge. Each particle lives 2000 ms.
        Party party = new PartyFactory(explosion)
                .colors(colors)
                .angle(270)
                .spread(90)
                .setSpeedBetween(1.0F, 5.0F)
                .timeToLive(2_000L)
                .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                .sizes(new Size(12, 5f, 0.2F))
                .position(0.0, 0.0, 1.0, 0.0).build();
        confettiView.start(party);

        // The applause starts right away. A randomly chosen day-end clip starts 6.3 seconds
        // later. onStop stops only the day-end clip; onDestroy releases both.
        applausePlayer=MediaPlayer.create(this,R.raw.applause);
        // MediaPlayer.create returns null when a clip cannot be prepared, which is why each player
        // is checked before use.
        if (applausePlayer!=null){
            applausePlayer.start();
        }
        Random random=new Random();
        // nextInt(3) yields 0, 1 or 2, so the switch always assigns one of the three clips.
        int clipIndex=random.nextInt(3);
        switch (clipIndex){
            case 0:mediaPlayer=MediaPlayer.create(this,R.raw.day_end1); break;
            case 1:mediaPlayer=MediaPlayer.create(this,R.raw.day_end2); break;
            case 2:mediaPlayer=MediaPlayer.create(this,R.raw.day_end3); break;
        }

        // The clip starts only if it was created and the screen is started, so not after onStop
        // has stopped it; onDestroy removes this callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer!=null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                    mediaPlayer.start();
                }
            }
        }, 6300);
    }
    @Override
    protected void onDestroy() {
        // Removes every pending post, because the token is null, so the delayed clip start cannot
        // run on a player that is released below.
        handler.removeCallbacksAndMessages(null);
        try {
            if (mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (applausePlayer!=null){
                applausePlayer.release();
            }
            // Frees the speech engine connection created in onCreate. Any exception in this block
            // is caught so that super.onDestroy still runs.
            tts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Wrapped in try so that super.onStop, which Android requires, always runs.
        try {
            if (mediaPlayer!=null){
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
