// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult (ML Kit
// subject segmentation), which no registry here serves. Not the real library.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

/**
 * The output of SubjectSegmenter.process.
 */
public class SubjectSegmentationResult {

    private final Bitmap foregroundBitmap;

    SubjectSegmentationResult(Bitmap foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    /** The subject on a transparent background, or null when the option was not enabled. */
    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }
}
