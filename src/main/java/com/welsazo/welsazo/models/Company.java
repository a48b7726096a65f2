/*
 * Holds a company's contact details; id and expired are primitives, so they default to 0 and false
 * rather than null.
 */
package com.welsazo.welsazo.models;

public class Company {
    public int id;
    public String name;
    public String address_1;
    public String address_2;
    public String address_3;
    public String address_4;
    public String postcode;
    public String contact_No;
    public String email;
    public boolean expired;
}
