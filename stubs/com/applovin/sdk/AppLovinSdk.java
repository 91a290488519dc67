/* Stand-in for the AppLovin SDK, an ad service: it sends nothing anywhere. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /**
     * Empty here, unlike the SDK, which starts itself up.
     */
    public static void initializeSdk(Context context) {
    }
}
