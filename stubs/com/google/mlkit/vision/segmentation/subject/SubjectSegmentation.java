// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmentation (ML Kit subject
// segmentation, which no registry here serves). Not the real library: see SubjectSegmenter for
// the small working replacement of the model.
package com.google.mlkit.vision.segmentation.subject;

/**
 * Creates SubjectSegmenters.
 */
public class SubjectSegmentation {

    private SubjectSegmentation() { }

    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter(options);
    }
}
