/*
 * Shows a RecyclerView list of offers, each row with a title, a subtitle and a starred condition
 * line. Taps on any row go to the hosting activity, and the row's tags tell it which position and
 * offer were tapped.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.AvailOffersActivity;
import com.quavidor.musicstore.pojo.OfferDataPojo;

import java.util.ArrayList;

public class AvailOffersAdapter extends RecyclerView.Adapter<AvailOffersAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<OfferDataPojo> arrayCategoryList;

    public AvailOffersAdapter(Activity context, ArrayList<OfferDataPojo> arrayCategoryList) {
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
    }

    @Override
    public AvailOffersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avail_offers_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OfferDataPojo pojo = arrayCategoryList.get(position);
        holder.title.setText(pojo.getTitle());
        holder.subTitle.setText(pojo.getSub_title());
        holder.conditions.setText("* " + pojo.getCondition());
        // Position and offer ride on the row's tags, so one shared listener can tell rows apart
        // without another lookup.
        holder.itemView.setTag(R.string.key, position);
        holder.itemView.setTag(R.string.data, pojo);
        // The context given to the constructor must be an AvailOffersActivity, since it is cast
        // here to act as the click listener; any other Activity raises ClassCastException at bind
        // time.
        holder.itemView.setOnClickListener((AvailOffersActivity) context);
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    /**
     * Caches the three text views once at inflation, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subTitle;
        private TextView conditions;

        public ViewHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.availoffer_row_title);
            this.subTitle = (TextView) view.findViewById(R.id.availoffer_row_subtitle);
            this.conditions = (TextView) view.findViewById(R.id.availoffer_row_condition);

        }
    }
}
