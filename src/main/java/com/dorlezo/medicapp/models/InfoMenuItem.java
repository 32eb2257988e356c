/*
 * Immutable pair of a text label and an integer id.
 */
package com.dorlezo.medicapp.models;

public class InfoMenuItem {

    public final String text;
    public final int id;
    public InfoMenuItem(String text, int id) {
        this.text = text;
        this.id = id;
    }
}
