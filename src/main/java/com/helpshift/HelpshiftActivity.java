/*
 * Hosts a two-tab pager screen whose tabs sit in the support action bar, and refreshes the shared
 * AppConfig from the stored config in onCreate and in every onResume. Manager updates are paused
 * in onPause and resumed in onResume. When a child screen returns RESULT_OK with callFinish under
 * the static request code, this screen closes too, unless it was opened with showConvOnReportIssue
 * set.
 */
package com.helpshift;

import android.view.WindowManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.helpshift.view.HSViewPager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.DrawableLoader;
import unnamed.ResourceUtils;

public class HelpshiftActivity extends HSActivity {

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    protected static int requestCode = 1;
    private HelpshiftPagerAdapter pagerAdapter;
    HSViewPager viewPager;
    private HelpshiftManager helpshiftManager;
    private DataStore dataStore;
    private Boolean pendingFinish = Boolean.valueOf(false);
    private Boolean pendingRefresh = Boolean.valueOf(false);
    private String header = "";
    private Boolean showConversation;
    private ImageView footerLogo;

    public void onPause() {
        super.onPause();
        helpshiftManager.pauseUpdates();
    }

    public void onResume() {
        try {
            // An empty stored config leaves AppConfig unchanged; a read failure is only logged,
            // and updates still resume.
            JSONObject config = dataStore.getConfig();
            if (config.length() != 0)
                AppConfig.update(config);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        helpshiftManager.resumeUpdates();
        super.onResume();
        Analytics.logAction("t");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleTracker.sessionActive = false;
        helpshiftManager = new HelpshiftManager(this);
        dataStore = helpshiftManager.dataStore;
        Bundle extras = getIntent().getExtras();
        showConversation = Boolean.valueOf(extras.getBoolean("showConvOnReportIssue"));
        Boolean showInFullScreen = Boolean.valueOf(extras.getBoolean("showInFullScreen"));
        header = ResourceUtils.getString(this, "hs__issues_header");
        try {
            // The config refresh runs before the layout is built, so the "hl" check further down
            // sees the stored value.
            JSONObject config = dataStore.getConfig();
            if (config.length() != 0)
                AppConfig.update(config);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        if (showInFullScreen.booleanValue())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "hs__helpshift_activity"));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The first tab is text and the second a custom view.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        pagerAdapter = new HelpshiftPagerAdapter(getSupportFragmentManager());
        viewPager = (HSViewPager)findViewById(ResourceUtils.getIdentifier(this, "id", "pager"));
        viewPager.setAdapter(pagerAdapter);
        // Pager swipes and tab taps are wired to each other through the two listeners, both built
        // from this activity.
        viewPager.setOnPageChangeListener(new PageChangeListener(this, ab));
        TabSelectListener listener = new TabSelectListener(this);
        String faqHeader = ResourceUtils.getString(this, "hs__faq_header");
        int id = ResourceUtils.getIdentifier(this, "layout", "hs__action_bar_issues_tab");
        LinearLayout customTabFAQView = (LinearLayout)getLayoutInflater().inflate(id, null);
        LinearLayout.LayoutParams customTabFAQParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        customTabFAQView.setLayoutParams(customTabFAQParams);
        ab.addTab(ab.newTab().setText(faqHeader).setTabListener(listener));
        ab.addTab(ab.newTab().setTabListener(listener).setCustomView(customTabFAQView));
        // The footer logo is shown only when the config value "hl" is the string "true".
        if (((String) AppConfig.config.get("hl")).equals("true")) {
            footerLogo = (ImageView)findViewById(ResourceUtils.getIdentifier(this, "id", "hs__helpshiftActivityFooter"));
            Drawable logoDrawable = DrawableLoader.loadDrawable(this, (String) AppConstants.values.get("newHSLogo"));
            footerLogo.setImageDrawable(logoDrawable);
            footerLogo.setBackgroundResource(android.R.color.black);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean value;
        // The up button finishes at once and sets no result.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            value = true;
        } else
        {
            value = super.onOptionsItemSelected(menuItem);
        }
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data intent is ignored even when the codes match.
        if (data != null) {
            Boolean finish = Boolean.valueOf(data.getBooleanExtra("callFinish", false));
            if (requestCode == HelpshiftActivity.requestCode && resultCode == RESULT_OK && finish.booleanValue() && !showConversation.booleanValue())
                finish();
        }
    }
}
