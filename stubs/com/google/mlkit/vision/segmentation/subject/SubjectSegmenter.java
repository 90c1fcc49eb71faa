// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmenter (ML Kit subject
// segmentation, whose model Play services downloads; no registry here serves it). Not the real
// library and no learned model: a small working replacement. The background is taken to be the
// region connected to the image border whose colour is close to one of the four corner colours;
// it is found by a flood fill from the border and made transparent. Everything else is the
// foreground, kept as it is.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

/**
 * Separates the subject of an image from its background.
 */
public class SubjectSegmenter {

    /** Largest per-channel difference (0-255) at which a pixel still counts as a corner colour. */
    private static final int TOLERANCE = 40;

    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    /** Segments the image; the returned task has completed (it fails if the image cannot be read). */
    public Task<SubjectSegmentationResult> process(InputImage image) {
        try {
            if (!options.foregroundBitmap) {
                return Tasks.forResult(new SubjectSegmentationResult(null));
            }
            return Tasks.forResult(new SubjectSegmentationResult(foreground(upright(image))));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Frees the segmenter; this stand-in holds no model, so there is nothing to free. */
    public void close() {
    }

    private static Bitmap upright(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(image.getRotationDegrees());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap foreground(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] corners = {pixels[0], pixels[w - 1], pixels[(h - 1) * w], pixels[h * w - 1]};

        // Flood fill (breadth first) from every border pixel close to a corner colour.
        boolean[] background = new boolean[w * h];
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        for (int x = 0; x < w; x++) {
            tail = seed(x, pixels, corners, background, queue, tail);
            tail = seed((h - 1) * w + x, pixels, corners, background, queue, tail);
        }
        for (int y = 0; y < h; y++) {
            tail = seed(y * w, pixels, corners, background, queue, tail);
            tail = seed(y * w + w - 1, pixels, corners, background, queue, tail);
        }
        while (head < tail) {
            int p = queue[head++];
            int x = p % w;
            int y = p / w;
            if (x > 0) tail = seed(p - 1, pixels, corners, background, queue, tail);
            if (x < w - 1) tail = seed(p + 1, pixels, corners, background, queue, tail);
            if (y > 0) tail = seed(p - w, pixels, corners, background, queue, tail);
            if (y < h - 1) tail = seed(p + w, pixels, corners, background, queue, tail);
        }

        for (int i = 0; i < pixels.length; i++) {
            if (background[i]) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Marks pixel p as background and queues it, if it is new and close to a corner colour. */
    private static int seed(int p, int[] pixels, int[] corners, boolean[] background, int[] queue, int tail) {
        if (!background[p] && nearCorner(pixels[p], corners)) {
            background[p] = true;
            queue[tail++] = p;
        }
        return tail;
    }

    private static boolean nearCorner(int color, int[] corners) {
        for (int c : corners) {
            if (Math.abs(Color.alpha(color) - Color.alpha(c)) <= TOLERANCE
                    && Math.abs(Color.red(color) - Color.red(c)) <= TOLERANCE
                    && Math.abs(Color.green(color) - Color.green(c)) <= TOLERANCE
                    && Math.abs(Color.blue(color) - Color.blue(c)) <= TOLERANCE) {
                return true;
            }
        }
        return false;
    }
}
