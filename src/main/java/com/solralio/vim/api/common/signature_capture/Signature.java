/*
 * Carries a captured signature as optional image bytes with their format, optional point data and
 * area, plus a verified flag. The nested Builder gathers the values, and build enforces one rule,
 * a cap on image size, before copying everything into final fields.
 */
package com.solralio.vim.api.common.signature_capture;

import java.util.Arrays;

public class Signature {

    /**
     * Upper bound in bytes for imageData, and the bound is inclusive: a 22500-byte image is
     * accepted, while a 22501-byte one is rejected by the builder.
     */
    private static final long MAX_IMAGE_SIGNATURE_LENGTH = 22500;

    private final ImageFormatType imageFormat;
    private final byte[] imageData;
    private final SignaturePt[] points;
    private final SignatureArea area;
    private final boolean verified;

    public static long getMaxImageSizeInBytes() {
        return MAX_IMAGE_SIGNATURE_LENGTH;
    }

    public ImageFormatType getImageFormat() {
        return imageFormat;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public SignaturePt[] getPoints() {
        return points;
    }

    public SignatureArea getArea() {
        return area;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public String toString() {
        // Only the image's byte count is printed, with a null image shown as 0 bytes, so the
        // output stays short whatever the image size.
        return "Signature{" +
                "imageFormat=" + imageFormat +
                ", imageData=" + (imageData != null ? imageData.length : 0) + " bytes" +
                ", points=" + Arrays.toString(points) +
                ", area=" + area +
                ", verified=" + verified +
                '}';
    }

    private Signature(final Builder builder) {
        this.imageFormat = builder.imageFormat;
        this.imageData = builder.imageData;
        this.points = builder.points;
        this.area = builder.area;
        this.verified = builder.verified;
    }

    public static final class Builder {
        private ImageFormatType imageFormat;
        private byte[] imageData;
        private SignaturePt[] points;
        private SignatureArea area;
        /**
         * A signature is unverified unless the caller sets this explicitly.
         */
        private boolean verified = false;

        public final Builder imageFormat(final ImageFormatType val) {
            this.imageFormat = val;
            return this;
        }

        public final Builder imageData(final byte[] val) {
            this.imageData = val;
            return this;
        }

        public final Builder points(final SignaturePt[] val) {
            this.points = val;
            return this;
        }

        public final Builder area(final SignatureArea val) {
            this.area = val;
            return this;
        }

        public final Builder verified(final boolean val) {
            this.verified = val;
            return this;
        }

        public final Signature build() {
            // Runs before construction, so an oversized image never produces a Signature; the
            // exception propagates to the caller of build.
            validateImageDataSize();
            return new Signature(this);
        }

        private void validateImageDataSize() {
            // An absent image passes, so a Signature may be built with no image data at all.
            if (imageData == null) {
                return;
            }

            if (imageData.length > getMaxImageSizeInBytes()) {
                throw new IllegalArgumentException("Image data size is too big. Must be less than " + getMaxImageSizeInBytes() + " bytes");
            }
        }
    }
}
