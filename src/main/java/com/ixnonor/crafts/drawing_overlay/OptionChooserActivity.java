/*
 * Prepares one bitmap for tracing and hands it to one of two drawing screens. With the
 * "fromGallery" extra, it opens the system image picker and wires the remove-background and sketch
 * buttons for the picked image. Otherwise, it hides the main buttons layout and loads the
 * "imageLink" extra through Glide. The working image lives in finalBitmap, and each edit replaces
 * it and shows the result. Both drawing buttons write finalBitmap to a PNG in the cache directory,
 * turn it into a FileProvider content URI, and pass it as "bitmap_uri" with read permission
 * granted.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

import learn.english.speaking.today.R;

public final class OptionChooserActivity extends AppCompatActivity {

    /**
     * The current working image: set by the picker or the link load, replaced by each edit, and
     * read by both drawing buttons.
     */
    private Bitmap finalBitmap;
    private String imageLink = "";
    private LinearLayout mainButtonsLayout;
    private ImageView sampleImage;
    private ImageView checkImageView;
    private LinearLayout removeBgButton, sketchConvertButton;
    private LinearLayout arDrawingButton, canvasDrawingButton;
    private SharedPreferences sharedPreferences;
    /**
     * Once true, the sketch button ignores further taps, so the filters are never applied to an
     * already converted image.
     */
    private boolean sketchConverted = false;
    /**
     * Background removal starts only while this is false.
     */
    private boolean modelBusy = false;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches the started state.
     */
    private final ActivityResultLauncher<String> imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) {
            try {
                // Decodes the picked image at full resolution; a read failure lands in the
                // IOException handler below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                finalBitmap = bitmap;
                Glide.with(OptionChooserActivity.this)
                        .load(bitmap)
                        .fitCenter()
                        .into(sampleImage);

                // These handlers are attached only after a successful pick, so in link mode the
                // edit buttons get no handlers.
                removeBgButton.setOnClickListener(v -> {
                   if (!modelBusy) {
                       // Works on the current finalBitmap, which may already be the sketch
                       // version.
                       removeBackground(finalBitmap, result -> {
                           if (result != null) {
                               Glide.with(OptionChooserActivity.this)
                                       .load(result)
                                       .fitCenter()
                                       .into(sampleImage);

                               finalBitmap = result;
                               // After removal, both edit buttons are hidden, so the cut-out image
                               // cannot be edited again.
                               removeBgButton.setVisibility(View.GONE);
                               sketchConvertButton.setVisibility(View.GONE);
                           } else {
                               Toast.makeText(this, "Failed to download", Toast.LENGTH_SHORT).show();
                           }
                           return Unit.INSTANCE;
                       });
                   }
                });

                sketchConvertButton.setOnClickListener(v -> {
                    if (!sketchConverted) {
                        Bitmap sketchBitmap = convertToSketch(OptionChooserActivity.this, finalBitmap);
                        // Show the sketch immediately in ImageView
                        Glide.with(OptionChooserActivity.this)
                                .load(sketchBitmap)
                                .fitCenter()
                                .into(sampleImage);
                        finalBitmap = sketchBitmap; // update finalBitmap
                        sketchConverted = true;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
            }
        } else {
            // User canceled the picker
            Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
            // A cancelled pick leaves this screen, since there is no image to work on.
            onBackPressed();
        }
    });

    /**
     * Each getBitmapWithFilterApplied call applies the filter set just before it to the previous
     * output. The order is copy, then grayscale, then blur; each step feeds the next.
     */
    public Bitmap convertToSketch(Context context, Bitmap originalBitmap) {
        // Initialize processor with context
        GPUImage imageProcessor = new GPUImage(context);

        // Run the bitmap through three filters in sequence
        GPUImageFilter copyFilter = new GPUImageFilter();
        imageProcessor.setFilter(copyFilter);
        Bitmap readableBitmap = imageProcessor.getBitmapWithFilterApplied(originalBitmap);

        GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
        imageProcessor.setFilter(grayscaleFilter);
        Bitmap grayscaleBitmap = imageProcessor.getBitmapWithFilterApplied(readableBitmap);

        // The box blur uses its default radius and softens the grayscale image's edges.
        GPUImageBoxBlurFilter blurFilter = new GPUImageBoxBlurFilter();
        imageProcessor.setFilter(blurFilter);
        Bitmap blurredBitmap = imageProcessor.getBitmapWithFilterApplied(grayscaleBitmap);

        return blurredBitmap;
    }

    /**
     * Runs asynchronously and calls onResult exactly once, from either listener, with the
     * foreground bitmap or null. The dialog text depends on "modelDownloaded", which only a
     * successful run sets, so after a failure the next attempt again shows the download message.
     */
    public void removeBackground(Bitmap bitmap, Function1<? super Bitmap, Unit> onResult) {
        final ProgressDialog progressDialog;

        Log.d("modelCheck", "model download started");

        if (!sharedPreferences.getBoolean("modelDownloaded", false)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading model...");
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Removing Background...");
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Rotation 0 treats the bitmap as already upright.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);

        // Without this option the result carries no foreground bitmap, and getForegroundBitmap
        // below returns null.
        SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder()
                .enableForegroundBitmap()
                .build();

        // A new client is created for each call and closed in whichever listener runs.
        SubjectSegmenter segmenter = SubjectSegmentation.getClient(options);

        segmenter.process(inputImage).addOnSuccessListener((segmentationResult) -> {
            // The flag is set before the result is checked, because reaching success means the
            // model is available even if no foreground was found.
            sharedPreferences.edit().putBoolean("modelDownloaded", true).apply();
            progressDialog.dismiss();
            segmenter.close();

            Bitmap resultBitmap = segmentationResult.getForegroundBitmap();

            if (resultBitmap != null) {
                Log.d("modelCheck", "model download on success listener bitmap not null");
                onResult.invoke(resultBitmap); // ✅ return via callback
            } else {
                Log.d("modelCheck", "model download on success listener bitmap null");
                onResult.invoke(null); // ✅ handle null result
            }
        }).addOnFailureListener((Exception e) -> {
            Log.d("modelCheck", "model download on failure listener");
            progressDialog.dismiss();
            segmenter.close();
            e.printStackTrace();

            onResult.invoke(null); // ✅ return null on failure
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_option_chooser);

        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Find views
        mainButtonsLayout = findViewById(R.id.mainButtonsLayout);
        removeBgButton = findViewById(R.id.removeBgButton);
        sketchConvertButton = findViewById(R.id.sketchConvertButton);
        arDrawingButton = findViewById(R.id.arDrawingButton);
        canvasDrawingButton = findViewById(R.id.canvasDrawingButton);
        sampleImage = findViewById(R.id.sample_image);
        checkImageView = findViewById(R.id.checkImageView);

        // Gallery mode launches the picker right away; otherwise the image comes from the
        // "imageLink" extra.
        boolean fromGallery = getIntent().getBooleanExtra("fromGallery", false);
        if (fromGallery) {
            imagePicker.launch("image/*"); // allow only images
        } else {
            imageLink = String.valueOf(getIntent().getStringExtra("imageLink"));
            mainButtonsLayout.setVisibility(View.GONE);
            // Load into Glide as Bitmap
            if (imageLink.length()>0){
                Glide.with(this)
                        .asBitmap() // ← Set output as Bitmap
                        .load(imageLink)
                        .override(1024, 1024) // ← Resize if needed
                        .fitCenter()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                finalBitmap = resource; // ✅ Save bitmap
                                sampleImage.setImageBitmap(resource); // ✅ Show in UI
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {}

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // On failure finalBitmap stays null, so both drawing buttons keep
                                // ignoring taps.
                                super.onLoadFailed(errorDrawable);
                                Log.d("imageFailed", "image failed to load in glide");
                            }
                        });
            }
        }

        // finalBitmap stays null until an image loads; until then the buttons do nothing.
        arDrawingButton.setOnClickListener(v -> {
            if (finalBitmap == null) {
                return;
            }
            Uri bitmapUri = saveBitmapToCache(OptionChooserActivity.this,  finalBitmap);

            Intent intent = new Intent(this, CameraOverlayActivity.class);
            intent.putExtra("bitmap_uri", bitmapUri.toString());
            // Lets the receiving activity read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Important!
            startActivity(intent);

        });

        canvasDrawingButton.setOnClickListener(v -> {
            if (finalBitmap == null) {
                return;
            }
            Uri bitmapUri = saveBitmapToCache(OptionChooserActivity.this,  finalBitmap);

            Intent intent = new Intent(this, ScreenTracingActivity.class);
            intent.putExtra("bitmap_uri", bitmapUri.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Important!
            startActivity(intent);
        });

    }

    /**
     * Always writes the same file name, so each save overwrites the previous one. PNG is lossless,
     * so the quality value 100 has no effect. The authority string must match a FileProvider
     * declared with that authority, or getUriForFile throws.
     */
    public Uri saveBitmapToCache(Context context, Bitmap bitmap) {
        File cachePath = new File(context.getCacheDir(), "temp_bitmap.png");
        try (FileOutputStream stream = new FileOutputStream(cachePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            // Lets the IOException escape as an unchecked throw; the throw keyword only satisfies
            // the compiler, since rethrow never returns.
            throw rethrow(e);
        }

        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".my.package.name.provider",
                cachePath
        );
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown unchanged
        // and unwrapped.
        throw (T) thrown;
    }

}
