/*
 * Turns Service_Question objects into Service_Inspection_Question copies sorted by position,
 * carrying response, comments and title. The image is copied as the string that getImage reads
 * from the shared temp-image table, so the copy keeps no image id.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Service_Inspection_Question {
    public Integer id;
    public Integer position;
    public String question;
    public Integer service_Question_Category_Id;
    public Integer response;
    public String comments;

    public String title;
    public String image;

    public static ArrayList<Service_Inspection_Question> convert(ArrayList<Service_Question> list) {
        ArrayList<Service_Inspection_Question> result = new ArrayList<>();
        // Sorts the caller's list in place, so its order changes too; a null position throws when
        // unboxed.
        Collections.sort(list, new Comparator<Service_Question>() {
            @Override
            public int compare(Service_Question a, Service_Question b) {
                return Integer.compare(a.position, b.position);
            }
        });
        for (int i = 0; i < list.size(); i++) {
            Service_Question sq = list.get(i);
            Service_Inspection_Question siq = new Service_Inspection_Question();
            siq.id = sq.id;
            siq.position = sq.position;
            siq.question = sq.question;
            siq.service_Question_Category_Id = sq.service_Question_Category_Id;
            siq.response = sq.response;
            siq.comments = sq.comments;

            siq.title = sq.title;
            // Reads the shared database and gives null when the question has no image id.
            siq.image = sq.getImage();
            result.add(siq);
        }
        return result;
    }
}
