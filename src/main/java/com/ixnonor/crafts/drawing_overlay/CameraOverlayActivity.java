/*
 * Lays the image from the "bitmap_uri" content URI over a live camera preview, and the seek bar
 * sets the image's alpha. Surface callbacks, lifecycle methods and the permission result all go
 * through startPreview and stopPreview, which share the camera and previewHolder fields.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;

import learn.english.speaking.today.R;

/**
 * Camera tracing: the image from "bitmap_uri" lies half-transparent over the camera preview,
 * and the bar below sets how strongly it shows. The camera runs while its surface exists and the
 * screen is in front; without the CAMERA permission only the overlay shows.
 */
public class CameraOverlayActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Matched in onRequestPermissionsResult, which ignores results with any other request code.
     */
    private static final int CAMERA_REQUEST = 1;

    ImageView overlayImage;
    SurfaceHolder previewHolder;
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_overlay);

        overlayImage = findViewById(R.id.overlayImage);
        SeekBar opacitySeekBar = findViewById(R.id.opacitySeekBar);
        ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
        // Asked once at creation. After a grant, the preview starts from
        // onRequestPermissionsResult or from a later onResume.
        if (!cameraAllowed())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);

        // A missing extra makes Uri.parse throw, and an unreadable URI makes openInputStream
        // throw. Both end in the toast, with no overlay image.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("bitmap_uri")))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            overlayImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
        }

        // Starts the overlay at the bar's initial progress; progress 40 gives alpha 0.4.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST)
            return;
        // An interrupted request returns an empty grantResults, which is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startPreview();
        else
            Toast.makeText(this, "Camera tracing needs the camera permission", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so the camera is free while the screen is not in front;
        // onResume opens it again.
        stopPreview();
        super.onPause();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        previewHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared first, so a later startPreview cannot attach the camera to a surface that no
        // longer exists.
        previewHolder = null;
        stopPreview();
    }

    private boolean cameraAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the camera onto the preview surface once the surface exists and the camera is allowed. */
    private void startPreview() {
        // onResume and surfaceCreated may both call this method. The camera check stops a second
        // open, so the preview starts once, when both the surface and the permission are present,
        // in either order.
        if (camera != null || previewHolder == null || !cameraAllowed())
            return;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // If opening or setup throws, this releases any camera already opened and resets the
            // field, so the next call can try again.
            stopPreview();
        }
    }

    private void stopPreview() {
        if (camera == null)
            return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
