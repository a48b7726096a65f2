/*
 * Holds one image string tied to an inspection through inspection_Id.
 */
package com.welsazo.welsazo.models;

public class Inspection_Image {
    public Integer id;
    public Integer inspection_Id;
    public String image;
}
