/*
 * Plain holder of an institution name, a slug and login credentials.
 */
package com.dorlezo.medicapp.models;

public class EguideUser {

    public String institution_name;
    public String slug;

    public String username;
    public String password;

}
