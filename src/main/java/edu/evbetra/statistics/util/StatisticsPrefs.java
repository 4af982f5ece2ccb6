/*
 * Static helper that holds the application context and screen size, formats rates, and keeps the
 * session id, school id and school info in shared preferences. init must run first, since every
 * preference method passes appContext to PreferencesUtils. The school info is also cached in
 * memory: setSchool updates both copies, and getSchool reads preferences only while the cache is
 * empty.
 */
package edu.evbetra.statistics.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.gson.Gson;

import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.statistics.model.SchoolInfo;

import java.math.BigDecimal;

public class StatisticsPrefs {
    public static int screenWidth;
    public static int screenHeight;
    private static Context appContext;

    private static SchoolInfo school = null;

    /**
     * The cast truncates: 10.3dp at density 2.0 gives 20.6, which is returned as 20.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    public static String getSessionId() {
        return PreferencesUtils.getString(appContext, "session_id", null);
    }

    public static String formatRate(double rate) {
        // Going through String.valueOf makes BigDecimal start from the short decimal text rather
        // than the exact binary value. For example, 87.25 becomes "87.3" with half-up rounding to
        // one decimal.
        return new BigDecimal(String.valueOf(rate)).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static void setSchoolId(int schoolId) {
        PreferencesUtils.putInt(appContext, "school_id", schoolId);
    }

    public static void init(Context context) {
        appContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static void setSchool(SchoolInfo schoolInfo) {
        school = schoolInfo;
        if (schoolInfo == null) {
            PreferencesUtils.putString(appContext, "school_info", "");
        } else {
            Gson gson = new Gson();
            String eventJson = gson.toJson(schoolInfo);
            PreferencesUtils.putString(appContext, "school_info", eventJson);
        }
    }

    public static void setSessionId(String sessionId) {
        PreferencesUtils.putString(appContext, "session_id", sessionId);
    }

    public static int getSchoolId() {
        return PreferencesUtils.getInt(appContext, "school_id", 0);
    }

    public static SchoolInfo getSchool() {
        if (school != null) {
            return school;
        } else {
            String schoolJson = PreferencesUtils.getString(appContext, "school_info");
            Gson gson = new Gson();
            // An empty stored string, as written by setSchool(null), makes Gson return null. The
            // cache then stays empty, so the next call reads preferences again.
            school = gson.fromJson(schoolJson, SchoolInfo.class);
            return school;
        }
    }
}
