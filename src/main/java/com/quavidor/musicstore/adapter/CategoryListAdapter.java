package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.pojo.HomeBannerPojo;

import java.util.ArrayList;

/**
 * Lists categories, languages or classical styles; a tap on a row goes to the hosting activity
 * (CategoryListActivity, LanguageListActivity, ClassicalListActivity or OtherLandingListActivity).
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<HomeBannerPojo> arrayCategoryList;
    private String from;

    /**
     * from is "category", "language", "classical" or "others". "language" and "others" rows show
     * the language name, the others the d_type name.
     */
    public CategoryListAdapter(Activity context, ArrayList<HomeBannerPojo> arrayCategoryList, String from) {
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        this.from = from;
    }

    @Override
    public CategoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        HomeBannerPojo pojo = arrayCategoryList.get(position);
        if (from.equals("language") || from.equals("others")) {
            holder.name.setText(pojo.getLanguage_name());
        } else {
            holder.name.setText(pojo.getD_type_name());
        }
        if (pojo.getImg_1000() != null) {
            ((BaseActivity) context).setImageInLayout(context,
                    (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    pojo.getImg_1000(), holder.image);
        }
        // The click handler finds the row position under R.string.key and the item under
        // R.string.data.
        holder.itemView.setTag(R.string.key, position);
        holder.itemView.setTag(R.string.data, pojo);
        // context must implement View.OnClickListener, as all four list screens do.
        holder.itemView.setOnClickListener((View.OnClickListener) context);
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView image;

        public ViewHolder(View view) {
            super(view);

            this.name = (TextView) view.findViewById(R.id.category_row_name);
            this.image = (ImageView) view.findViewById(R.id.category_row_image);

        }
    }
}
