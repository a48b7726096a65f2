/*
 * Carries inspection answers: danger flags and text, first-examination and installation flags,
 * repair text and date, and colour and purpose ids.
 */
package com.welsazo.welsazo.models.serialised;

public class SerialisedInspection {
    public Boolean become_Danger_To_Persons;
    public String danger_To_Persons;
    public Boolean immediate_To_Persons;
    public Boolean first_Examination;
    public Boolean installed_Correctly;
    public String repair;
    public Integer colour_Id;
    public Integer purpose_Id;
    public String repair_Date;
}
