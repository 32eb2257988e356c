/*
 * Builds the settings menu: a font size entry, a push notifications switch and a notification
 * history entry, shown through SettingsAdapter. Tapping a row calls the item's onClicked. The two
 * plain entries open their screens through the host activity, while the toggle flips its value and
 * turns push on or off through the UAirship push manager. A toggle shows a toast and refreshes the
 * list so the switch shows the new state.
 */
package com.dorlezo.medicapp.information.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.information.settings.items.SettingsItem;
import com.dorlezo.medicapp.information.settings.items.SettingsToggleItem;
import com.dorlezo.medicapp.section.SectionActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;

public class SettingsFragment extends ListFragment {
    private PushManager pushManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SettingsItem> settingsItems = new ArrayList<>();

        settingsItems.add(new SettingsItem("Font Size") {
            @Override
            public void onClicked() {
                showFragment(FontSizeFragment.newInstance(), true);
            }
        });

        pushManager = UAirship.shared().getPushManager();
        // The switch starts from the push manager's state when the fragment is created. After a
        // change, onToggled writes the value back, and notifyDataSetChanged rebinds the row.
        settingsItems.add(new SettingsToggleItem("Push Notifications", pushManager.isPushEnabled()) {
            @Override
            public void onToggled(boolean value) {
                pushManager.setPushEnabled(value);
                Toast.makeText(getActivity(), value ? "Notification enabled" : "Notifications disabled", Toast.LENGTH_SHORT).show();
                ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();
            }
        });

        settingsItems.add(new SettingsItem("Notification History") {
            @Override
            public void onClicked() {
                showFragment(PushNotificationsFragment.newInstance(), true);
            }
        });


        ArrayAdapter<SettingsItem> adapter = new SettingsAdapter(getActivity(), android.R.layout.simple_list_item_1, settingsItems);
        setListAdapter(adapter);
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For the toggle row this flips the item's value, the same as moving the switch.
        super.onListItemClick(l, v, position, id);
        SettingsItem item = (SettingsItem)l.getItemAtPosition(position);
        item.onClicked();
    }

    protected void showFragment(Fragment fragment, boolean allowBack) {
        FragmentActivity activity = getActivity();
        // Only these two host activity types can show the new screen; under any other host the
        // request is ignored.
        if (activity instanceof SectionActivity) {
            ((SectionActivity)activity).showFragment(fragment, allowBack);
        } else if (activity instanceof InformationFragmentActivity) {
            ((InformationFragmentActivity)activity).showFragment(fragment, allowBack);
        }
    }
}
