/*
 * Links one equipment item to a location inspection, with a completed flag.
 */
package com.welsazo.welsazo.models;

public class Location_Inspection_Equip {
    public String id;
    public String location_Inspection_Id;
    public String equipment_Id;
    public Boolean completed;
}
