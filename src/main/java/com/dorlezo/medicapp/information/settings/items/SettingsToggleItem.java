/*
 * Settings entry that holds an on/off value, changed either by tapping its row or through a
 * switch's change callback. Both paths call onToggled with the new value. The callback path does
 * so only when the value actually differs, so rebinding a switch to the item's own value does not
 * trigger it again.
 */
package com.dorlezo.medicapp.information.settings.items;

import android.widget.CompoundButton;

/**
 * A toggle switch.
 */
public abstract class SettingsToggleItem extends SettingsItem implements CompoundButton.OnCheckedChangeListener {

    private boolean value;

    public SettingsToggleItem(CharSequence label, boolean value) {
        super(label);
        this.value = value;
    }

    @Override
    public final void onClicked() {
        value = !value;
        onToggled(value);
    }

    public abstract void onToggled(boolean value);

    public boolean getValue() {
        return value;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (value != b) {
            value = b;
            onToggled(b);
        }
    }
}
