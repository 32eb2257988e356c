/*
 * Binds stored push notifications to list rows, each showing the message and its formatted time.
 * Rows are recycled with a view holder: a new row is inflated once and its two text views are
 * cached in the row's tag. Reused rows only get their text rebound.
 */
package com.dorlezo.medicapp.information.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.PushNotification;

import java.util.List;

public class PushNotificationsAdapter extends ArrayAdapter<PushNotification> {

    public PushNotificationsAdapter(Context context, List<PushNotification> notifications) {
        // Resource id 0 is passed because getView inflates its own layout and never calls the base
        // implementation.
        super(context, 0, notifications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_notification, parent, false);
            viewHolder = new ViewHolder();
            // The holder is attached before its fields are filled; it is the same object, so later
            // reuse through getTag sees both views.
            convertView.setTag(viewHolder);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTimestamp);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PushNotification notification = getItem(position);
        viewHolder.tvMessage.setText(notification.getMessage());
        viewHolder.tvTime.setText(notification.getFormattedTime());

        return convertView;
    }

    private static class ViewHolder {
        TextView tvMessage;
        TextView tvTime;
    }
}
