/*
 * Holds a service question category with its title, position, powered flag and two enum
 * classifications.
 */
package com.welsazo.welsazo.models;

import com.google.gson.annotations.SerializedName;

public class Service_Question_Category {
    public Integer id;
    public String title;
    public Integer position;
    public Boolean powered;

    public Service_Category_Type service_Category_Type;
    public Service_Category_Category service_Category_Category;

    /**
     * Gson reads and writes these constants as the strings "0" to "3", so reordering the constants
     * does not change the JSON values.
     */
    public enum Service_Category_Type {
        @SerializedName("0")
        Not_Applicable,
        @SerializedName("1")
        Hoist,
        @SerializedName("2")
        Cross_Travel,
        @SerializedName("3")
        Slew
    }

    public enum Service_Category_Category {
        @SerializedName("0")
        Crane,
        @SerializedName("1")
        Jib
    }
}
