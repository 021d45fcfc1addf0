/*
 * Builds each endpoint address once, when the class loads, by appending a path name to a single
 * base address. Changing the property after that has no effect. The base must end with a slash
 * because names are appended directly: a base ending in /api/ plus login gives an address ending
 * in /api/login.
 */
package com.belmetro.omglesson.Objects;

/**
 * Addresses of the school server's endpoints. The base address is the system property
 * "omglesson.server"; by default it is the server replacement on this machine.
 */
public class APIAdapter {
    /**
     * Read once during class initialization, so the property must be set before any endpoint
     * constant is first used.
     */
    public static final String BASE_URL = System.getProperty("omglesson.server", "http://localhost:8089/api/");

    public static final String LOGIN = BASE_URL + "login";
    public static final String RESET_PASSWORD = BASE_URL + "resetPassword";
    public static final String SET_PASSWORD = BASE_URL + "setPassword";
    public static final String CHANGE_PASSWORD = BASE_URL + "changePassword";
    public static final String FETCH_CLASSES_AND_SUBJECTS = BASE_URL + "fetchClassesAndSubjects";
    public static final String FETCH_USER_CLASSES = BASE_URL + "fetchUserClasses";
    public static final String FETCH_LESSONS = BASE_URL + "fetchLessons";
    public static final String FETCH_LESSON = BASE_URL + "fetchLesson";
    public static final String ADD_PUSH_DEVICE = BASE_URL + "addPushDevice";
    public static final String FETCH_USER_SELECTED_CLASSES = BASE_URL + "fetchUserSelectedClasses";
    public static final String REMOVE_SELECTED_CLASS = BASE_URL + "removeSelectedClass";
    public static final String UPDATE_SELECTED_CLASSES = BASE_URL + "updateSelectedClasses";
    public static final String FETCH_STUDENTS_FOR_CLASS = BASE_URL + "fetchStudentsForClass";
    public static final String SUBMIT_ATTENDANCE = BASE_URL + "submitAttendance";
    public static final String SUBMIT_SCORESHEET = BASE_URL + "submitScoreSheet";
}
