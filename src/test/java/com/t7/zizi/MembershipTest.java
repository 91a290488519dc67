/*
 * Checks that Membership keeps each of the three premium plan names as given, both through
 * getMembership and under the default-preferences key zizi_membership, and reports them as
 * premium. Any other name is stored as "none" and is not premium, and isPremiumPlan(null) is
 * false.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @Test
    public void keepsThePremiumPlansAndStoresAnythingElseAsNone() {
        Context context = RuntimeEnvironment.getApplication();
        for (String plan : new String[]{"premium_1_month", "premium_6_months", "premium_year"}) {
            Membership.setMembership(context, plan);
            assertEquals(plan, Membership.getMembership(context));
            assertEquals(plan, PreferenceManager.getDefaultSharedPreferences(context).getString("zizi_membership", null));
            assertTrue(Membership.isPremium(context));
        }
        // premium_week looks like a plan but is not one of the three, so it is stored as "none"
        // and overwrites the premium_year saved just before.
        Membership.setMembership(context, "premium_week");
        assertEquals("none", PreferenceManager.getDefaultSharedPreferences(context).getString("zizi_membership", null));
        assertFalse(Membership.isPremium(context));
        assertFalse(Membership.isPremiumPlan(null));
    }
}
