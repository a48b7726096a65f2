/*
 * Holds a named category with an inspection interval and an expired flag.
 */
package com.welsazo.welsazo.models;

public class Category {
    public Integer id;
    public String name;
    public Integer inspection_Interval;
    public Boolean expired;
}
