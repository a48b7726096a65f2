/*
 * Carries a title and a list of service questions through a Parcel; writeToParcel writes the title
 * and then the list, and the Parcel constructor reads them back in that same order.
 */
package com.welsazo.welsazo.models.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsazo.welsazo.models.Service_Question;

import java.util.ArrayList;

public class ServiceParcelableQuestions implements Parcelable {
    public String title;
    public ArrayList<Service_Question> questions;

    /**
     * The framework rebuilds instances through this public static CREATOR field.
     */
    public static Parcelable.Creator<ServiceParcelableQuestions> CREATOR = new Parcelable.Creator<ServiceParcelableQuestions>() {
        @Override
        public ServiceParcelableQuestions createFromParcel(Parcel source) {
            return new ServiceParcelableQuestions(source);
        }

        @Override
        public ServiceParcelableQuestions[] newArray(int size) {
            return new ServiceParcelableQuestions[size];
        }
    };

    public ServiceParcelableQuestions(String title, ArrayList<Service_Question> questions)
    {
        this.title = title;
        this.questions = questions;
    }

    public ServiceParcelableQuestions(Parcel in) {
        this.title = in.readString();
        this.questions = in.readArrayList(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // writeList writes each element by its runtime type, so every Service_Question must be a
        // type that Parcel can write.
        dest.writeList(this.questions);
    }
}
