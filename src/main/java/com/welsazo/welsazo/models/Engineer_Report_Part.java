/*
 * Links a part to an engineer report, and builds such links from a list of parts.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;

public class Engineer_Report_Part {
    public Integer id;
    public Integer engineer_Report_Id;
    public Integer part_Id;

    /**
     * Copies only each part's id into part_Id, in the same order; id and engineer_Report_Id stay
     * null, and a null input list throws.
     */
    public static ArrayList<Engineer_Report_Part> convert(ArrayList<Part> parts) {
        ArrayList<Engineer_Report_Part> list = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            Engineer_Report_Part part = new Engineer_Report_Part();
            part.part_Id = parts.get(i).id;
            list.add(part);
        }
        return list;
    }
}
