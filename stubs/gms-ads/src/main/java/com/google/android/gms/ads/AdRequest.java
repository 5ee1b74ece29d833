/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: an ad request and the error codes of a load.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 2;

    private final String contentUrl;

    private AdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String contentUrl;

        public Builder() {
        }

        @NonNull
        public Builder setContentUrl(@NonNull String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
