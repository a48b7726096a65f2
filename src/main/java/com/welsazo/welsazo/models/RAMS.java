/*
 * Holds a RAMS record and its answered questions, and rebuilds them as RAMS_Question objects for
 * one RAMS type, ordered by position and marked selected when a residual risk is present.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class RAMS {
    public String id;
    public String location_Inspection_Id;
    public String tabletUser_Id;
    public ArrayList<RAMS_Answered_Question> rams_Answered_Questions = new ArrayList<>();

    public ArrayList<RAMS_Question> AsQuestions(Integer ramsType) {
        ArrayList<RAMS_Question> list = new ArrayList<>();
        // Sorts the field's own list in place, not a copy; a null position in any answer throws
        // when unboxed for the compare.
        Collections.sort(rams_Answered_Questions, new Comparator<RAMS_Answered_Question>() {
            @Override
            public int compare(RAMS_Answered_Question a, RAMS_Answered_Question b) {
                return Integer.compare(a.position, b.position);
            }
        });
        for (int i = 0; i < rams_Answered_Questions.size(); i++) {
            RAMS_Answered_Question q = rams_Answered_Questions.get(i);
            // Objects.equals lets a null ramsType match answers whose type is also null.
            if (Objects.equals(q.rams_Type, ramsType)) {
                RAMS_Question r = new RAMS_Question();
                r.id = q.rams_Question_Id;
                r.position = q.position;
                r.question = q.question;
                r.rams_Type = q.rams_Type;
                r.question_Type = q.question_Type;
                r.response = q.response;
                r.residual_Risk = q.residual_Risk;
                r.priority = q.priority;
                r.severity = q.severity;

                // Otherwise selected keeps the constructor's false; priority and severity are
                // always overwritten, so a null in the answer replaces the default 1.
                if (r.residual_Risk != null) {
                    r.selected = true;
                }

                list.add(r);
            }
        }
        return list;
    }
}
