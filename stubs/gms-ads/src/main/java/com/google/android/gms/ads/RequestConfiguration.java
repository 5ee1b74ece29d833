/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: the settings applied to every request.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class RequestConfiguration {

    @NonNull
    private final AgeRestrictedTreatment ageRestrictedTreatment;

    private RequestConfiguration(Builder builder) {
        ageRestrictedTreatment = builder.ageRestrictedTreatment;
    }

    @NonNull
    public AgeRestrictedTreatment getAgeRestrictedTreatment() {
        return ageRestrictedTreatment;
    }

    /** A builder holding this configuration's settings. */
    @NonNull
    public Builder toBuilder() {
        return new Builder().setAgeRestrictedTreatment(ageRestrictedTreatment);
    }

    public static class Builder {
        private AgeRestrictedTreatment ageRestrictedTreatment = AgeRestrictedTreatment.UNSPECIFIED;

        Builder() {
        }

        @NonNull
        public Builder setAgeRestrictedTreatment(@NonNull AgeRestrictedTreatment ageRestrictedTreatment) {
            this.ageRestrictedTreatment = ageRestrictedTreatment;
            return this;
        }

        @NonNull
        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
