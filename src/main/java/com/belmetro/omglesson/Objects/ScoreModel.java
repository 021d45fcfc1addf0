/*
 * Holds one student's scores as strings, with every field set by the constructor. Only the seven
 * score fields have setters, so the identity fields and the photo stay fixed after creation.
 * schoolId, className and teacher have no getters and can be read only from inside this package.
 */
package com.belmetro.omglesson.Objects;

/**
 * One student's scores for a class, subject, term and year, as stored in score_data.
 */
public class ScoreModel {

    /**
     * Package-private, so other classes in this package can read and write every field directly
     * and bypass the setters.
     */
    String schoolId;
    String className;
    String studentId;
    String firstName;
    String lastName;
    String gender;
    String subjectId;
    String term;
    String academicYear;
    String teacher;
    /**
     * Scores are strings, so an empty or non-numeric value is stored as given and any arithmetic
     * is left to callers.
     */
    String cat1;
    String cat2;
    String cat3;
    String cat4;
    String midterm;
    /**
     * Nothing here checks any score against a maximum or a range.
     */
    String bonus;
    String eot;
    String photo;

    /**
     * All eighteen arguments are positional strings, so swapping two of them, such as firstName
     * and lastName, still compiles and mislabels the record.
     */
    public ScoreModel(String schoolId, String className, String studentId, String firstName, String lastName, String gender, String subjectId, String term, String academicYear, String teacher, String cat1, String cat2, String cat3, String cat4, String midterm, String bonus, String eot, String photo) {
        this.schoolId = schoolId;
        this.className = className;
        this.studentId = studentId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.subjectId = subjectId;
        this.term = term;
        this.academicYear = academicYear;
        this.teacher = teacher;
        this.cat1 = cat1;
        this.cat2 = cat2;
        this.cat3 = cat3;
        this.cat4 = cat4;
        this.midterm = midterm;
        this.bonus = bonus;
        this.eot = eot;
        this.photo = photo;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getTerm() {
        return term;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public String getCat1() {
        return cat1;
    }

    public String getCat2() {
        return cat2;
    }

    public String getCat3() {
        return cat3;
    }

    public String getCat4() {
        return cat4;
    }

    public String getMidterm() {
        return midterm;
    }

    public String getBonus() {
        return bonus;
    }

    public String getEot() {
        return eot;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Each setter replaces one score in place, so a model held in a shared list changes for every
     * reader of that list.
     */
    public void setCat1(String cat1) {
        this.cat1 = cat1;
    }

    public void setCat2(String cat2) {
        this.cat2 = cat2;
    }

    public void setCat3(String cat3) {
        this.cat3 = cat3;
    }

    public void setCat4(String cat4) {
        this.cat4 = cat4;
    }

    public void setMidterm(String midterm) {
        this.midterm = midterm;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setEot(String eot) {
        this.eot = eot;
    }
}
