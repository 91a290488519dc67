/* Stand-in for MoPub's log settings (see MoPub). */
package com.mopub.common.logging;

public class MoPubLog {
    /**
     * Only DEBUG exists in this stub, unlike MoPub, which also has INFO and NONE.
     */
    public enum LogLevel {
        DEBUG
    }
}
