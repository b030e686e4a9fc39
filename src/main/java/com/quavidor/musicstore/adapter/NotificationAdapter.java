/*
 * Lists notifications, each row showing a title, a message and an optional banner image. Each
 * row's root layout is tagged with its NotificationDataPojo and uses NotificationsActivity as its
 * click listener, so that activity must be the context, or the cast in the constructor throws
 * ClassCastException. Banner images load through the activity's setImageInLayout, using the same
 * dimension for width and height.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.NotificationsActivity;
import com.quavidor.musicstore.pojo.NotificationDataPojo;

import java.util.ArrayList;

/**
 * Adapter to show the list of  Notification Items.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private ArrayList<NotificationDataPojo> arraynotificationList;
    private Activity context;

    public NotificationAdapter(Activity context, ArrayList<NotificationDataPojo> arraynotificationList) {
        this.arraynotificationList = arraynotificationList;
        this.context = (NotificationsActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        NotificationDataPojo NotificationData = arraynotificationList.get(position);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        holder.banner.requestLayout();
        // The click handler reads this tag to learn which notification was tapped.
        holder.notification_row_root_layout.setTag(R.string.data, NotificationData);
        holder.notification_row_root_layout.setOnClickListener((NotificationsActivity) context);

        // The banner is shown only for a non-null, non-empty image value; otherwise it is set to
        // GONE so a recycled row does not show the previous banner.
        if (NotificationData.getImage() != null && !NotificationData.getImage().isEmpty()) {
            holder.banner.setVisibility(View.VISIBLE);
            ((NotificationsActivity) context).setImageInLayout(context.getApplicationContext(),
                    (int) context.getResources().getDimension(R.dimen.image_width_drawer_fragment),
                    (int) context.getResources().getDimension(R.dimen.image_width_drawer_fragment),
                    NotificationData.getImage(),
                    holder.banner);
        } else {
            holder.banner.setVisibility(View.GONE);
        }
        holder.notificationMessage.setText(NotificationData.getMessage());
        holder.notification_title_text.setText(NotificationData.getTitle());
    }



    @Override
    public int getItemCount() {
        // The notification list must not be null.
        return arraynotificationList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView notificationMessage,notification_title_text;
        private ImageView banner;
        private LinearLayout notification_row_root_layout;
        public ViewHolder(View view) {
            super(view);

            notificationMessage = (TextView) view.findViewById(R.id.notification_message_text);
            notification_title_text = (TextView) view.findViewById(R.id.notification_title_text);
            banner = (ImageView) view.findViewById(R.id.notification_row_bannerImage);
            notification_row_root_layout = (LinearLayout) view.findViewById(R.id.notification_row_root_layout);
        }
    }

}
