/*
 * Holds one service question with a response, keeping its image in a shared temp-image table and
 * only the row id here. setImage deletes any earlier row before adding the new one, and
 * removeImage deletes the row and clears the id.
 */
package com.welsazo.welsazo.models;

import com.welsazo.welsazo.Shared;

import java.io.Serializable;

public class Service_Question implements Serializable {
    public Integer id;
    public Integer position;
    public String question;
    public Integer service_Question_Category_Id;
    public Integer response;
    public String comments;
    public String title;
    public Boolean expired;
    public String question_Suffix;
    public Boolean has_Equipment_Prefix;
    public Integer image_Id;
    public Boolean marked;
    public Boolean viewOnly;

    /**
     * Response starts at 0 and both flags at false.
     */
    public Service_Question() {
        response = 0;
        marked = viewOnly = false;
    }

    public String getImage() {
        if (image_Id == null) return null;
        return Shared.db.DB_Service_Temp_Images.get(image_Id);
    }

    public void removeImage() {
        if (image_Id != null) Shared.db.DB_Service_Temp_Images.Delete(image_Id);
        image_Id = null;
    }

    public void setImage(String value) {
        if (image_Id != null) removeImage();
        // The table's add returns a long row id; toIntExact throws ArithmeticException if that id
        // falls outside int range.
        image_Id = Math.toIntExact(Shared.db.DB_Service_Temp_Images.add(Shared.db.getWritableDatabase(), value));
    }
}
