/*
 * Keeps one student's name, id, photo and gender together with a flag fixed at construction. There
 * is no setter, so the flag can change only through the package-private field.
 */
package com.belmetro.omglesson.Objects;

/**
 * Plain holder for one student row of an attendance register; isSelected means present.
 */
public class StudentsModel {

    /**
     * Package-private, so classes in this package can toggle it directly; other code has to build
     * a new model.
     */
    boolean isSelected;
    String firstName;
    String surname;
    String studentId;
    String photo;
    String gender;

    public StudentsModel(boolean isSelected, String firstName, String surname, String studentId, String photo, String gender){
        this.isSelected = isSelected;
        this.firstName = firstName;
        this.surname = surname;
        this.studentId = studentId;
        this.photo = photo;
        this.gender = gender;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGender() {
        return gender;
    }
}
