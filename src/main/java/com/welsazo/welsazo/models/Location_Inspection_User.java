/*
 * Assigns a tablet user to a location inspection, with expired and erstR_Complete flags.
 */
package com.welsazo.welsazo.models;

public class Location_Inspection_User {
    public String id;
    public String location_Inspection_Id;
    public String tabletUser_Id;
    public Boolean expired;
    public boolean erstR_Complete;
}
