/*
 * Shows a list of location strings. Each row's tag holds the string itself, and row clicks go to
 * PayNowActivity or SettingsActivity depending on from, compared without regard to case. For any
 * other from value, no click listener is set, so the rows are not clickable. The context must be
 * the activity matching from, or the cast throws ClassCastException.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.PayNowActivity;
import com.quavidor.musicstore.activity.SettingsActivity;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> arr;
    private int lastPosition = -1;
    private String from;

    public LocationAdapter(Context context, ArrayList<String> arr, String from) {
        this.arr = arr;
        this.context = context;
        this.from = from;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_row_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.location_name.setText(arr.get(position));

        // The tag holds the location text rather than the position, so the click handler reads the
        // chosen name directly.
        holder.itemView.setTag(R.string.key, arr.get(position));
        // "paynow" or "SETTINGS" match as well, since the comparison ignores case.
        if (from.equalsIgnoreCase("PayNow")) {
            holder.itemView.setOnClickListener((PayNowActivity) context);
        } else if (from.equalsIgnoreCase("Settings")) {
            holder.itemView.setOnClickListener((SettingsActivity) context);
        }
    }


    @Override
    public int getItemCount() {
        return arr.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            int animationId = position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top;

            Animation animation = AnimationUtils.loadAnimation(context, animationId);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Holds the single text view that shows the location name.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView location_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            location_name = itemView.findViewById(R.id.location_name);

        }
    }
}
