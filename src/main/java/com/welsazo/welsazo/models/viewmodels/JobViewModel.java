/*
 * One job with its identifiers, customer and location address, contact details, distance, notes,
 * scheduled date, type, colour and whether a RAMS is needed.
 */
package com.welsazo.welsazo.models.viewmodels;

public class JobViewModel {
    public String id;
    public String job_No;
    public String rams_Id;
    public String company_Name;
    public String location_Name;
    public Integer location_Id;
    public String address_1;
    public String address_2;
    public String address_3;
    public String address_4;
    public String postcode;
    public String contact_No;
    public String email;
    public String miles;
    public String notes;
    public String scheduled_Date;
    public Integer job_Type;
    public Integer colour_Id;
    /**
     * Primitive, so it reads false when never set, unlike the boxed fields above, which stay null.
     */
    public boolean rams_Not_Needed;


}
