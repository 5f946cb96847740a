// Stand-in for the ML Kit document scanner (not served): the options a scan is started with.
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScannerOptions {
    public static final int RESULT_FORMAT_JPEG = 101;
    public static final int RESULT_FORMAT_PDF = 102;
    public static final int SCANNER_MODE_FULL = 1;

    public final boolean galleryImportAllowed;
    public final int pageLimit;
    public final int[] resultFormats;
    public final int scannerMode;

    private GmsDocumentScannerOptions(Builder builder) {
        galleryImportAllowed = builder.galleryImportAllowed;
        pageLimit = builder.pageLimit;
        resultFormats = builder.resultFormats;
        scannerMode = builder.scannerMode;
    }

    public static final class Builder {
        private boolean galleryImportAllowed;
        private int pageLimit;
        private int[] resultFormats = {RESULT_FORMAT_JPEG};
        private int scannerMode = SCANNER_MODE_FULL;

        public Builder setGalleryImportAllowed(boolean allowed) {
            galleryImportAllowed = allowed;
            return this;
        }

        public Builder setPageLimit(int limit) {
            if (limit < 1) throw new IllegalArgumentException("Page limit must be positive");
            pageLimit = limit;
            return this;
        }

        public Builder setResultFormats(int... formats) {
            resultFormats = formats.clone();
            return this;
        }

        public Builder setScannerMode(int mode) {
            scannerMode = mode;
            return this;
        }

        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions(this);
        }
    }
}
