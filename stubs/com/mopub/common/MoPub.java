/* Stand-in for the MoPub SDK, an ad service: it sends nothing anywhere and reports itself ready. */
package com.mopub.common;

import android.content.Context;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        // Ignores the configuration and reports finished at once.
        listener.onInitializationFinished();
    }
}
