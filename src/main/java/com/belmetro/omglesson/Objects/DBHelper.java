/*
 * Keeps one local SQLite database with seven tables for lessons, students, attendance sessions and
 * marks, score entries and per-student scores, and notifications. Each read opens the helper's
 * database on demand and runs a query with bound parameters. It copies every cursor row into a
 * JSONObject or a ScoreModel, closes the cursor, and hands callers a plain list. No table declares
 * a unique key besides its autoincrement id, so each record kind pairs an exists check with
 * separate insert and update methods. Callers must run that check first or they get duplicate
 * rows. Only the notification methods use the declared column constants, and two of them return
 * open cursors instead of lists.
 */
package com.belmetro.omglesson.Objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name passed to SQLiteOpenHelper. The schema in onCreate is built in this file the first
     * time the database is opened.
     */
    public static final String DATABASE_NAME = "lesson.db";

    /**
     * Column names for the notifs table. They must match the create statement in onCreate, because
     * the notification methods build ContentValues and read cursors with these names, while every
     * other table is reached through inline string literals.
     */
    public static final String NOTIF_TABLE_NAME = "notifs";
    public static final String NOTIF_COLUMN_MSGID = "msgId";
    public static final String NOTIF_COLUMN_TITLE = "title";
    public static final String NOTIF_COLUMN_MESSAGE = "message";
    public static final String NOTIF_COLUMN_READ = "read";
    public static final String NOTIF_COLUMN_DATEADDED = "dateAdded";
    public static final String NOTIF_COLUMN_ICON = "icon";
    public static final String NOTIF_COLUMN_NICE_DATE_ADDED = "niceDateAdded";
    public static final String NOTIF_COLUMN_USERID = "userId";

    private HashMap map;

    /**
     * The last argument is the schema version. Raising it makes SQLiteOpenHelper call onUpgrade on
     * the next open, which here drops and recreates every table and so discards all stored rows.
     * No database file is opened until getReadableDatabase or getWritableDatabase is first called.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once, when the database file is first created. In lessons, viewed and accessDate
        // are never set by insertLesson, so a new lesson starts with both NULL until
        // updateViewedLesson fills them.
        database.execSQL(
                "create table lessons (id integer primary key autoincrement, userId text, lessonId text, classId text, subjectId text, dateAdded text, week text, title text, content text, timestamp text, term text, academicYear text, accessDate datetime, viewed integer)"
        );
        database.execSQL(
                "create table students (id integer primary key autoincrement, schoolId VARCHAR(20), studentId VARCHAR(15), firstName VARCHAR(20), lastName VARCHAR(20), class VARCHAR(10), gender VARCHAR(10), photo text)"
        );
        // att_entries holds one session row per school, class and date, with present and absent
        // counts kept as text and a synced flag. att_data, created next, holds one mark per
        // student for such a date.
        database.execSQL(
                "create table att_entries (id integer primary key autoincrement, schoolId VARCHAR(20), dateAdded DATE, nieceDateAdded VARCHAR(20), class VARCHAR(10), classId VARCHAR(5), present VARCHAR(5), absent VARCHAR(5), synced VARCHAR(1))"
        );
        database.execSQL(
                "create table att_data (id integer primary key autoincrement, schoolId VARCHAR(20), dateAdded DATE, class VARCHAR(10), studentId VARCHAR(15), mark VARCHAR(1))"
        );
        // score_entries records that a test was taken for a class and subject. score_data keeps
        // one row per student, subject, term and year, with each test in its own text column (cat1
        // to cat4, midterm, eot) plus bonus.
        database.execSQL(
                "create table score_entries (id integer primary key autoincrement, schoolId VARCHAR(20), dateAdded DATE, nieceDateAdded VARCHAR(20), class VARCHAR(10), subjectId VARCHAR(5), subjectName VARCHAR(100), testId VARCHAR(5), testName VARCHAR(100), term VARCHAR(20), academicYear VARCHAR(12), teacher VARCHAR(50), synced VARCHAR(1))"
        );
        database.execSQL(
                "create table score_data (id integer primary key autoincrement, schoolId VARCHAR(20), class VARCHAR(10), studentId VARCHAR(15), firstName VARCHAR(20), lastName VARCHAR(20), gender VARCHAR(8), subjectId VARCHAR(5), term VARCHAR(20), academicYear VARCHAR(12), teacher VARCHAR(50), cat1 VARCHAR(8), cat2 VARCHAR(8), cat3 VARCHAR(8), cat4 VARCHAR(8), midterm VARCHAR(8), bonus VARCHAR(8), eot VARCHAR(8))"
        );
        // Column names here are the same strings as the NOTIF_COLUMN constants used by the
        // notification methods.
        database.execSQL(
                "create table notifs (id integer primary key autoincrement, msgId text, title text, message text, read integer, dateAdded text, icon text, niceDateAdded text, userId text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops every table and rebuilds the schema through onCreate, so no data survives a
        // version change. IF EXISTS keeps each drop from failing when a table is absent.
        database.execSQL("DROP TABLE IF EXISTS lessons");

        database.execSQL("DROP TABLE IF EXISTS students");

        database.execSQL("DROP TABLE IF EXISTS att_entries");

        database.execSQL("DROP TABLE IF EXISTS att_data");
        database.execSQL("DROP TABLE IF EXISTS score_entries");
        database.execSQL("DROP TABLE IF EXISTS score_data");
        database.execSQL("DROP TABLE IF EXISTS notifs");
        onCreate(database);
    }

    /**
     * Returns lessons for one user, class, subject, term and year in ascending id order, which is
     * insertion order. Each lesson is a JSONObject with eight keys; classId, subjectId, timestamp,
     * viewed and accessDate are not copied. No match yields an empty list.
     */
    public ArrayList fetchLessons(String userId, String classId, String subjectId, String term, String academicYear) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM lessons WHERE userId = ? AND classId = ? AND subjectId = ? AND term = ? AND academicYear = ? ORDER BY id ASC", new String[]{userId, classId, subjectId, term, academicYear});
        // On an empty cursor moveToFirst fails and isAfterLast reports true, so the loop body
        // never runs. The same holds for every fetch loop below.
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            JSONObject row = new JSONObject();
            // A JSONException from put is only printed. The row is still added, possibly missing
            // the keys after the one that failed.
            try {
                row.put("userId", resultSet.getString(resultSet.getColumnIndex("userId")));
                row.put("lessonId", resultSet.getString(resultSet.getColumnIndex("lessonId")));
                row.put("week", resultSet.getString(resultSet.getColumnIndex("week")));
                row.put("title", resultSet.getString(resultSet.getColumnIndex("title")));
                row.put("content", resultSet.getString(resultSet.getColumnIndex("content")));
                row.put("dateAdded", resultSet.getString(resultSet.getColumnIndex("dateAdded")));
                row.put("term", resultSet.getString(resultSet.getColumnIndex("term")));
                row.put("academicYear", resultSet.getString(resultSet.getColumnIndex("academicYear")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array_list.add(row);
            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }

    /**
     * Collects up to five lessonId strings whose content is the literal 'Unloaded' for the given
     * user, term and year. The query has no ORDER BY, so SQLite decides which five come back. Once
     * updateLessonContent stores other content for a lesson, that lesson is no longer returned
     * here.
     */
    public ArrayList getUnloadedLessons(String userId, String term, String academicYear) {
        ArrayList lessons = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM lessons WHERE userId = ? AND term = ? AND academicYear = ? AND content = 'Unloaded' LIMIT 5", new String[]{userId, term, academicYear});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            lessons.add(resultSet.getString(resultSet.getColumnIndex("lessonId")));
            resultSet.moveToNext();
        }
        resultSet.close();
        return lessons;
    }

    /**
     * Returns only lessons with viewed = 1, highest accessDate first. A lesson never passed to
     * updateViewedLesson keeps viewed NULL and is excluded, because NULL = 1 is not true in SQL.
     * Rows are ordered by whatever accessDate values the callers stored.
     */
    public ArrayList fetchRecentLessons(String userId, String term, String academicYear) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM lessons WHERE userId = ? AND term = ? AND academicYear = ? AND viewed = 1 ORDER BY accessDate DESC", new String[]{userId, term, academicYear});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            JSONObject row = new JSONObject();
            try {
                row.put("userId", resultSet.getString(resultSet.getColumnIndex("userId")));
                row.put("lessonId", resultSet.getString(resultSet.getColumnIndex("lessonId")));
                row.put("week", resultSet.getString(resultSet.getColumnIndex("week")));
                row.put("title", resultSet.getString(resultSet.getColumnIndex("title")));
                row.put("content", resultSet.getString(resultSet.getColumnIndex("content")));
                row.put("dateAdded", resultSet.getString(resultSet.getColumnIndex("dateAdded")));
                row.put("term", resultSet.getString(resultSet.getColumnIndex("term")));
                row.put("academicYear", resultSet.getString(resultSet.getColumnIndex("academicYear")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array_list.add(row);
            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }

    /**
     * True when at least one lessons row matches the user and lesson. getCount makes the cursor
     * step through the whole result, and the answer does not tell how many matching rows exist.
     */
    public boolean lessonExists(String userId, String lessonId) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM lessons WHERE userId = ? AND lessonId = ?", new String[]{userId, lessonId});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Adds a new row without checking for an existing one; lessonExists is the check for choosing
     * between this and updateLesson. The row id from insert is discarded, so the result is true on
     * every path.
     */
    public boolean insertLesson(String userId, String lessonId, String classId, String subjectId, String dateAdded, String week, String title, String content, String timestamp, String term, String academicYear) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", userId);
        contentValues.put("lessonId", lessonId);
        contentValues.put("classId", classId);
        contentValues.put("subjectId", subjectId);
        contentValues.put("dateAdded", dateAdded);
        contentValues.put("week", week);
        contentValues.put("title", title);
        contentValues.put("content", content);
        contentValues.put("timestamp", timestamp);
        contentValues.put("term", term);
        contentValues.put("academicYear", academicYear);
        db.insert("lessons", null, contentValues);
        return true;
    }

    /**
     * Matches on userId and lessonId and overwrites the other nine columns. viewed and accessDate
     * are left as they were, so a lesson already viewed stays in fetchRecentLessons after an
     * update. Returns true whether zero, one or many rows changed.
     */
    public boolean updateLesson(String userId, String lessonId, String classId, String subjectId, String dateAdded, String week, String title, String content, String timestamp, String term, String academicYear) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("classId", classId);
        contentValues.put("subjectId", subjectId);
        contentValues.put("dateAdded", dateAdded);
        contentValues.put("week", week);
        contentValues.put("title", title);
        contentValues.put("content", content);
        contentValues.put("timestamp", timestamp);
        contentValues.put("term", term);
        contentValues.put("academicYear", academicYear);
        db.update("lessons", contentValues, "userId = ? AND lessonId = ?", new String[]{userId, lessonId});
        return true;
    }

    /**
     * Matches on lessonId alone, so every user's row for that lesson receives the new content.
     */
    public void updateLessonContent(String lessonId, String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
        db.update("lessons", contentValues, "lessonId = ?", new String[]{lessonId});
    }

    /**
     * Setting viewed to 1 is what admits the lesson to fetchRecentLessons. The accessDate written
     * here fixes its place in that list.
     */
    public boolean updateViewedLesson(String userId, String lessonId, String accessDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("accessDate", accessDate);
        contentValues.put("viewed", 1);
        db.update("lessons", contentValues, "userId = ? AND lessonId = ?", new String[]{userId, lessonId});
        return true;
    }

    /**
     * Students of one school and class in insertion order, each as a JSONObject with all seven
     * stored fields.
     */
    public ArrayList fetchStudents(String schoolId, String className) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM students WHERE schoolId = ? AND class = ? ORDER BY id ASC", new String[]{schoolId, className});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            JSONObject row = new JSONObject();
            try {
                row.put("schoolId", resultSet.getString(resultSet.getColumnIndex("schoolId")));
                row.put("studentId", resultSet.getString(resultSet.getColumnIndex("studentId")));
                row.put("firstName", resultSet.getString(resultSet.getColumnIndex("firstName")));
                row.put("lastName", resultSet.getString(resultSet.getColumnIndex("lastName")));
                row.put("class", resultSet.getString(resultSet.getColumnIndex("class")));
                row.put("gender", resultSet.getString(resultSet.getColumnIndex("gender")));
                row.put("photo", resultSet.getString(resultSet.getColumnIndex("photo")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array_list.add(row);
            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }

    /**
     * True when any students row has this school and student id, whatever its class.
     */
    public boolean studentExists(String schoolId, String studentId) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM students WHERE schoolId = ? AND studentId = ?", new String[]{schoolId, studentId});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Inserts without a duplicate check; studentExists is the test for choosing between this and
     * updateStudent.
     */
    public void insertStudent(String schoolId, String studentId, String firstName, String lastName, String className, String gender, String photo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("schoolId", schoolId);
        contentValues.put("studentId", studentId);
        contentValues.put("firstName", firstName);
        contentValues.put("lastName", lastName);
        contentValues.put("class", className);
        contentValues.put("gender", gender);
        contentValues.put("photo", photo);
        db.insert("students", null, contentValues);
    }

    /**
     * Matches on school and student id, and may change the class. A changed class moves the
     * student into another class's list in fetchStudents.
     */
    public void updateStudent(String schoolId, String studentId, String firstName, String lastName, String className, String gender, String photo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("firstName", firstName);
        contentValues.put("lastName", lastName);
        contentValues.put("class", className);
        contentValues.put("gender", gender);
        contentValues.put("photo", photo);
        db.update("students", contentValues, "schoolId = ? AND studentId = ?", new String[]{schoolId, studentId});
    }

    /**
     * All attendance sessions for a school, most recently inserted first because of id DESC.
     * present and absent come back exactly as the strings stored by insert or update.
     */
    public ArrayList fetchAttendanceEntries(String schoolId) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM att_entries WHERE schoolId = ? ORDER BY id DESC", new String[]{schoolId});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            JSONObject row = new JSONObject();
            try {
                row.put("schoolId", resultSet.getString(resultSet.getColumnIndex("schoolId")));
                row.put("dateAdded", resultSet.getString(resultSet.getColumnIndex("dateAdded")));
                row.put("nieceDateAdded", resultSet.getString(resultSet.getColumnIndex("nieceDateAdded")));
                row.put("classId", resultSet.getString(resultSet.getColumnIndex("classId")));
                row.put("class", resultSet.getString(resultSet.getColumnIndex("class")));
                row.put("synced", resultSet.getString(resultSet.getColumnIndex("synced")));
                row.put("present", resultSet.getString(resultSet.getColumnIndex("present")));
                row.put("absent", resultSet.getString(resultSet.getColumnIndex("absent")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array_list.add(row);
            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }

    /**
     * Looks for a session row by school, date and class, whatever its synced value.
     * insertAttendanceEntry and updateAttendanceEntry key on the same three columns.
     */
    public boolean attendanceEntryExists(String schoolId, String dateAdded, String className) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM att_entries WHERE schoolId = ? AND dateAdded = ? AND class = ?", new String[]{schoolId, dateAdded, className});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Same match as attendanceEntryExists, plus synced = 1. synced has text affinity, so SQLite
     * compares the integer literal as the text '1'. A row stored with synced "1" matches; "0" or
     * NULL does not.
     */
    public boolean attendanceClosedForDate(String schoolId, String dateAdded, String className) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM att_entries WHERE schoolId = ? AND dateAdded = ? AND class = ? AND synced = 1", new String[]{schoolId, dateAdded, className});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Writes one session row. No unique key stops a second row for the same school, date and
     * class, so callers check attendanceEntryExists first.
     */
    public boolean insertAttendanceEntry(String schoolId, String dateAdded, String nieceDateAdded, String className, String classId, String present, String absent, String synced) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("schoolId", schoolId);
        contentValues.put("dateAdded", dateAdded);
        contentValues.put("nieceDateAdded", nieceDateAdded);
        contentValues.put("class", className);
        contentValues.put("classId", classId);
        contentValues.put("present", present);
        contentValues.put("absent", absent);
        contentValues.put("synced", synced);
        db.insert("att_entries", null, contentValues);
        return true;
    }

    /**
     * Rewrites present, absent and synced on every row matching school, class and date. dateAdded
     * is compared as stored, so it must be passed in the same text form used at insert.
     */
    public boolean updateAttendanceEntry(String schoolId, String dateAdded, String className, String present, String absent, String synced) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("present", present);
        contentValues.put("absent", absent);
        contentValues.put("synced", synced);
        db.update("att_entries", contentValues, "schoolId = ? AND class = ? AND dateAdded = ?", new String[]{schoolId, className, dateAdded});
        return true;
    }

    /**
     * Joins each mark with its students row on both student id and school id, adding name, gender
     * and photo. Marks without a matching student are left out. Rows are ordered by first name.
     */
    public ArrayList fetchAttendanceData(String schoolId, String className, String dateAdded) {
        ArrayList array_list = new ArrayList();
        // SQLite matches identifiers regardless of case, so att_data.schoolID refers to the
        // schoolId column. Only four named student columns are selected beside att_data.*, so
        // schoolId, class and studentId each appear once and getColumnIndex finds them without
        // ambiguity.
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT att_data.*, students.firstName, students.lastName, students.gender, students.photo FROM att_data, students WHERE att_data.schoolId = ? AND att_data.class = ? AND att_data.dateAdded = ? AND att_data.studentId = students.studentId AND att_data.schoolID = students.schoolId ORDER BY students.firstName ASC", new String[]{schoolId, className, dateAdded});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            JSONObject row = new JSONObject();
            try {
                row.put("schoolId", resultSet.getString(resultSet.getColumnIndex("schoolId")));
                row.put("dateAdded", resultSet.getString(resultSet.getColumnIndex("dateAdded")));
                row.put("class", resultSet.getString(resultSet.getColumnIndex("class")));
                row.put("studentId", resultSet.getString(resultSet.getColumnIndex("studentId")));
                row.put("firstName", resultSet.getString(resultSet.getColumnIndex("firstName")));
                row.put("lastName", resultSet.getString(resultSet.getColumnIndex("lastName")));
                row.put("gender", resultSet.getString(resultSet.getColumnIndex("gender")));
                row.put("mark", resultSet.getString(resultSet.getColumnIndex("mark")));
                row.put("photo", resultSet.getString(resultSet.getColumnIndex("photo")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array_list.add(row);
            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }

    /**
     * Matches school, date and student but not class, unlike updateAttendanceData, which also
     * filters on class.
     */
    public boolean attendanceDataExistsForStudent(String schoolId, String dateAdded, String studentId) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM att_data WHERE schoolId = ? AND dateAdded = ? AND studentId = ?", new String[]{schoolId, dateAdded, studentId});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * True when any mark exists for the school on that date, in any class.
     */
    public boolean attendanceDataExists(String schoolId, String dateAdded) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM att_data WHERE schoolId = ? AND dateAdded = ?", new String[]{schoolId, dateAdded});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Inserts a mark without a duplicate check; attendanceDataExistsForStudent is the matching
     * existence test.
     */
    public boolean insertAttendanceData(String schoolId, String dateAdded, String className, String studentId, String mark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("schoolId", schoolId);
        contentValues.put("dateAdded", dateAdded);
        contentValues.put("class", className);
        contentValues.put("studentId", studentId);
        contentValues.put("mark", mark);
        db.insert("att_data", null, contentValues);
        return true;
    }

    /**
     * Changes only mark. The where clause includes class, so a mark stored under a different class
     * for the same student and date is left untouched.
     */
    public boolean updateAttendanceData(String schoolId, String dateAdded, String className, String studentId, String mark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mark", mark);
        db.update("att_data", contentValues, "schoolId = ? AND class = ? AND dateAdded = ? AND studentId = ?", new String[]{schoolId, className, dateAdded, studentId});
        return true;
    }

    /**
     * Score entries of a school for one term and year, most recently inserted first, with all
     * twelve stored fields copied into each JSONObject.
     */
    public ArrayList fetchScoreEntries(String schoolId, String term, String academicYear) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM score_entries WHERE schoolId = ? AND term = ? AND academicYear = ? ORDER BY id DESC", new String[]{schoolId, term, academicYear});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            JSONObject row = new JSONObject();
            try {
                row.put("schoolId", resultSet.getString(resultSet.getColumnIndex("schoolId")));
                row.put("dateAdded", resultSet.getString(resultSet.getColumnIndex("dateAdded")));
                row.put("nieceDateAdded", resultSet.getString(resultSet.getColumnIndex("nieceDateAdded")));
                row.put("class", resultSet.getString(resultSet.getColumnIndex("class")));
                row.put("synced", resultSet.getString(resultSet.getColumnIndex("synced")));
                row.put("subjectId", resultSet.getString(resultSet.getColumnIndex("subjectId")));
                row.put("subjectName", resultSet.getString(resultSet.getColumnIndex("subjectName")));
                row.put("testId", resultSet.getString(resultSet.getColumnIndex("testId")));
                row.put("testName", resultSet.getString(resultSet.getColumnIndex("testName")));
                row.put("term", resultSet.getString(resultSet.getColumnIndex("term")));
                row.put("academicYear", resultSet.getString(resultSet.getColumnIndex("academicYear")));
                row.put("teacher", resultSet.getString(resultSet.getColumnIndex("teacher")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array_list.add(row);
            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }

    /**
     * The six columns matched here are the same key updateScoreEntry uses to find the row it
     * changes.
     */
    public boolean scoreEntryExists(String schoolId, String className, String subjectId, String testId, String term, String academicYear) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM score_entries WHERE schoolId = ? AND class = ? AND subjectId = ? AND testId = ? AND term = ? AND academicYear = ?", new String[]{schoolId, className, subjectId, testId, term, academicYear});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Writes a full entry row without a duplicate check; scoreEntryExists covers the same key.
     */
    public boolean insertScoreEntry(String schoolId, String dateAdded, String nieceDateAdded, String className, String subjectId, String subjectName, String testId, String testName, String term, String academicYear, String teacher, String synced) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("schoolId", schoolId);
        contentValues.put("dateAdded", dateAdded);
        contentValues.put("nieceDateAdded", nieceDateAdded);
        contentValues.put("class", className);
        contentValues.put("subjectId", subjectId);
        contentValues.put("subjectName", subjectName);
        contentValues.put("testId", testId);
        contentValues.put("testName", testName);
        contentValues.put("term", term);
        contentValues.put("academicYear", academicYear);
        contentValues.put("teacher", teacher);
        contentValues.put("synced", synced);
        db.insert("score_entries", null, contentValues);
        return true;
    }

    /**
     * Changes only synced on the entry with the six-column key. Fields such as testName and
     * teacher stay as inserted.
     */
    public boolean updateScoreEntry(String schoolId, String className, String subjectId, String testId, String term, String academicYear, String synced) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", synced);
        db.update("score_entries", contentValues, "schoolId = ? AND class = ? AND subjectId = ? AND testId = ? AND term = ? AND academicYear = ?", new String[]{schoolId, className, subjectId, testId, term, academicYear});
        return true;
    }

    /**
     * Reads score rows for a class, subject, term and year in insertion order and builds a
     * ScoreModel from seventeen score_data columns plus the student's photo. The join matches on
     * studentId alone, not school. A score row therefore appears once for each students row with
     * that studentId, and not at all when none exists.
     */
    public ArrayList fetchScoreData(String schoolId, String className, String subjectId, String term, String academicYear) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT score_data.*, students.photo FROM score_data, students WHERE score_data.schoolId = ? AND score_data.class = ? AND score_data.subjectId = ? AND score_data.term = ? AND score_data.academicYear = ? AND score_data.studentId = students.studentId ORDER BY score_data.id ASC", new String[]{schoolId, className, subjectId, term, academicYear});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            // Constructor arguments are positional, so this order must match the ScoreModel
            // constructor. searchScoreData repeats the same order.
            ScoreModel scoreData = new ScoreModel(
                    resultSet.getString(resultSet.getColumnIndex("schoolId")),
                    resultSet.getString(resultSet.getColumnIndex("class")),
                    resultSet.getString(resultSet.getColumnIndex("studentId")),
                    resultSet.getString(resultSet.getColumnIndex("firstName")),
                    resultSet.getString(resultSet.getColumnIndex("lastName")),
                    resultSet.getString(resultSet.getColumnIndex("gender")),
                    resultSet.getString(resultSet.getColumnIndex("subjectId")),
                    resultSet.getString(resultSet.getColumnIndex("term")),
                    resultSet.getString(resultSet.getColumnIndex("academicYear")),
                    resultSet.getString(resultSet.getColumnIndex("teacher")),
                    resultSet.getString(resultSet.getColumnIndex("cat1")),
                    resultSet.getString(resultSet.getColumnIndex("cat2")),
                    resultSet.getString(resultSet.getColumnIndex("cat3")),
                    resultSet.getString(resultSet.getColumnIndex("cat4")),
                    resultSet.getString(resultSet.getColumnIndex("midterm")),
                    resultSet.getString(resultSet.getColumnIndex("bonus")),
                    resultSet.getString(resultSet.getColumnIndex("eot")),
                    resultSet.getString(resultSet.getColumnIndex("photo"))
            );
            array_list.add(scoreData);
            resultSet.moveToNext();
        }
        resultSet.close();

        return array_list;
    }

    /**
     * Same rows as fetchScoreData, narrowed to those whose first or last name matches key under
     * LIKE. key is bound unchanged to both placeholders, so the caller supplies any wildcards. For
     * example, "%ann%" matches "Joanna", while "ann" matches only a name equal to it; SQLite's
     * LIKE ignores ASCII case by default.
     */
    public ArrayList searchScoreData(String schoolId, String className, String subjectId, String term, String academicYear, String key) {
        ArrayList array_list = new ArrayList();
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT score_data.*, students.photo FROM score_data, students WHERE score_data.schoolId = ? AND score_data.class = ? AND score_data.subjectId = ? AND score_data.term = ? AND score_data.academicYear = ? AND score_data.studentId = students.studentId AND (score_data.firstName LIKE ? OR score_data.lastName LIKE ?) ORDER BY score_data.id ASC", new String[]{schoolId, className, subjectId, term, academicYear,key,key});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){
            ScoreModel scoreData = new ScoreModel(
                    resultSet.getString(resultSet.getColumnIndex("schoolId")),
                    resultSet.getString(resultSet.getColumnIndex("class")),
                    resultSet.getString(resultSet.getColumnIndex("studentId")),
                    resultSet.getString(resultSet.getColumnIndex("firstName")),
                    resultSet.getString(resultSet.getColumnIndex("lastName")),
                    resultSet.getString(resultSet.getColumnIndex("gender")),
                    resultSet.getString(resultSet.getColumnIndex("subjectId")),
                    resultSet.getString(resultSet.getColumnIndex("term")),
                    resultSet.getString(resultSet.getColumnIndex("academicYear")),
                    resultSet.getString(resultSet.getColumnIndex("teacher")),
                    resultSet.getString(resultSet.getColumnIndex("cat1")),
                    resultSet.getString(resultSet.getColumnIndex("cat2")),
                    resultSet.getString(resultSet.getColumnIndex("cat3")),
                    resultSet.getString(resultSet.getColumnIndex("cat4")),
                    resultSet.getString(resultSet.getColumnIndex("midterm")),
                    resultSet.getString(resultSet.getColumnIndex("bonus")),
                    resultSet.getString(resultSet.getColumnIndex("eot")),
                    resultSet.getString(resultSet.getColumnIndex("photo"))
            );
            array_list.add(scoreData);
            resultSet.moveToNext();
        }
        resultSet.close();

        return array_list;
    }

    /**
     * True when a score row exists for the student under this school, class, subject, term and
     * year; the same columns form the where clause of updateScoreData.
     */
    public boolean scoreDataExists(String schoolId, String className, String studentId, String subjectId, String term, String academicYear) {
        boolean exists;
        Cursor resultSet = getReadableDatabase().rawQuery("SELECT * FROM score_data WHERE schoolId = ? AND class = ? AND studentId = ? AND subjectId = ? AND term = ? AND academicYear = ?", new String[]{schoolId, className, studentId, subjectId, term, academicYear});
        exists = resultSet.getCount() > 0;
        resultSet.close();
        return exists;
    }

    /**
     * Writes every test column at once. Later edits go through updateScoreData, which changes one
     * test column per call.
     */
    public boolean insertScoreData(String schoolId, String className, String studentId, String firstName, String lastName, String gender, String subjectId, String term, String academicYear, String teacher, String cat1, String cat2, String cat3, String cat4, String midterm, String bonus, String eot) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("schoolId", schoolId);
        contentValues.put("class", className);
        contentValues.put("studentId", studentId);
        contentValues.put("firstName", firstName);
        contentValues.put("lastName", lastName);
        contentValues.put("gender", gender);
        contentValues.put("subjectId", subjectId);
        contentValues.put("term", term);
        contentValues.put("academicYear", academicYear);
        contentValues.put("teacher", teacher);
        contentValues.put("cat1", cat1);
        contentValues.put("cat2", cat2);
        contentValues.put("cat3", cat3);
        contentValues.put("cat4", cat4);
        contentValues.put("midterm", midterm);
        contentValues.put("bonus", bonus);
        contentValues.put("eot", eot);
        db.insert("score_data", null, contentValues);
        return true;
    }

    /**
     * Writes the names and gender, then at most one test column chosen by testName, then bonus
     * unless it is "0". testName and bonus must be non-null because equals is called on them. For
     * example, testName "CAT 2" with bonus "0" writes firstName, lastName, gender and cat2, and
     * ignores the cat1, cat3, cat4, midterm and eot arguments. An unrecognised testName writes no
     * score column at all.
     */
    public void updateScoreData(String schoolId, String className, String studentId, String firstName, String lastName, String gender, String subjectId, String term, String academicYear, String cat1, String cat2, String cat3, String cat4, String midterm, String bonus, String eot, String testName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("firstName", firstName);
        contentValues.put("lastName", lastName);
        contentValues.put("gender", gender);

        // Only the score column of the given test is written
        if (testName.equals("CAT 1")) {
            contentValues.put("cat1", cat1);
        }

        else if (testName.equals("CAT 2")) {
            contentValues.put("cat2", cat2);
        }

        else if (testName.equals("CAT 3")) {
            contentValues.put("cat3", cat3);
        }

        else if (testName.equals("CAT 4")) {
            contentValues.put("cat4", cat4);
        }

        else if (testName.equals("MID TERM")) {
            contentValues.put("midterm", midterm);
        }

        else if (testName.equals("EOT")) {
            contentValues.put("eot", eot);
        }

        // A bonus of "0" leaves the stored bonus unchanged
        if (!bonus.equals("0")) {
            contentValues.put("bonus", bonus);
        }

        // Placeholders are bound in array order, so the array lists subjectId before studentId to
        // follow the where clause. teacher is neither written nor matched.
        db.update("score_data", contentValues, "schoolId = ? AND class = ? AND subjectId = ? AND studentId = ? AND term = ? AND academicYear = ?", new String[]{schoolId, className, subjectId, studentId, term, academicYear});
    }

    /**
     * Inserts a notification with read as an int flag; getUnreadNotifs counts rows whose read is
     * 0. There is no duplicate check; getNotifCount lets a caller test msgId and userId first.
     */
    public boolean insertNotif(String msgId, String title, String message, int read, String dateAdded, String icon, String niceDateAdded, String userId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTIF_COLUMN_MSGID, msgId);
        contentValues.put(NOTIF_COLUMN_TITLE, title);
        contentValues.put(NOTIF_COLUMN_MESSAGE, message);
        contentValues.put(NOTIF_COLUMN_READ, read);
        contentValues.put(NOTIF_COLUMN_DATEADDED, dateAdded);
        contentValues.put(NOTIF_COLUMN_ICON, icon);
        contentValues.put(NOTIF_COLUMN_NICE_DATE_ADDED, niceDateAdded);
        contentValues.put(NOTIF_COLUMN_USERID, userId);
        db.insert(NOTIF_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Returns an open cursor with one row and one column named count. The caller must move to that
     * row, read it and close the cursor. String.valueOf on a null String gives "null", so a null
     * argument is matched as that text.
     */
    public Cursor getNotifCount(String msgId, String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT count(*) AS count FROM notifs WHERE msgId = ? AND userId = ?", new String[]{String.valueOf(msgId), String.valueOf(userId)});
    }

    /**
     * Counts unread notifications for a user and returns the count as a one-row cursor, like
     * getNotifCount; the caller reads the count column and closes it. Rows whose read is NULL are
     * not counted.
     */
    public Cursor getUnreadNotifs(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT count(*) AS count FROM notifs WHERE read = 0 AND userId = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * Counts every notifs row for all users. DatabaseUtils returns a long, which is narrowed to
     * int.
     */
    public int numberOfNotifRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, NOTIF_TABLE_NAME);
    }

    /**
     * read arrives as a String, while insertNotif writes an int. The column has integer affinity,
     * so text such as "1" is stored as the integer 1, keeping the read = 0 test in getUnreadNotifs
     * consistent. Matches on both msgId and userId.
     */
    public boolean updateNotif(String read, String msgId, String userId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTIF_COLUMN_READ, read);
        db.update(NOTIF_TABLE_NAME, contentValues, NOTIF_COLUMN_MSGID + " = ? AND " + NOTIF_COLUMN_USERID + " = ?", new String[] { msgId, userId });
        return true;
    }

    /**
     * Returns at most 100 notifications for the user, ordered by dateAdded descending. dateAdded
     * is a text column, so rows sort by string comparison of the stored values.
     */
    public ArrayList fetchAllNotifs(String userId) {
        ArrayList array_list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor resultSet = db.rawQuery("SELECT * FROM notifs WHERE userId = ? ORDER BY dateAdded DESC LIMIT 100", new String[]{String.valueOf(userId)});
        resultSet.moveToFirst();

        while(!resultSet.isAfterLast()){

            JSONObject row = new JSONObject();
            try {
                row.put("msgId", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_MSGID)));
                row.put("title", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_TITLE)));
                row.put("message", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_MESSAGE)));
                // read is taken with getInt, unlike the other fields, so the JSON value is a
                // number matching what insertNotif stored.
                row.put("read", resultSet.getInt(resultSet.getColumnIndex(NOTIF_COLUMN_READ)));
                row.put("dateAdded", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_DATEADDED)));
                row.put("icon", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_ICON)));
                row.put("niceDateAdded", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_NICE_DATE_ADDED)));
                row.put("userId", resultSet.getString(resultSet.getColumnIndex(NOTIF_COLUMN_USERID)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array_list.add(row);

            resultSet.moveToNext();
        }
        resultSet.close();
        return array_list;
    }
}
