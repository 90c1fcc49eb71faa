/*
 * Exercises the tracing-image flow. DrawingImageListActivity loads categories from the local
 * content server and caches them under tracingImagesJson, stamped with lastFetchDate (yyyy-MM-dd).
 * An image tap opens OptionChooserActivity with the image link, and the chooser hands the image on
 * as a FileProvider content URI to CameraOverlayActivity or ScreenTracingActivity. setUp starts
 * the server, binds the app's preferences and clears FileProvider's static root cache. waitFor
 * pumps the main looper until asynchronous HTTP and image loading land. Native graphics mode makes
 * bitmaps hold real pixels, so the PNG written in sheetsSetTheBrush and the downloaded images
 * decode.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ja.burhanrashid52.photoeditor.DrawingView;
import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    private Context context;
    private SharedPreferences prefs;

    @AfterClass
    public static void stopServer() throws Exception {
        ContentServerProcess.stop();
    }

    @Before
    public void setUp() throws Exception {
        ContentServerProcess.start();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // FileProvider keeps its roots in a static map, but each test gets a new data dir.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null); without clearing,
        // FileProvider would resolve paths against an earlier test's data dir.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (the app's HTTP and Glide work off it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 s. Unlike a silent poll, it throws on timeout, and it idles before
        // every check so the condition sees work that was posted meanwhile.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static String today() {
        // Same form as the stale stamp "2000-01-01" used below; the tests expect the app to stamp
        // today in this form.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Laying out the outer list at 480x800 also lays out the first category row and its nested
     * imagesRecyclerView, so that row's first image view exists to be read or clicked.
     */
    private static View firstImage(RecyclerView categories) {
        categories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 480, 800);
        RecyclerView images = categories.getChildAt(0).findViewById(R.id.imagesRecyclerView);
        return images.getChildAt(0);
    }

    @Test
    public void listsServedCategoriesAndAnImageTapOpensTheChooser() throws Exception {
        DrawingImageListActivity activity = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.categoryRecyclerView);

        // The adapter is set only once categories are available, so a null or empty adapter means
        // still loading.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);

        // What the app cached is taken as the served list to compare the screen against.
        JSONArray served = new JSONArray(prefs.getString("tracingImagesJson", ""));
        assertEquals(today(), prefs.getString("lastFetchDate", ""));
        assertEquals(served.length(), categories.getAdapter().getItemCount());
        View firstImage = firstImage(categories);
        assertEquals(served.getJSONObject(0).getString("name"),
                ((TextView) categories.getChildAt(0).findViewById(R.id.categoryName)).getText().toString());

        firstImage.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionChooserActivity.class.getName(), next.getComponent().getClassName());
        // The chooser receives the first image URL of the first category as imageLink.
        assertEquals(served.getJSONObject(0).getJSONArray("images").getString(0), next.getStringExtra("imageLink"));
    }

    @Test
    public void showsCacheFirstAndRefreshesItOncePerDay() throws Exception {
        String cached = "[{\"category\":\"old\",\"name\":\"Cached flowers\",\"images\":[\"https://content.example/images/draw-cat.png\"]}]";
        // commit() writes synchronously, so the stale cache and date are in place before the
        // activity reads them.
        prefs.edit().putString("tracingImagesJson", cached).putString("lastFetchDate", "2000-01-01").commit();

        DrawingImageListActivity activity = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.categoryRecyclerView);
        // The cached single category is drawn at once, before any response.
        assertEquals(1, categories.getAdapter().getItemCount());

        // The background refresh is done once lastFetchDate becomes today.
        waitFor(() -> today().equals(prefs.getString("lastFetchDate", "")));
        assertNotEquals(cached, prefs.getString("tracingImagesJson", ""));
        // The fresh list is kept for the next launch; this one keeps showing the cache.
        firstImage(categories);
        assertEquals("Cached flowers",
                ((TextView) categories.getChildAt(0).findViewById(R.id.categoryName)).getText().toString());
    }

    @Test
    public void screensOpenedDuringTheFirstDownloadEachShowTheList() throws Exception {
        // As after a rotation during the first download: whichever response comes first fills
        // the cache before the other screen's response arrives.
        DrawingImageListActivity first = Robolectric.buildActivity(DrawingImageListActivity.class).create().get();
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        DrawingImageListActivity second = Robolectric.buildActivity(DrawingImageListActivity.class).create().get();
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        assertNotSame(firstDialog, secondDialog);
        RecyclerView firstList = first.findViewById(R.id.categoryRecyclerView);
        RecyclerView secondList = second.findViewById(R.id.categoryRecyclerView);

        // Both lists get an adapter, although only one response can fill the empty cache first.
        waitFor(() -> firstList.getAdapter() != null && secondList.getAdapter() != null);
        int served = new JSONArray(prefs.getString("tracingImagesJson", "")).length();
        assertEquals(served, firstList.getAdapter().getItemCount());
        assertEquals(served, secondList.getAdapter().getItemCount());
        // Both loading dialogs must be dismissed, not only the latest one.
        assertFalse(firstDialog.isShowing());
        assertFalse(secondDialog.isShowing());
    }

    @Test
    public void drawingButtonsDoNothingWithoutAnImage() {
        Intent intent = new Intent(context, OptionChooserActivity.class);
        // This link never yields a loaded image, so both drawing buttons must start nothing.
        intent.putExtra("imageLink", "https://content.example/images/missing.png");
        OptionChooserActivity chooser = Robolectric.buildActivity(OptionChooserActivity.class, intent).setup().get();

        chooser.findViewById(R.id.arDrawingButton).performClick();
        chooser.findViewById(R.id.canvasDrawingButton).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void drawingButtonsPassTheImageAsFileProviderUri() throws Exception {
        DrawingImageListActivity list = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        RecyclerView categories = list.findViewById(R.id.categoryRecyclerView);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        firstImage(categories).performClick();
        Intent chooserIntent = shadowOf(list).getNextStartedActivity();

        OptionChooserActivity chooser = Robolectric.buildActivity(OptionChooserActivity.class, chooserIntent).setup().get();
        ImageView sample = chooser.findViewById(R.id.sample_image);
        // The chooser downloads the image into sample_image; the buttons below act on that bitmap.
        waitFor(() -> sample.getDrawable() != null);
        assertEquals(View.GONE, chooser.findViewById(R.id.mainButtonsLayout).getVisibility());

        chooser.findViewById(R.id.arDrawingButton).performClick();
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        chooser.findViewById(R.id.canvasDrawingButton).performClick();
        Intent screen = shadowOf(chooser).getNextStartedActivity();

        assertEquals(CameraOverlayActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(ScreenTracingActivity.class.getName(), screen.getComponent().getClassName());
        // The provider authority is the package name plus ".my.package.name.provider".
        String uri = "content://" + context.getPackageName() + ".my.package.name.provider/";
        assertTrue(camera.getStringExtra("bitmap_uri").startsWith(uri));
        // The read grant lets the receiving activity open the content URI.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Registers a back-facing camera 0 and grants CAMERA, so the overlay can open and preview
        // it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraOverlayActivity overlay = Robolectric.buildActivity(CameraOverlayActivity.class, camera).setup().get();
        // The window system creates the preview's surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) overlay.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        // Every registered callback is told the surface exists, after which the preview must run
        // on this holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertTrue(shadowOf(overlay.camera).isPreviewing());
        assertSame(holder, shadowOf(overlay.camera).getPreviewDisplay());
        ImageView overlayImage = overlay.findViewById(R.id.overlayImage);
        assertNotNull(overlayImage.getDrawable());
        // Opacity starts at 0.5; seek progress 80 gives alpha 0.8, so alpha is progress/100.
        assertEquals(0.5f, overlayImage.getAlpha(), 0.01f);
        ((SeekBar) overlay.findViewById(R.id.opacitySeekBar)).setProgress(80);
        assertEquals(0.8f, overlayImage.getAlpha(), 0.01f);

        // With the permission denied, the activity requests it, and the test feeds back a DENIED
        // result by hand.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraOverlayActivity refused = Robolectric.buildActivity(CameraOverlayActivity.class, camera).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera tracing needs the camera permission", ShadowToast.getTextOfLatestToast());
        // The overlay image still loads without the camera.
        assertNotNull(((ImageView) refused.findViewById(R.id.overlayImage)).getDrawable());

        ScreenTracingActivity tracing = Robolectric.buildActivity(ScreenTracingActivity.class, screen).setup().get();
        // The screen tracer loads the passed bitmap into the photo editor's source view.
        assertNotNull(tracing.photoEditorView.getSource().getDrawable());
    }

    @Test
    public void sheetsSetTheBrush() throws Exception {
        // A 20x20 PNG in the cache dir, passed as a file URI, supplies the bitmap without the
        // chooser's download.
        File file = new File(context.getCacheDir(), "temp_bitmap.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ScreenTracingActivity.class);
        intent.putExtra("bitmap_uri", Uri.fromFile(file).toString());
        ScreenTracingActivity activity = Robolectric.buildActivity(ScreenTracingActivity.class, intent).setup().get();

        // Each button shows a sheet fragment under a tag ("shapes", "properties"); idling commits
        // the transaction so findFragmentByTag finds it.
        activity.findViewById(R.id.shapesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shapes = activity.getSupportFragmentManager().findFragmentByTag("shapes");
        ((SeekBar) shapes.requireView().findViewById(R.id.shapeSize)).setProgress(40);
        assertEquals(40f, activity.photoEditor.getBrushSize(), 0.01f);
        RecyclerView colors = shapes.requireView().findViewById(R.id.shapeColors);
        // Laying out the color list at 480x60 creates the swatch views; the third (index 2) is
        // tapped.
        colors.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 480, 60);
        View swatch = colors.getChildAt(2);
        swatch.performClick();
        int picked = ((ColorDrawable) swatch.findViewById(R.id.color_picker_view).getBackground()).getColor();
        assertEquals(picked, activity.photoEditor.getBrushColor());
        // The picked swatch is not black, so the match above cannot come from a black brush.
        assertNotEquals(Color.BLACK, picked);

        activity.findViewById(R.id.propertiesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment properties = activity.getSupportFragmentManager().findFragmentByTag("properties");
        // Back at the bar's end, the brush is opaque again.
        SeekBar opacity = properties.requireView().findViewById(R.id.sbOpacity);
        // The seek bar notifies only on a change, so moving to 60 first makes the move to max a
        // real change.
        opacity.setProgress(60);
        opacity.setProgress(opacity.getMax());
        DrawingView drawingView = null;
        ViewGroup editor = activity.photoEditorView;
        // The DrawingView is found by scanning photoEditorView's direct children.
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof DrawingView) drawingView = (DrawingView) editor.getChildAt(i);
        }
        // 255 is full opacity.
        assertEquals(Integer.valueOf(255), drawingView.getCurrentShapeBuilder().getShapeOpacity());
    }
}
