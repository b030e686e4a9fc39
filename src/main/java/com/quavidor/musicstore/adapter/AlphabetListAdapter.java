/*
 * Supplies letter rows from a string array, with at most one row highlighted. A caller picks that
 * row through setSelectedIndex, which refreshes the list. getView then gives the chosen row the
 * pressed background and white text, and every other row the normal background and black text. The
 * inflater is a static field that each new adapter overwrites, so all instances share the one from
 * the latest construction.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavidor.musicstore.R;

public class AlphabetListAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    Context context;
    String[] alphabetName;
    /**
     * Index of the highlighted row; -1 means none, and the value is not checked against the array
     * length.
     */
    private int selectedIndex = -1;


    public AlphabetListAdapter(Context context, String[] alphabetName) {
        this.context = context;
        this.alphabetName = alphabetName;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder {
        TextView tv;
        LinearLayout alpha_layout;
    }

    /**
     * Stores the index and calls notifyDataSetChanged so the visible rows are rebuilt; e.g.
     * setSelectedIndex(2) leaves row 2 as the only highlighted one.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alphabetName.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;

        // A new row is inflated on each call and convertView is not reused, so no colours carry
        // over from an earlier row.
        rowView = inflater.inflate(R.layout.alphabat_list_layout, null);
        holder.tv = (TextView) rowView.findViewById(R.id.alphabetName);
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.alphabetic_text_size));

        holder.alpha_layout = (LinearLayout) rowView.findViewById(R.id.alpha_layout);
        holder.tv.setText(alphabetName[position]);
        // highlight the selected letter
        if (selectedIndex != -1 && position == selectedIndex) {
            // A StateListDrawable whose only entry has an empty state set matches every view
            // state, so this background shows whether or not the row is pressed.
            StateListDrawable state = new StateListDrawable();
            state.addState(new int[]{}, ContextCompat.getDrawable(context, R.drawable.pressed));
            holder.alpha_layout.setBackground(state);
            holder.tv.setTextColor(Color.parseColor("white"));
        } else {
            StateListDrawable state = new StateListDrawable();
            state.addState(new int[]{}, ContextCompat.getDrawable(context, R.drawable.normal));
            holder.alpha_layout.setBackground(state);
            holder.tv.setTextColor(Color.parseColor("black"));
        }

        return rowView;
    }

}
