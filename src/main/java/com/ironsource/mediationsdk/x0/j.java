package com.ironsource.mediationsdk.x0;

import com.ironsource.mediationsdk.j0;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j {
    private Map<String, Integer> counts = new HashMap<>();
    private Map<String, Integer> limits = new HashMap<>();

    /**
     * Every key's count starts at 0, and limits keeps each entry's m() as it was at construction.
     * A repeated j() key keeps only the last entry's value.
     */
    public j(List<j0> list) {
        for (j0 entry : list) {
            this.counts.put(entry.j(), 0);
            this.limits.put(entry.j(), entry.m());
        }
    }

    public boolean a(j0 entry) {
        synchronized (this) {
            String key = entry.j();
            if (!this.counts.containsKey(key)) {
                return false;
            }
            // This compares against the entry's current m(), not the value kept in limits. Unknown
            // keys return false.
            return this.counts.get(key) >= entry.m();
        }
    }

    public boolean a() {
        // This returns true only when every stored count has reached its stored limit. An empty
        // list gives true.
        for (String key : this.limits.keySet()) {
            if (this.counts.get(key) < this.limits.get(key)) {
                return false;
            }
        }
        return true;
    }
}
