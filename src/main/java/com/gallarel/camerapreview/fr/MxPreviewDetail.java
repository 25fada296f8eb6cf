/*
 * Holds one camera preview frame: its raw bytes, width, height, orientation, format code and
 * timestamp. Both filling constructors assign fields directly. The copy constructor shares the
 * source's byte array rather than cloning it, so the two objects see the same buffer contents.
 */
package com.gallarel.camerapreview.fr;

class MxPreviewDetail {
    byte[] imageData;
    int previewWidth;
    int previewHeight;
    int orientation;
    int imageFormat;
    long timeStamp;

    MxPreviewDetail() {}

    /**
     * A null argument raises a NullPointerException on the first read. It is caught and printed,
     * leaving this object with default values: a null buffer and zeros.
     */
    MxPreviewDetail(MxPreviewDetail mxPreviewDetail) {
        try {
            this.imageData = mxPreviewDetail.imageData;
            this.previewWidth = mxPreviewDetail.previewWidth;
            this.previewHeight = mxPreviewDetail.previewHeight;
            this.orientation = mxPreviewDetail.orientation;
            this.imageFormat = mxPreviewDetail.imageFormat;
            this.timeStamp = mxPreviewDetail.timeStamp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    MxPreviewDetail(byte[] frameBuffer, int frameWidth, int frameHeight, int orientation, int frameFormat, long timeStamp) {
        try {
            this.imageData = frameBuffer;
            this.previewWidth = frameWidth;
            this.previewHeight = frameHeight;
            this.orientation = orientation;
            this.imageFormat = frameFormat;
            this.timeStamp = timeStamp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
