/*
 * Serves the drawer's About Us screen with four rows that share one click handler. Each tap reads
 * the app config again and starts the page screen with a slide-in transition. The activity also
 * adds itself to the shared QuavidorConstants.ACTIVITIES list that the other screens join.
 */
package com.quavidor.musicstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

/**
 * The "About us" menu of the drawer: About Us, Terms of Service, FAQ and Privacy Policy. Each row
 * opens AboutUsActivity with the page URL from the app config; AboutUsActivity takes its title
 * from that URL.
 */
public class GeneralActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the anonymous and helper code can use this activity as the Intent context
     * and as the list entry.
     */
    private GeneralActivity ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        setDrawerAndToolbar("About Us");
        QuavidorConstants.ACTIVITIES.add(ctx);

        findViewById(R.id.general_about_us).setOnClickListener(this);
        findViewById(R.id.general_terms_of_service).setOnClickListener(this);
        findViewById(R.id.general_faq).setOnClickListener(this);
        findViewById(R.id.general_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The config is read on every tap, before the id is checked, so each row opens the URL the
        // config holds at that moment.
        AppConfigDataPojo appConfigData = getAppConfigJson();
        switch (view.getId()) {
            case R.id.general_about_us:
                openPage(appConfigData.getAbout_us());
                break;
            case R.id.general_terms_of_service:
                openPage(appConfigData.getTerms_of_service());
                break;
            case R.id.general_faq:
                openPage(appConfigData.getFaq());
                break;
            case R.id.general_privacy_policy:
                openPage(appConfigData.getPrivacy_policy());
                break;
            default:
                break;
        }
    }

    private void openPage(String url) {
        Intent intent = new Intent(ctx, AboutUsActivity.class);
        // The page URL travels under the extra key "url".
        intent.putExtra("url", url);
        startActivity(intent);
        // The slide animation replaces the default one for the page screen.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
