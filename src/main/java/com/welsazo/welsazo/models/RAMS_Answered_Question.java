/*
 * Holds one stored answer to a RAMS question: its source question id, position, type, response,
 * residual risk, comments, severity and priority.
 */
package com.welsazo.welsazo.models;

public class RAMS_Answered_Question {
    public String id;
    public String rams_Id;
    public Integer rams_Question_Id;
    public Integer position;
    public String question;
    public Integer question_Type;
    public Integer response;
    public String residual_Risk;
    public String comments;
    public Integer rams_Type;
    public String title;
    public Integer severity;
    public Integer priority;
}
