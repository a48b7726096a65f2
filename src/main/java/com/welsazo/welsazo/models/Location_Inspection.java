/*
 * Holds one scheduled job at a location: type, status flags, notes and links to an engineer report
 * and a RAMS record.
 */
package com.welsazo.welsazo.models;

import com.google.gson.annotations.SerializedName;

public class Location_Inspection {

    public String id;
    public String job_No;
    public Integer location_Id;
    public String created;
    public String scheduled_Date;
    public Integer job_Type;
    public Boolean completed;
    public Boolean approved;
    public Integer colour_Id;
    public Integer purpose_Of_Examination_Id;
    public Boolean deleted;
    public String notes;
    public Integer engineer_Report_Id;
    /**
     * Gson reads and writes these two fields under the keys ramS_Id and ramS_Not_Needed, not under
     * the field names.
     */
    @SerializedName("ramS_Id")
    public String rams_Id;
    @SerializedName("ramS_Not_Needed")
    public boolean rams_Not_Needed;
}
