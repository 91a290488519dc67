/* Stand-in for IronSource's capping entry (not served): a key and its limit, as x0.j reads them. */
package com.ironsource.mediationsdk;

public class j0 {
    private final String key;
    private final int limit;

    public j0(String key, int limit) {
        this.key = key;
        this.limit = limit;
    }

    public String j() {
        return key;
    }

    public int m() {
        return limit;
    }
}
