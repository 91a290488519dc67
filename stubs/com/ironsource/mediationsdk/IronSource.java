/* Stand-in for the IronSource SDK, an ad service that no registry here serves: it sends nothing anywhere. */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    /**
     * Empty, unlike the SDK's lifecycle tracking.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
