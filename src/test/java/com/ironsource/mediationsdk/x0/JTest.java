/*
 * Builds j from lists of j0 entries and checks the boolean that a returns, both for a given entry
 * and with no argument. The last two assertions check a one-entry list and an empty list.
 */
package com.ironsource.mediationsdk.x0;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.j0;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JTest {
    @Test
    public void comparesCountsWithTheLimits() {
        // One object serves every call that follows, so later assertions see whatever earlier
        // calls left behind.
        j counter = new j(Arrays.asList(new j0("banner", 0), new j0("video", 2)));
        assertFalse(counter.a(new j0("other", 0)));
        assertTrue(counter.a(new j0("banner", 0)));
        assertFalse(counter.a(new j0("video", 2)));
        // The entry's current limit counts, not the one it was built with.
        assertTrue(counter.a(new j0("video", 0)));
        assertFalse(counter.a());

        // Fresh objects here, so these checks do not depend on the calls above.
        assertTrue(new j(Collections.singletonList(new j0("banner", 0))).a());
        assertTrue(new j(Collections.<j0>emptyList()).a());
    }
}
