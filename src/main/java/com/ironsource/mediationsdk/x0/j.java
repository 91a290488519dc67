package com.ironsource.mediationsdk.x0;

import com.ironsource.mediationsdk.j0;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j {
    private Map<String, Integer> a = new HashMap();
    private Map<String, Integer> b = new HashMap();

    /**
     * Every key's count in a starts at 0, and b keeps each entry's m() as it was at construction.
     * A repeated j() key keeps only the last entry's value.
     */
    public j(List<j0> list) {
        for (j0 entry : list) {
            this.a.put(entry.j(), Integer.valueOf(0));
            this.b.put(entry.j(), Integer.valueOf(entry.m()));
        }
    }

    public boolean a(j0 entry) {
        synchronized (this) {
            String key = entry.j();
            if (!this.a.containsKey(key)) {
                return false;
            }
            // This compares against the entry's current m(), not the value kept in b. Unknown keys
            // return false.
            boolean reached = this.a.get(key).intValue() >= entry.m();
            return reached;
        }
    }

    public boolean a() {
        // This returns true only when every stored count has reached its stored limit. An empty
        // list gives true.
        for (String key : this.b.keySet()) {
            if (this.a.get(key).intValue() < this.b.get(key).intValue()) {
                return false;
            }
        }
        return true;
    }
}
