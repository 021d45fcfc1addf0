/*
 * Stores the application context in a static field at start-up and hands it, and the screen
 * height, to code that has no context of its own. The other static fields carry the user's and the
 * screens' selections from one activity to the next for the life of the process.
 */
package com.belmetro.omglesson;

import android.app.Application;
import android.content.Context;

/**
 * The application: hands out its context and holds the selections the screens share.
 */
public class MyApp extends Application {

    private static Context mContext;

    public static String userType, term, academicYear, schoolId, teacher;
    public static String selectedClassName, selectedSubjectId, selectedSubjectName;
    public static String testId, testName, testType, testMaxScore, testMaxBonus;
    public static boolean testAllowBonus, canEditAttendance, isSelectedAttendanceClosed;
    public static String selectedAttendanceClass, selectedAttendanceClassId, selectedAttendanceDate, selectedAttendanceNiceDate;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null and getScreenHeight fails.
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }
}
