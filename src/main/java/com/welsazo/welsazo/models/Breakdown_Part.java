/*
 * Links a part to a breakdown inspection, and builds such links from a list of parts.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;

public class Breakdown_Part {
    public Integer id;
    public Integer breakdown_Inspection_Id;
    public Integer part_Id;

    /**
     * Copies only each part's id into part_Id, keeping list order; id and breakdown_Inspection_Id
     * stay null.
     */
    public static ArrayList<Breakdown_Part> convert(ArrayList<Part> parts) {
        ArrayList<Breakdown_Part> list = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            Breakdown_Part part = new Breakdown_Part();
            part.part_Id = parts.get(i).id;
            list.add(part);
        }
        return list;
    }
}
