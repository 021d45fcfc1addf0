/*
 * Holds one subject's id, display name and selection flag for the subjects list. Instances are
 * mutable and shared by reference, so a flag changed by the dialog is what the adapter shows on
 * its next bind.
 */
package com.belmetro.omglesson.Objects;

public class SubjectsModel {
    
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectId() {
        return subjectId;
    }
    
    String subjectName;
    String subjectId;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public SubjectsModel(boolean isSelected, String subjectName, String subjectId){
        this.isSelected = isSelected;
        this.subjectName = subjectName;
        this.subjectId = subjectId;
    }
}
