/*
 * Holds a named manufacturer with an expired flag.
 */
package com.welsazo.welsazo.models;

public class Manufacturer {
    public Integer id;
    public String name;
    public Boolean expired;
}
