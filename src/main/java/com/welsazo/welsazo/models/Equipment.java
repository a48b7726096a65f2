/*
 * Holds one piece of equipment at a location, with category and manufacturer given both as ids and
 * names, its swl text, three powered-motion flags and a list of extras.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;

public class Equipment {
    public String id;
    public String serial_Num;
    public String asset_Num;
    public Integer location_Id;
    public Integer category_Id;
    public String category_Name;
    public Integer manufacturer_Id;
    public String manufacturer_Name;
    public String swl;
    public String description;
    public Integer interval;
    public Boolean pendant;
    public Boolean cross_Powered;
    public Boolean slew_Powered;
    public String other_Details;
    public String date_Of_Manufacturer;

    /**
     * Has no initializer, so it is null until assigned.
     */
    public ArrayList<Equipment_Extra> extras;
}
