/*
 * Fills a popup list of category filters and, on a tap, opens the screen for that category. Each
 * row shows a HomeBannerPojo's name with each word capitalized and stores the pojo as a view tag.
 * The click handler closes the popup and saves the chosen d_type to preferences. It then picks a
 * target activity by comparing the pojo's c_type and d_type with the codes in the activity's app
 * config. It starts nothing when the target is already the top activity; otherwise it asks
 * BaseActivity to remove any earlier instance and starts a fresh one with the pojo's URL and type
 * as extras.
 */
package com.quavidor.musicstore.adapter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.BuyAnyAlbumHindiLanding;
import com.quavidor.musicstore.activity.BuyAnyAlbumListing;
import com.quavidor.musicstore.activity.ClassicalListActivity;
import com.quavidor.musicstore.activity.GajalSufiActivity;
import com.quavidor.musicstore.activity.LanguageListActivity;
import com.quavidor.musicstore.activity.Mp3Devotional;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.activity.OtherLandingListActivity;
import com.quavidor.musicstore.activity.RabindraSangeetActivity;
import com.quavidor.musicstore.activity.RemixSongsActivity;
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;

public class FilterCategoryListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<HomeBannerPojo> arr;

    private PopupWindow pwindo;
    private TextView header_list;

    /**
     * The context must be a BaseActivity, because the click handler casts to it for preferences,
     * config, activity removal and transitions. pwindo is the popup that hosts this list, and it
     * is dismissed at the start of each tap.
     */
    public FilterCategoryListAdapter(Context paramContext, ArrayList<HomeBannerPojo> respons, TextView header_list, PopupWindow pwindo) {
        context = paramContext;
        arr = respons;
        this.pwindo = pwindo;
        this.header_list = header_list;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return arr.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the HomeBannerPojo; the click handler
     * reads the pojo from a view tag instead.
     */
    public Object getItem(int paramInt) {
        return paramInt;
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * A new row is inflated on each call and convertView is not reused, so the Holder only groups
     * the two views while this method runs.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View convertView1 = inflater.inflate(R.layout.filter_category_list, null);

        holder.cat_name = (TextView) convertView1.findViewById(R.id.language_name);
        holder.layout_filter_bg = (LinearLayout) convertView1.findViewById(R.id.layout_filter_bg);
        // The pojo is put on the clickable layout so the click logic can read it from the clicked
        // view rather than from the position.
        holder.layout_filter_bg.setTag(R.string.data,arr.get(position));
        holder.cat_name.setText(CapsFirst(arr.get(position).getD_type_name()));

        holder.layout_filter_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before any navigation, even when no branch below matches and no
                // screen is started.
                pwindo.dismiss();

                HomeBannerPojo pojo = (HomeBannerPojo) view.getTag(R.string.data);
                // d_type is stored under QuavidorConstants.D_TYPE first, so the chosen category is
                // saved whether or not an activity is launched.
                int d_types = pojo.getD_type();
                ((BaseActivity)context).saveIntIntoPrefs(QuavidorConstants.D_TYPE,pojo.getD_type());
                ActivityManager am = (ActivityManager) context. getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns the foreground task, and its top activity tells which
                // screen is showing now.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                // getShortClassName gives the name relative to the app package, e.g.
                // ".activity.Mp3HindiLandingActivity". That is the form the branches below compare
                // against, ignoring case.
                String currentActivity = cn.getShortClassName();

                // Song categories: c_type equals the config's SONG code, and then d_type selects
                // one of eight landing screens. A d_type not listed here starts nothing.
                if(pojo.getC_type() == ((BaseActivity)context).getAppConfigJson().getC_type().getSONG()) {

                    if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getHINDI_FILMS()){
                        // Pattern used by each branch: if the target is on top, nothing is
                        // started. Otherwise removeActivity is given the target's simple class
                        // name to clear an older instance, and a new Intent carries the pojo's URL
                        // and c_type plus any other extras that screen expects.
                        if(!currentActivity.equalsIgnoreCase(".activity.Mp3HindiLandingActivity")) {
                            ((BaseActivity)context).removeActivity("Mp3HindiLandingActivity");
                            Intent mp3Hindi = new Intent(context, Mp3HindiLandingActivity.class);
                            // This screen gets the URL under "link", while the other branches use
                            // "url"; "from" is set to "mp3".
                            mp3Hindi.putExtra("from", "mp3");
                            mp3Hindi.putExtra("c_type", pojo.getC_type());
                            mp3Hindi.putExtra("link", pojo.getUrl());
                            context.startActivity(mp3Hindi);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getREGIONAL_FILMS()){
                        if (!currentActivity.equalsIgnoreCase(".activity.LanguageListActivity")) {
                            ((BaseActivity)context).removeActivity("LanguageListActivity");
                            // Only this regional song branch also passes d_type as an extra.
                            Intent ghazal_Intent = new Intent(context, LanguageListActivity.class);
                            ghazal_Intent.putExtra("url",pojo.getUrl());
                            ghazal_Intent.putExtra("d_type", pojo.getD_type());
                            ghazal_Intent.putExtra("c_type", pojo.getC_type());
                            context.startActivity(ghazal_Intent);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getDEVOTIONAL()) {
                        if (!currentActivity.equalsIgnoreCase(".activity.Mp3Devotional")) {
                            ((BaseActivity)context).removeActivity("Mp3Devotional");
                            Intent mp3Devotional = new Intent(context, Mp3Devotional.class);
                            mp3Devotional.putExtra("url", pojo.getUrl());
                            mp3Devotional.putExtra("c_type", pojo.getC_type());
                            mp3Devotional.putExtra("from", "mp3");
                            context.startActivity(mp3Devotional);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getCLASSICAL()){
                        if (!currentActivity.equalsIgnoreCase(".activity.ClassicalListActivity")) {
                            ((BaseActivity)context).removeActivity("ClassicalListActivity");
                            Intent ghazal_Intent = new Intent(context, ClassicalListActivity.class);
                            ghazal_Intent.putExtra("url",pojo.getUrl());
                            ghazal_Intent.putExtra("c_type", pojo.getC_type());
                            context.startActivity(ghazal_Intent);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getRABINDRA_SANGEET()){
                        // Skipped only while RabindraSangeetActivity is on top already showing Rabindra Sangeet.
                        if (!(currentActivity.equalsIgnoreCase(".activity.RabindraSangeetActivity")
                                && "Rabindra Sangeet".equals(((BaseActivity)context).getIntent().getStringExtra("from")))) {
                            ((BaseActivity)context).removeActivity("RabindraSangeetActivity");
                            // The "from" extra set here is what the check above reads back from
                            // the current activity's intent, so one screen class can serve two
                            // categories.
                            Intent rabindrasangeet_Intent = new Intent(context, RabindraSangeetActivity.class);
                            rabindrasangeet_Intent.putExtra("url",pojo.getUrl());
                            rabindrasangeet_Intent.putExtra("c_type", pojo.getC_type());
                            rabindrasangeet_Intent.putExtra("from", "Rabindra Sangeet");
                            context.startActivity(rabindrasangeet_Intent);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getOTHERS()){
                        if (!currentActivity.equalsIgnoreCase(".activity.OtherLandingListActivity")) {
                            ((BaseActivity)context).removeActivity("OtherLandingListActivity");
                            Intent ghazal_Intent = new Intent(context, OtherLandingListActivity.class);
                            ghazal_Intent.putExtra("url",pojo.getUrl());
                            ghazal_Intent.putExtra("c_type", pojo.getC_type());
                            context.startActivity(ghazal_Intent);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getNAZRUL_GEET()){
                        // Nazrul Geet reuses RabindraSangeetActivity with a different "from".
                        // It is skipped only while that screen is on top already showing Nazrul Geet.
                        if (!(currentActivity.equalsIgnoreCase(".activity.RabindraSangeetActivity")
                                && "Nazrul Geet".equals(((BaseActivity)context).getIntent().getStringExtra("from")))) {
                            ((BaseActivity)context).removeActivity("RabindraSangeetActivity");
                            // E.g. with RabindraSangeetActivity on top showing "Rabindra Sangeet",
                            // picking Nazrul Geet still restarts it, because its "from" differs.
                            Intent nazrulsangeet_Intent = new Intent(context, RabindraSangeetActivity.class);
                            nazrulsangeet_Intent.putExtra("url",pojo.getUrl());
                            nazrulsangeet_Intent.putExtra("c_type", pojo.getC_type());
                            nazrulsangeet_Intent.putExtra("from", "Nazrul Geet");
                            context.startActivity(nazrulsangeet_Intent);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getREMIX()){
                        if (!currentActivity.equalsIgnoreCase(".activity.RemixSongsActivity")) {
                            ((BaseActivity)context).removeActivity("RemixSongsActivity");
                            Intent remix = new Intent(context, RemixSongsActivity.class);
                            remix.putExtra("url",pojo.getUrl());
                            remix.putExtra("c_type", pojo.getC_type());
                            context.startActivity(remix);
                        }
                    }else if(d_types == ((BaseActivity)context).getAppConfigJson().getD_type().getGHAZALS_SUFI()){
                        if (!currentActivity.equalsIgnoreCase(".activity.GajalSufiActivity")) {
                            ((BaseActivity)context).removeActivity("GajalSufiActivity");
                            Intent ghazals_sufi = new Intent(context, GajalSufiActivity.class);
                            ghazals_sufi.putExtra("url",pojo.getUrl());
                            ghazals_sufi.putExtra("c_type", pojo.getC_type());
                            ghazals_sufi.putExtra("from", "mp3");
                            context.startActivity(ghazals_sufi);
                        }
                    }
                }else if(pojo.getC_type() == ((BaseActivity)context).getAppConfigJson().getC_type().getALBUM()) {
                    // Album categories: only Hindi films, ghazals/sufi and regional films have
                    // targets, so any other d_type under ALBUM starts nothing.
                    if(pojo.getD_type() == ((BaseActivity)context).getAppConfigJson().getD_type().getHINDI_FILMS()){
                        if (!currentActivity.equalsIgnoreCase(".activity.BuyAnyAlbumHindiLanding")) {
                            ((BaseActivity)context).removeActivity("BuyAnyAlbumHindiLanding");
                            Intent hindi_album = new Intent(context, BuyAnyAlbumHindiLanding.class);
                            hindi_album.putExtra("c_type",pojo.getC_type());
                            hindi_album.putExtra("url",pojo.getUrl());
                            context.startActivity(hindi_album);
                        }
                    }else if(pojo.getD_type() == ((BaseActivity)context).getAppConfigJson().getD_type().getGHAZALS_SUFI()){
                        // Ghazal and sufi albums open the general album listing rather than a
                        // screen of their own.
                        if (!currentActivity.equalsIgnoreCase(".activity.BuyAnyAlbumListing")) {
                            ((BaseActivity)context).removeActivity("BuyAnyAlbumListing");
                            Intent regional_albumlist_Intent = new Intent(context, BuyAnyAlbumListing.class);
                            regional_albumlist_Intent.putExtra("url", pojo.getUrl());
                            regional_albumlist_Intent.putExtra("c_type", pojo.getC_type());
                            context.startActivity(regional_albumlist_Intent);
                        }
                    }else if(pojo.getD_type() == ((BaseActivity)context).getAppConfigJson().getD_type().getREGIONAL_FILMS()){
                        if (!currentActivity.equalsIgnoreCase(".activity.LanguageListActivity")) {
                            ((BaseActivity)context).removeActivity("LanguageListActivity");
                            // Regional albums reuse LanguageListActivity, which the song branch
                            // also opens; the two launches differ only in the c_type extra and the
                            // absent d_type.
                            Intent hindi_album = new Intent(context, LanguageListActivity.class);
                            hindi_album.putExtra("url",pojo.getUrl());
                            hindi_album.putExtra("c_type",pojo.getC_type());
                            context.startActivity(hindi_album);
                        }
                    }
                }

                ((BaseActivity)context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                // The pull-in/push-out transition just above is requested on every tap, whether or
                // not a screen was started; the list is then told to redraw its rows.
                notifyDataSetChanged();
            }
        });
        return convertView1;
    }

    /**
     * Capitalizes the first letter of each space-separated word and keeps the rest, e.g. "hindi
     * films" becomes "Hindi Films". The name must not be empty, start with a space or hold two
     * spaces in a row, because charAt(0) on an empty piece throws StringIndexOutOfBoundsException.
     * Trailing spaces are dropped by split, and a null name throws on split.
     */
    private String CapsFirst(String str) {
        String[] words = str.split(" ");
        StringBuilder ret = new StringBuilder();
        for(int i = 0; i < words.length; i++) {
            ret.append(Character.toUpperCase(words[i].charAt(0)));
            ret.append(words[i].substring(1));
            // A space goes only between words, so none is added after the last one.
            if(i < words.length - 1) {
                ret.append(' ');
            }
        }
        return ret.toString();
    }


    /**
     * Groups the two row views found in getView; it is not stored as a view tag.
     */
    public class Holder {
        private TextView cat_name;
        private LinearLayout layout_filter_bg;
    }
}
