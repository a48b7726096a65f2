/*
 * Holds one named setting as an id, key and string value.
 */
package com.welsazo.welsazo.models;

public class Setting {
    public Integer Id;
    public String Setting;
    public String Value;
}
