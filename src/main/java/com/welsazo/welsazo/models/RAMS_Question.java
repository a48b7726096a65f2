/*
 * Holds one RAMS question with its response, residual risk, a selected flag and priority and
 * severity ratings.
 */
package com.welsazo.welsazo.models;

import com.google.gson.annotations.SerializedName;

public class RAMS_Question {
    public Integer id;
    public Integer position;
    public String question;
    /**
     * Gson maps this field to the JSON key ramS_Type.
     */
    @SerializedName("ramS_Type")
    public Integer rams_Type;
    public Integer question_Type;
    public Integer response;
    public String residual_Risk;
    public String title;
    public Boolean expired;
    public Boolean selected;
    public Integer priority;
    public Integer severity;

    /**
     * New questions start unselected, with priority and severity both 1.
     */
    public RAMS_Question() {
        selected = false;
        priority = severity = 1;
    }
}
