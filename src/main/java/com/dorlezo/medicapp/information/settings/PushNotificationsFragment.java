/*
 * Shows the stored notification history for the EGUIDE_SLUG key as a list, and opens a dialog with
 * the full message when a row is tapped. onViewCreated reads the notifications once through the
 * SQLite helper and wraps them in PushNotificationsAdapter. It also sets the empty view that the
 * list shows when there are no rows. The list is not reloaded while the screen stays open.
 */
package com.dorlezo.medicapp.information.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.dorlezo.medicapp.models.PushNotification;

import java.util.List;

public class PushNotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.push_notifications_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        MedicAppSQLiteHelper medicAppSQLiteHelper = new MedicAppSQLiteHelper(getActivity());
        // Read once, on the thread running onViewCreated; the returned list backs the adapter
        // directly.
        List<PushNotification> notifications = medicAppSQLiteHelper.getNotifications(ApiConstants.EGUIDE_SLUG);
        ArrayAdapter<PushNotification> arrayAdapter = new PushNotificationsAdapter(getActivity(), notifications);
        listView.setAdapter(arrayAdapter);
        listView.setEmptyView(findViewById(android.R.id.empty));
    }

    public static Fragment newInstance() {
        return new PushNotificationsFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter returns the tapped row's item as a PushNotification. The dialog's OK button
        // has no listener, so it only dismisses the dialog.
        PushNotification notification = (PushNotification)adapterView.getItemAtPosition(position);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.notification)
                .setMessage(notification.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
