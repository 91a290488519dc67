/*
 * Keeps the user's plan name in default shared preferences under "zizi_membership", with a static
 * in-memory copy. Reads load the stored value only while the copy is empty. setMembership writes
 * the copy and the preference together, storing "none" for any name isPremiumPlan rejects.
 */
package com.t7.zizi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.t7.zizi.util.StringUtils;

public class Membership {
    /**
     * Shared by all callers in the process; null until the first read or write.
     */
    private static String cachedMembership;

    public static boolean isPremiumPlan(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        // Only these three exact, case-sensitive names count as premium, so "none" counts as not
        // premium.
        if (str.equals("premium_1_month") || str.equals("premium_6_months") || str.equals("premium_year")) {
            return true;
        }
        return false;
    }

    public static boolean isPremium(Context context) {
        if (StringUtils.isEmpty(cachedMembership)) {
            // A missing preference yields "none", so the copy is no longer empty and later calls
            // skip the preference read.
            cachedMembership = PreferenceManager.getDefaultSharedPreferences(context).getString("zizi_membership", "none");
        }
        return isPremiumPlan(cachedMembership);
    }

    public static String getMembership(Context context) {
        if (StringUtils.isEmpty(cachedMembership)) {
            cachedMembership = PreferenceManager.getDefaultSharedPreferences(context).getString("zizi_membership", "none");
        }
        return cachedMembership;
    }

    public static boolean setMembership(Context context, String membership) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String membershipToSet = "none";
        if (isPremiumPlan(membership)) {
            membershipToSet = membership;
        }

        // The copy is set before the asynchronous apply, so calls made right after already see the
        // new value. The method returns true in every case.
        cachedMembership = membershipToSet;
        sharedPreferences.edit().putString("zizi_membership", membershipToSet).apply();
        return true;
    }
}
