/*
 * Holds a tablet user with a name, pin and expired flag.
 */
package com.welsazo.welsazo.models;

public class User {

    public String id;
    public String firstname;
    public String lastname;
    public String pin;
    public Boolean expired;

    /**
     * With a null lastname returns firstname alone; otherwise joins both names with one space.
     */
    public String getFullname() {
        if (lastname == null) return firstname;
        return firstname + " " + lastname;
    }
}
