// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions (ML Kit subject
// segmentation), which no registry here serves. Not the real library: only the foreground bitmap
// option.
package com.google.mlkit.vision.segmentation.subject;

/**
 * What a SubjectSegmenter produces.
 */
public class SubjectSegmenterOptions {

    final boolean foregroundBitmap;

    SubjectSegmenterOptions(boolean foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    /** Builds SubjectSegmenterOptions. */
    public static class Builder {
        private boolean foregroundBitmap;

        public Builder() { }

        /** Asks for the foreground bitmap (the subject on a transparent background). */
        public Builder enableForegroundBitmap() {
            foregroundBitmap = true;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(foregroundBitmap);
        }
    }
}
