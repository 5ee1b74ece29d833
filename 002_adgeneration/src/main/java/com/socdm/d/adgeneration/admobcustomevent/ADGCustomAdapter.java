package com.socdm.d.adgeneration.admobcustomevent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.socdm.d.adgeneration.ADGSettings;

import java.util.List;

import jp.supership.sscore.logger.SSCoreLogger;

/**
 * This class is the Google Mobile Ads SDK adapter for mediation using AdMob.
 */
@SuppressWarnings("unused")
public final class ADGCustomAdapter extends Adapter {

    /**
     * Created eagerly and shared by ADGAdMobMediation. The constructor stays public because the
     * Google Mobile Ads SDK creates adapter classes by name.
     */
    @NonNull
    private static final ADGCustomAdapter INSTANCE = new ADGCustomAdapter();

    @NonNull
    public static ADGCustomAdapter getInstance() {
        return INSTANCE;
    }

    public ADGCustomAdapter() {}

    // -----------------------------------------------------------------------------------------
    // region: Configuration

    /**
     * Sets the debug logging.
     *
     * @param enabled If true, all debug logs will be outputted.
     */
    public static void setDebugLogging(final boolean enabled) {
        // Only DEBUG and OFF are ever set here; no intermediate level is used.
        Logger.LOGGER.level = enabled ? SSCoreLogger.LogLevel.DEBUG : SSCoreLogger.LogLevel.OFF;

        // forward the debug logging switching to the ADG SDK.
        ADGSettings.setDebugLogging(enabled);
    }

    /**
     * Gets a value that indicates whether the debug logging is enabled.
     *
     * @return If true, the log level is not OFF.
     */
    @SuppressWarnings("unused")
    public static boolean isDebugLogging() {
        // True for any level other than OFF, not only for DEBUG.
        return Logger.LOGGER.level != SSCoreLogger.LogLevel.OFF;
    }

    @NonNull
    public static String getVersion() {
        // For example, when both strings are "2.40.0" this returns "2.40.0 (ADG SDK 2.40.0)".
        final VersionInfo sdkVersionInfo = INSTANCE.getSDKVersionInfo();
        final VersionInfo versionInfo = INSTANCE.getVersionInfo();
        return versionInfo.getMajorVersion() + "." +
                versionInfo.getMinorVersion() + "." +
                versionInfo.getMicroVersion() + " (ADG SDK " +
                sdkVersionInfo.getMajorVersion() + "." +
                sdkVersionInfo.getMinorVersion() + "." +
                sdkVersionInfo.getMicroVersion() + ")";
    }

    @NonNull
    private static VersionInfo parseVersion(@NonNull final String target) {
        final String[] versionStrings = target.split("\\.");
        // Fewer than three parts logs an error and yields 0.0.0 instead of throwing. A non-numeric
        // part still throws NumberFormatException.
        if (versionStrings.length >= 3) {
            final int major = Integer.parseInt(versionStrings[0]);
            final int minor = Integer.parseInt(versionStrings[1]);
            final int micro = Integer.parseInt(versionStrings[2]);
            return new VersionInfo(major, minor, micro);
        } else {
            Logger.LOGGER.error("Invalid version string: " + target);
            return new VersionInfo(0, 0, 0);
        }
    }

    // endregion
    // -----------------------------------------------------------------------------------------

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // The ADG SDK version is fixed in source here rather than read at runtime.
        return parseVersion("2.40.0");
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // The adapter version comes from the generated build config.
        return parseVersion(BuildConfig.VERSION_NAME);
    }

    @Override
    public void initialize(
            @NonNull final Context context,
            @NonNull final InitializationCompleteCallback initializationCompleteCallback,
            @NonNull final List<MediationConfiguration> mediationConfigurations) {
        // The mediation configurations are not read, and success is reported synchronously on
        // every call.
        Logger.LOGGER.debug("Set up for ADG custom event.");

        // There is nothing to do for the initialization process.
        // So we just call the callback here.
        initializationCompleteCallback.onInitializationSucceeded();
    }
}
