/*
 * Holds one service inspection of equipment, with its result fields and a list of answered service
 * questions.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;

public class Service_Inspection {
    public Integer id;
    public String location_Inspection_Id;
    public String equipment_Id;
    public int colour_Id;
    public String tabletUser_Id;
    public String inspected_At;
    public Integer purpose_Of_Examination_Id;
    public Boolean safe_For_Use;
    public String next_Inspection_Date;
    public Boolean missing;

    /**
     * Starts empty, not null.
     */
    public ArrayList<Service_Inspection_Question> questions = new ArrayList<>();
}
