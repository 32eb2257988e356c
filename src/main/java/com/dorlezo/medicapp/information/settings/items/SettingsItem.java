/*
 * Abstract menu entry with a fixed label, where each subclass decides what a tap does. toString
 * returns the label, so list rows display it as text.
 */
package com.dorlezo.medicapp.information.settings.items;

/**
 * Base class for all settings items.
 */
public abstract class SettingsItem {
    private final CharSequence label;

    public SettingsItem(CharSequence label) {
        this.label = label;
    }

    public abstract void onClicked();

    public CharSequence getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label.toString();
    }
}
