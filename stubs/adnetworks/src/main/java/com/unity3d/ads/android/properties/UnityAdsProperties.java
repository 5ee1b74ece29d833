/*
 * Stand-in for the Unity Ads SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The SDK's shared state: the activities and context that init
 * stores and the adapter may point elsewhere.
 */
package com.unity3d.ads.android.properties;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class UnityAdsProperties {
    public static WeakReference<Activity> BASE_ACTIVITY;
    public static Context APPLICATION_CONTEXT;
    public static WeakReference<Activity> CURRENT_ACTIVITY;
}
