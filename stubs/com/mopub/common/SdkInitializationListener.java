/* Stand-in for MoPub's start-up callback (see MoPub). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
