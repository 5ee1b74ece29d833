/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: how requests treat the user's age.
 */
package com.google.android.gms.ads;

public enum AgeRestrictedTreatment {
    UNSPECIFIED,
    CHILD
}
