/*
 * Holds one purpose-of-examination entry as an id and its text.
 */
package com.welsazo.welsazo.models;

public class Purpose_Of_Examination {
    public Integer id;
    public String purpose;
}
