/*
 * Holds a part with its number, description and an expired flag.
 */
package com.welsazo.welsazo.models;

public class Part {
    public Integer id;
    public String part_Number;
    public String part_Description;
    public Boolean expired;
}
