/*
 * Holds a location's address and contact details, its hourly rate and mileage, the company_Id it
 * belongs to and a service interval.
 */
package com.welsazo.welsazo.models;

public class Location {
    public int id;
    public String name;
    public String address_1;
    public String address_2;
    public String address_3;
    public String address_4;
    public String postcode;
    public String contact_No;
    public boolean expired;
    public Float hourly_Rate;
    public Float miles;
    public Integer company_Id;
    public Integer service_Interval;
}
