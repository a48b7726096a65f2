/*
 * Holds one inspection of equipment within a location inspection: danger and repair findings, the
 * safety verdict, next inspection date and attached images.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;

public class Inspection {
    public Integer id;
    public String location_Inspection_Id;
    public String tabletUser_Id;
    public String equipment_Id;
    /**
     * A primitive int, so it defaults to 0 rather than null when absent.
     */
    public int colour_Id;
    public String particulars;
    public Boolean immediate_To_Persons;
    public String danger_To_Persons;
    public Boolean become_Danger_To_Persons;
    public Boolean safe_For_Use;
    public String repair;
    public String repair_Date;
    public String inspected_At;
    public Boolean installed_Correctly;
    public String next_Inspection_Date;
    public Boolean first_Examination;
    public Integer purpose_Of_Examination_Id;
    public Boolean missing;

    public ArrayList<Inspection_Image> inspection_Images;
}
