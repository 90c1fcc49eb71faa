package com.ixnonor.crafts.drawing_overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

import learn.english.speaking.today.R;

/**
 * Camera tracing: the image from "bitmap_uri" lies half-transparent over the camera preview area,
 * and the bar below sets how strongly it shows.
 */
public class CameraOverlayActivity extends AppCompatActivity {

    ImageView overlayImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_overlay);

        overlayImage = findViewById(R.id.overlayImage);
        SeekBar opacitySeekBar = findViewById(R.id.opacitySeekBar);

        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("bitmap_uri")))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            overlayImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
        }

        overlayImage.setAlpha(opacitySeekBar.getProgress() / 100f);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                overlayImage.setAlpha(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
