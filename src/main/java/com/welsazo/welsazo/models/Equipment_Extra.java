/*
 * Holds one extra entry of an equipment record, with a hoist flag, serial number and make.
 */
package com.welsazo.welsazo.models;

public class Equipment_Extra {
    public String id;
    public Boolean is_Hoist;
    public String serial_Num;
    public String make;
}
