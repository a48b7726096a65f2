/*
 * Holds a named colour with an expired flag.
 */
package com.welsazo.welsazo.models;

public class Colour {
    public Integer id;
    public String colour_Name;
    public Boolean expired;
}
