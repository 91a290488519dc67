/*
 * Starts process-wide services once, when the application is created. It updates the security
 * provider, initialises the networking library used for downloads, and then starts three ad SDKs.
 * Each ad SDK's completion listener is empty, so nothing waits for their setup before activities
 * run.
 */
package com.t7.zizi;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

public class MyApplication extends Application {
    public void onCreate() {
        super.onCreate();

        // installIfNeeded updates the security provider through Google Play services. On either
        // failure the stack trace is printed and startup goes on with the platform's own provider.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Must run before ZiziDownloadService builds any AndroidNetworking download request.
        AndroidNetworking.initialize(getApplicationContext());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        AppLovinSdk.initializeSdk(this);

        MoPub.initializeSdk(this, new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").withLogLevel(MoPubLog.LogLevel.DEBUG).withLegitimateInterestAllowed(false).build(), new SdkInitializationListener() {
            public void onInitializationFinished() {
            }
        });
    }
}
