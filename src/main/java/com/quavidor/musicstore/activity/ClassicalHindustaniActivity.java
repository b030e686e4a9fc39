package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.ClassicalHindustaniPagerAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindInstrumentListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

/**
 * Hindustani or Carnatic music in the three tabs of ClassicalHindustaniPagerAdapter: artistes,
 * instruments and raagas. The fragments pick the Hindustani d_type only when "from" is
 * "Hindustani", otherwise Carnatic. Artiste rows open the artiste's songs, and so do instrument and
 * raaga rows, with the songs played on that instrument or in that raaga; the toolbar search opens
 * the classical search (DevotionalSearchActivity).
 */
public class ClassicalHindustaniActivity extends BaseActivity implements View.OnClickListener {

    private Activity ctx = this;
    private ViewPager viewPager;
    private LinearLayout[] tab_layouts, tab_selectors;
    private TextView[] tab_texts;
    private int c_type;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_hindustani);
        // The category name from ClassicalListActivity; a push carries none, so "from" is shown.
        if (getIntent().getStringExtra("d_type_name") != null)
            title = getIntent().getStringExtra("d_type_name");
        else
            title = getIntent().getStringExtra("from");
        setDrawerAndToolbar(title);
        QuavidorConstants.ACTIVITIES.add(ctx);

        // c_type falls back to 1 when the intent has no extra; it is only forwarded.
        c_type = getIntent().getIntExtra("c_type", 1);
        // The toolbar search of this screen searches within this classical style.
        findViewById(R.id.global_search).setOnClickListener(this);

        tab_layouts = new LinearLayout[]{findViewById(R.id.tab1_layout), findViewById(R.id.tab2_layout), findViewById(R.id.tab3_layout)};
        tab_selectors = new LinearLayout[]{findViewById(R.id.tab1_selector), findViewById(R.id.tab2_selector), findViewById(R.id.tab3_selector)};
        tab_texts = new TextView[]{findViewById(R.id.tab1_text), findViewById(R.id.tab2_text), findViewById(R.id.tab3_text)};
        String[] titles = {"Artistes", "Instruments", "Raagas"};
        for (int i = 0; i < tab_layouts.length; i++) {
            tab_texts[i].setText(titles[i]);
            tab_layouts[i].setOnClickListener(this);
        }

        viewPager = findViewById(R.id.classical_hindustani_pager);
        // The fragments set their list adapter only when they load, so all three pages keep their
        // views: a page rebuilt after being off screen would stay empty.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ClassicalHindustaniPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes, not just taps.
                setStyle(position);
            }
        });
        // The instruments "view all" of the search opens on the Instruments tab, once the first
        // layout has made the Artistes page (the pager adapter must make page 0 first).
        if (getIntent().getStringExtra("fragment_pos") != null && getIntent().getStringExtra("fragment_pos").equals("instruments")) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
        setStyle(viewPager.getCurrentItem());
    }

    private void setStyle(int pos) {
        for (int i = 0; i < tab_texts.length; i++) {
            tab_texts[i].setTextColor(ContextCompat.getColor(getApplicationContext(), i == pos ? R.color.header_selected_text_color : R.color.header_text_color));
            tab_selectors[i].setVisibility(i == pos ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.tab1_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab3_layout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.global_search:
                navigateToSearch();
                break;
            // An artiste row (HindustaniArtistAdapter) opens that artiste's songs.
            case R.id.classhindustani_artist_albumLL:
                Intent artistIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                artistIntent.putExtra("artist_id", ((ClassHindArtistListPojo) v.getTag(R.string.data)).getId());
                artistIntent.putExtra("header", title);
                artistIntent.putExtra("from", "Artist");
                artistIntent.putExtra("c_type", c_type);
                startActivity(artistIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            // Any other view is an instrument or raaga row (HindustaniInstrumentAdapter) of the
            // page on screen: it opens the songs of this style on that instrument or in that raaga.
            default:
                String tag = ((ClassHindInstrumentListPojo) v.getTag(R.string.data)).getTag_name();
                int d_type = "Hindustani".equals(getIntent().getStringExtra("from")) ? getAppConfigJson().getD_type().getHINDUSTANI() : getAppConfigJson().getD_type().getCARNATIC();
                Intent songsIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                songsIntent.putExtra("home_url", QuavidorConstants.BASE_URL + "song?d_type=" + d_type + "&c_type=" + c_type
                        + (viewPager.getCurrentItem() == 2 ? "&raaga=" : "&instrument=") + tag.trim().replaceAll(" ", "%20"));
                songsIntent.putExtra("header", tag);
                songsIntent.putExtra("c_type", c_type);
                startActivity(songsIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    /**
     * Opens the classical search. It gets this screen's extras, so its results can come back here
     * in search mode.
     */
    private void navigateToSearch() {
        Intent searchIntent = new Intent(ctx, DevotionalSearchActivity.class);
        searchIntent.putExtras(getIntent());
        searchIntent.putExtra("search_from", "classical_hindustani");
        startActivity(searchIntent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
