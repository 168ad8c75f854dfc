/*
 * Shows the user's family members as swipeable pages under a dot-icon tab strip, plus bottom
 * buttons that open screens for the member on the current page. onCreate builds the views.
 * onResume chooses between the member pager and a partial-profile view, and subscribes to the
 * shared family list so refereshFamilyList can copy its members into memberListToDisplay and
 * rebuild the pager on the UI thread. That list backs the adapter, the buttons and the menus. The
 * member id saved in onPause restores the page on the next refresh, and email-verification replies
 * arrive in onResponse keyed by method name.
 */
package com.selsadex.xtremum.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.IntentCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.SessionTokenHandler;
import com.selsadex.controller.ProfileHandler;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.XtrSlidingTabStrip;
import com.selsadex.model.custom.views.XtrViewPager;
import com.selsadex.observer.FamilyListObserver;
import com.selsadex.view.Member;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.AboutUS;
import com.selsadex.xtremum.MasterSearchActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.CareTeamActivity;
import com.selsadex.xtremum.controller.ImportHealthProfile;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the bottom buttons, as network response listener for the OTP
 * requests, as popup menu listener for the header overflow menu, and as observer of the family
 * list, so one instance is handed to each of these sources.
 */
public class MyFamilyActivity extends com.selsadex.view.MyFamilyActivity
        implements View.OnClickListener, XtrAPIRequestHandler.XtrAPIResponseListener, PopupMenu.OnMenuItemClickListener, FamilyListObserver {

    protected static final String TAG = MyFamilyActivity.class.getSimpleName();

    protected RelativeLayout rltFamilyListContainer, layoutEmailVerifiedStatus;
    protected RelativeLayout rltPartialProfile;
    protected Handler mHandler;
    protected ProgressBar pbLoading, pbLoadingEV;
    protected Button btnAppointments, btnSearchDoctor, btnMedications, btnAboutUs, btnNews, btnLabs, btnRateApp, btnCareTeam, btnDocuments, btnSurveys, btnResend, btnHelp;
    protected ScrollView scrBottomMenuContainer;
    protected LinearLayout lnrBottomMenusRow2, metrolnrBottomMenusRow2, lnrBottomMenusContainer, lnrBottomMenusContainer1;
    protected LayoutInflater mInflater;
    protected Context mAppContext;
    protected View headerView, previousSelectedTab;
    protected TextView txtHeaderTitle;
    protected ImageView imgLeftHeader, imgRightHeader, imgMiddleHeader;
    protected MyPagerAdapter adapter;
    protected XtrSlidingTabStrip tabs;
    protected XtrViewPager pager;
    /**
     * Members shown in the pager, in page order; the adapter reads its size and entries directly,
     * so it must only change on the UI thread just before notifyDataSetChanged, as
     * refereshFamilyList does.
     */
    protected ArrayList<Member> memberListToDisplay;
    protected int selectedPosition;
    protected ImageButton optionMenu;

    /**
     * These two method names are sent as the request method and then compared, ignoring case, in
     * onResponse to tell which reply arrived.
     */
    protected final String OTP_REGENERATE_METHOD = "regenerateOtp";
    protected final String EMAIL_FLAG = "ACT_EMAIL";
    protected final String OTP_VERIFICATION_STATUS = "getContactVerifiedStatus";
    /**
     * Cache of the "Self" member's details for the add-member screen; they start empty and keep
     * their last values when no member has that relation.
     */
    protected String strEmailId = "", strPhoneNo = "", strRelationType = "", strFirstName = "", strMiddleName = "", strLastName = "", strGender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The view lookups in setupUI need the layout set first, and memberListToDisplay must
        // exist before it because the adapter created there reads it in getCount.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
        setContentView(R.layout.activity_family_list);
        DeviceUtilities.hideStatusBar(this);
        mHandler = new Handler();
        mAppContext = getApplicationContext();
        mInflater = getLayoutInflater();
        memberListToDisplay = new ArrayList<Member>();
        setupUI();
    }

    /**
     * Finds and configures every view once: the header, the bottom button set that fits the
     * running package, the tab strip listener, the pager adapter and the button click listeners.
     */
    private void setupUI() {

        lnrBottomMenusContainer = (LinearLayout) findViewById(R.id.lnrBottomMenusContainer);
        lnrBottomMenusContainer1 = (LinearLayout) findViewById(R.id.lnrBottomMenusContainer1);
        metrolnrBottomMenusRow2 = (LinearLayout) findViewById(R.id.metrolnrBottomMenusRow2);
        lnrBottomMenusRow2 = (LinearLayout) findViewById(R.id.lnrBottomMenusRow2);
        btnAppointments = (Button) findViewById(R.id.btnAppointment);
        btnMedications = (Button) findViewById(R.id.btnMedication);
        btnSearchDoctor = (Button) findViewById(R.id.btnSearchDoctor);
        btnAboutUs = (Button) findViewById(R.id.btnAboutUs);
        btnNews = (Button) findViewById(R.id.btnNews);
        btnSurveys = (Button) findViewById(R.id.btnSurveys);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        rltFamilyListContainer = (RelativeLayout) findViewById(R.id.rltFamilyListContainer);
        rltPartialProfile = (RelativeLayout) findViewById(R.id.rltPartialProfile);
        scrBottomMenuContainer = (ScrollView) findViewById(R.id.scrBottomMenuContainer);
        layoutEmailVerifiedStatus = (RelativeLayout) findViewById(R.id.layoutEmailVerifiedStatus);
        pbLoadingEV = (ProgressBar) findViewById(R.id.pbLoadingEV);
        btnResend = (Button) findViewById(R.id.btnResend);
        btnResend.setPaintFlags(btnResend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        headerView = findViewById(R.id.inHeader);
        imgLeftHeader = (ImageView) headerView.findViewById(R.id.imgLeftHeader);
        txtHeaderTitle = (TextView) headerView.findViewById(R.id.txtHeaderTitle);
        imgMiddleHeader = (ImageView) headerView.findViewById(R.id.imgMiddleHeader);
        imgRightHeader = (ImageView) headerView.findViewById(R.id.imgRightHeader);

        headerView.setBackgroundColor(Color.TRANSPARENT);
        imgLeftHeader.setVisibility(View.VISIBLE);
        txtHeaderTitle.setVisibility(View.GONE);
        imgRightHeader.setVisibility(View.VISIBLE);

        View line = headerView.findViewById(R.id.headerHorizontalLine);
        line.setVisibility(View.GONE);

        imgMiddleHeader.setImageResource(R.drawable.title_middle_logo);
        imgRightHeader.setImageResource(R.drawable.ic_menu_overflow);
        imgRightHeader.setPadding(10, 10, 10, 10);

        // The popup is built fresh on each tap, and prepareOptionMenu runs before show so item
        // visibility reflects the current profile and family list state.
        imgRightHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(MyFamilyActivity.this, v);
                popupMenu.setOnMenuItemClickListener(MyFamilyActivity.this);
                popupMenu.inflate(R.menu.menu_family_list);
                prepareOptionMenu(popupMenu.getMenu());
                popupMenu.show();
            }
        });

        // lnrLayoutToHandleClicks is the container searched for the care team and help buttons,
        // and lnrBottomMenuLayoutRow2 is the row searched for the rate and labs buttons; each
        // branch below picks both.
        LinearLayout lnrLayoutToHandleClicks, lnrBottomMenuLayoutRow2;

        // The bottom menu layout differs per branded app package
        if (mAppContext.getPackageName().equals("com.selsadex.xtremum")) {
            imgLeftHeader.setImageResource(R.drawable.app_title_logo);
            imgMiddleHeader.setVisibility(View.GONE);
            lnrBottomMenusContainer1.setVisibility(View.VISIBLE);
            lnrBottomMenusContainer.setVisibility(View.GONE);
            lnrBottomMenusRow2.setVisibility(View.VISIBLE);
            metrolnrBottomMenusRow2.setVisibility(View.GONE);
            findViewById(R.id.lnrLeftHeader).setClickable(false);
            lnrLayoutToHandleClicks = lnrBottomMenusContainer1;
            // In this branch the second row is a view distinct from lnrBottomMenusRow2, and
            // btnLabs is not looked up at all.
            lnrBottomMenuLayoutRow2 = (LinearLayout) findViewById(R.id.chlnrBottomMenusRow2);
        } else if (mAppContext.getPackageName().equals("com.selsadex.metropolis")) {
            lnrBottomMenusContainer1.setVisibility(View.GONE);
            lnrBottomMenusContainer.setVisibility(View.VISIBLE);
            imgLeftHeader.setImageResource(R.drawable.ic_top_back);
            imgMiddleHeader.setImageResource(R.drawable.app_logo);
            imgMiddleHeader.setVisibility(View.VISIBLE);
            lnrBottomMenusRow2.setVisibility(View.GONE);
            metrolnrBottomMenusRow2.setVisibility(View.VISIBLE);
            lnrLayoutToHandleClicks = lnrBottomMenusContainer;
            lnrBottomMenuLayoutRow2 = metrolnrBottomMenusRow2;
            btnLabs = (Button) lnrBottomMenuLayoutRow2.findViewById(R.id.btnLabs);
        } else {
            lnrBottomMenusContainer1.setVisibility(View.GONE);
            lnrBottomMenusContainer.setVisibility(View.VISIBLE);
            imgLeftHeader.setImageResource(R.drawable.ic_top_back);
            imgMiddleHeader.setVisibility(View.VISIBLE);
            lnrBottomMenusRow2.setVisibility(View.VISIBLE);
            metrolnrBottomMenusRow2.setVisibility(View.GONE);
            findViewById(R.id.lnrLeftHeader).setClickable(false);
            lnrLayoutToHandleClicks = lnrBottomMenusContainer;
            lnrBottomMenuLayoutRow2 = lnrBottomMenusRow2;
            btnLabs = (Button) lnrBottomMenuLayoutRow2.findViewById(R.id.btnLabs);
        }
        btnRateApp = (Button) lnrBottomMenuLayoutRow2.findViewById(R.id.btnRateApp);
        btnCareTeam = (Button) lnrLayoutToHandleClicks.findViewById(R.id.btnCareTeam);
        // Documents is found in the whole activity rather than in the chosen container.
        btnDocuments = (Button) findViewById(R.id.btnDocuments);
        btnHelp = (Button) lnrLayoutToHandleClicks.findViewById(R.id.btnHelp);

        tabs = (XtrSlidingTabStrip) findViewById(R.id.indicator);
        tabs.setShouldExpand(false);
        // Only selection is handled: the icon in the newly selected tab is marked selected and the
        // previously remembered tab's icon is cleared, e.g. moving from page 0 to page 2 selects
        // tab 2's icon, deselects tab 0's and remembers tab 2.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.i("TAG", "onClick, onPageSelected tab= " + position);
                ((LinearLayout) tabs.getChildAt(0)).getChildAt(position).findViewById(R.id.imgTabIcon).setSelected(true);
                if (previousSelectedTab != null)
                    previousSelectedTab.findViewById(R.id.imgTabIcon).setSelected(false);
                previousSelectedTab = ((LinearLayout) tabs.getChildAt(0)).getChildAt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter starts with whatever memberListToDisplay holds, which is empty here; pages
        // appear once refereshFamilyList fills the list and notifies the adapter.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager = (XtrViewPager) findViewById(R.id.viewPagerFamilyMembers);
        pager.setAdapter(adapter);

        btnCareTeam.setOnClickListener(this);
        btnDocuments.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnRateApp.setOnClickListener(this);
        btnSearchDoctor.setOnClickListener(this);
        btnAppointments.setOnClickListener(this);
        btnMedications.setOnClickListener(this);

        // btnLabs is assigned only in the second and third package branches, so in the first
        // branch it stays null and gets no listener.
        if (btnLabs != null)
            btnLabs.setOnClickListener(this);

        btnAboutUs.setOnClickListener(this);
        btnNews.setOnClickListener(this);
        btnSurveys.setOnClickListener(this);
    }

    /**
     * Its public void method taking a View matches the signature Android requires for a handler
     * named in a layout's onClick attribute; it closes the screen with the slide-out animation.
     */
    public void BackPress(View v) {

        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    /**
     * Shows add-member and import only once a profile exists, log-out only for the package
     * compared here, and preferences only when the family list has at least one member.
     */
    protected void prepareOptionMenu(Menu menu) {

        MenuItem menuAddMember = menu.findItem(R.id.menu_add_member);
        MenuItem menuLogOut = menu.findItem(R.id.menu_log_out);
        MenuItem menuPreferences = menu.findItem(R.id.menu_preferences);
        MenuItem menuImportHealthProfile = menu.findItem(R.id.menu_importProfile);

        if (new SessionTokenHandler(mAppContext).isProfileCreated()) {
            menuAddMember.setVisible(true);
            menuImportHealthProfile.setVisible(true);
        } else {
            menuAddMember.setVisible(false);
            menuImportHealthProfile.setVisible(false);
        }

        if (mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.xtremum")) {
            menuLogOut.setVisible(true);
        } else {
            menuLogOut.setVisible(false);
        }

        if (familyMemberList != null && familyMemberList.size() > 0)
            menuPreferences.setVisible(true);
        else
            menuPreferences.setVisible(false);
    }

    /**
     * Gives the view full width, zero height and the given weight, so inside a vertical
     * LinearLayout it takes a share of the spare height; e.g. weights 1 and 2 split it one third
     * to two thirds.
     */
    private void setWeightToLayout(View layout, float weight) {

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
        layout.setLayoutParams(param);
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.d(TAG, "OnResume called");

        scrBottomMenuContainer.setBackgroundColor(getResources().getColor(R.color.pc_white));

        // With a profile, the pager is shown and the screen subscribes to the shared list; the
        // first fill is triggered here only when the source has members but neither the display
        // list nor the adapter has any, later changes arriving through the observer callback.
        if (new SessionTokenHandler(mAppContext).isProfileCreated()) {
            rltFamilyListContainer.setVisibility(View.VISIBLE);
            rltPartialProfile.setVisibility(View.GONE);

            familyMemberList = ((CoreSystemContext) (mAppContext)).getFamilyMemberList(mAppContext);
            // A spinner is shown while the shared list reports it is still loading;
            // refereshFamilyList hides it again.
            if (familyMemberList.getState() == FamilyMemberList.FamilyListState.DATA_LOADING)
                pbLoading.setVisibility(View.VISIBLE);
            familyMemberList.subscribe(this);
            if (familyMemberList.getMemberList().size() > 0 && memberListToDisplay.size() == 0 && adapter.getCount() == 0) {
                pbLoading.setVisibility(View.VISIBLE);
                refereshFamilyList();
            }
        } else {
            rltFamilyListContainer.setVisibility(View.GONE);
            rltPartialProfile.setVisibility(View.VISIBLE);
            // Without a profile the pager data is dropped and the partial profile view asks the
            // user to create one.
            memberListToDisplay.clear();
            setupPartialProfileView();
        }

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // With a "showPopUp" extra the profile creation flow starts on this resume; the extra
            // is removed only when it is true and the next screen code is the book appointment
            // screen, otherwise it stays and the flow starts again on every later resume.
            if (bundle != null && bundle.containsKey("showPopUp")) {

                if (bundle.getBoolean("showPopUp") && Constants.nextScreenCode == Constants.BOOK_APPOINTMENT_SCREEN)
                    getIntent().removeExtra("showPopUp");

                getIntent().putExtra("from", getClass().getSimpleName());
                ProfileHandler profileHandler = new ProfileHandler(this);
                profileHandler.createProfile(getSupportFragmentManager());
            }
        }
    }

    /**
     * Fills the partial profile card with the stored user name and wires its button to open the
     * registration activity, loaded by class name, with the stored credentials and ids.
     */
    public void setupPartialProfileView() {

        String userEmail = preferenceManager.getStringValue("USER_NAME");
        CustomizableTextView txtMemberName = (CustomizableTextView) findViewById(R.id.txtMemberName);
        txtMemberName.setText(userEmail);

        Button btnCreateProfile = (Button) findViewById(R.id.btnCreateProfile);
        btnCreateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userId, personId, userEmail, userPassword;
                userId = preferenceManager.getStringValue("USERID");
                personId = preferenceManager.getStringValue("PERSONID");
                userEmail = preferenceManager.getStringValue("USER_NAME");
                userPassword = preferenceManager.getStringValue("PASSWORD");

                Class className = null;
                try {
                    className = Class.forName("com.selsadex.xtremum.view.RegistrationActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                Intent intentRegister = new Intent(MyFamilyActivity.this, className);
                intentRegister.putExtra("action", "CreateProfile");
                intentRegister.putExtra("type", "Manually");
                intentRegister.putExtra("from", "Registration");
                intentRegister.putExtra("userEmail", userEmail);
                intentRegister.putExtra("userPassword", userPassword);

                Log.e("TAG", "registration uname check=" + userEmail);
                // The stored ids are sent as ints, so when present they must be decimal integer
                // strings, as Integer.parseInt throws otherwise; a null id is left out.
                if (personId != null)
                    intentRegister.putExtra("personID", Integer.parseInt(personId));
                if (userId != null)
                    intentRegister.putExtra("userID", Integer.parseInt(userId));

                intentRegister.putExtra("userEmail", userEmail);

                startActivity(intentRegister);
                overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
            }
        });
    }

    /**
     * Opens the in-app web view for the given action under the survey title;
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task by clearing the activities
     * above it.
     */
    private void openWebView(String action) {

        Intent service = new Intent(this, WebViewActivity.class);
        service.putExtra("action", action);
        service.putExtra("title", getResources().getString(R.string.survey));
        service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(service);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_log_out)
            sessionManager.logOut(this, pbLoading);

        else if (item.getItemId() == R.id.menu_add_member) {
            // Scans for the first member whose relation equals "Self" exactly, copies its details
            // into the cached fields and stops; e.g. with relations [Spouse, Self] it copies index
            // 1.
            int x = 0;
            while (x < memberListToDisplay.size()) {
                if (memberListToDisplay.get(x).getRelation().equals("Self")) {
                    strEmailId = memberListToDisplay.get(x).getEmail();
                    strPhoneNo = memberListToDisplay.get(x).getNumber();
                    strRelationType = memberListToDisplay.get(x).getRelation();
                    strFirstName = memberListToDisplay.get(x).getFName();
                    strMiddleName = memberListToDisplay.get(x).getMname();
                    strLastName = memberListToDisplay.get(x).getLname();
                    strGender = memberListToDisplay.get(x).getGender();
                    break;
                } else x++;
            }

            Intent intent = new Intent(this, MemberRelationActivity.class);

            intent.putExtra("action", "AddMember");
            intent.putExtra("type", "Manually");
            intent.putExtra("from", "MyFamily");
            intent.putExtra("strEmailId", strEmailId);
            intent.putExtra("strPhoneNo", strPhoneNo);
            intent.putExtra("strRelationType", strRelationType);
            intent.putExtra("strFirstName", strFirstName);
            intent.putExtra("strMiddleName", strMiddleName);
            intent.putExtra("strLastName", strLastName);
            intent.putExtra("strGender", strGender);
            // Request code 102 is the one onActivityResult checks for a finished add-member flow.
            startActivityForResult(intent, 102);
        } else if (item.getItemId() == R.id.menu_preferences) {

            // Acts on the member shown on the current page, whose position indexes
            // memberListToDisplay because the adapter's page order follows that list.
            int position = pager.getCurrentItem();
            Member selectedMember = memberListToDisplay.get(position);
            Log.i("Tag", "MEMBER, name = " + selectedMember.getFName());
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("patientId", selectedMember.getPatientId());
            intent.putExtra("personId", selectedMember.getMember_id());
            startActivity(intent);
        }
        // This is a separate if rather than part of the chain above, and it acts only when at
        // least one member is displayed.
        if (item.getItemId() == R.id.menu_importProfile && memberListToDisplay.size() > 0) {
            int index = pager.getCurrentItem();
            memberListToDisplay.get(index).getPatientId();
            Intent importProfileIntent = new Intent(this, ImportHealthProfile.class);
            importProfileIntent.putExtra("patientId", memberListToDisplay.get(index).getPatientId());
            startActivity(importProfileIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only for the package compared here, a successful add-member result (request 102) passes
        // RESULT_OK up, opens that package's home screen loaded by class name and closes this
        // screen; other packages and codes do nothing here.
        if (mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipalcampusclinics")) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 102) {

                    setResult(RESULT_OK);
                    Class homeScreen = null;

                    try {
                        homeScreen = Class.forName("com.selsadex.manipalcampusclinics.controller.HomeScreen");

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    Intent homeIntent = new Intent(this, homeScreen);
                    startActivity(homeIntent);
                    this.finish();
                }
            }
        }
    }

    /**
     * Opens the member master screen for the member on the current page with the given action
     * string; when no member is displayed it does nothing.
     */
    protected void redirectToMasterScreen(String action) {

        int position = pager.getCurrentItem();

        if (memberListToDisplay != null && memberListToDisplay.size() > 0) {
            Member member = memberListToDisplay.get(position);
            if (member != null) {

                Intent documentIntent = new Intent(mAppContext, MyFamilyMemberMasterActivity.class);
                documentIntent.putExtra("patientName", member.getFName());
                documentIntent.putExtra("patientId", member.getPatientId());
                documentIntent.putExtra("personId", member.getMember_id());
                documentIntent.putExtra("action", action);
                startActivity(documentIntent);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; documents, appointments, medication and labs each open
     * the master screen for the current member with their own action string.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (viewId == R.id.btnCareTeam) {
            Intent intent = new Intent(this, CareTeamActivity.class);
            intent.putExtra("action", Constants.ACTION_ADD);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (viewId == R.id.btnRateApp) {
            Uri uri = Uri.parse("market://details?id=" + mAppContext.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // Opening the store listing throws ActivityNotFoundException when nothing handles the
            // market URI; the catch ignores it so the tap has no effect.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
            }

        } else if (viewId == R.id.btnDocuments) {
            redirectToMasterScreen("showDocuments");

        } else if (viewId == R.id.btnHelp) {
            hs.showSupport(this);

        } else if (viewId == R.id.btnSearchDoctor) {
            Intent searchIntent = new Intent(this, MasterSearchActivity.class);
            searchIntent.putExtra("from", "MyFamily");
            startActivity(searchIntent);

        } else if (viewId == R.id.btnAppointment) {
            redirectToMasterScreen("showAppointments");

        } else if (viewId == R.id.btnMedication) {
            redirectToMasterScreen("showMedication");
        } else if (viewId == R.id.btnLabs) {
            redirectToMasterScreen("showLabtest");
        } else if (viewId == R.id.btnAboutUs) {
            Intent service = new Intent(this, AboutUS.class);
            service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(service);
        } else if (viewId == R.id.btnSurveys) {
            openWebView("OpenSurvey");
        } else if (viewId == R.id.btnNews) {
            Intent service = new Intent(this, NewsAndUpdateActivity.class);
            service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(service);

        } else if (viewId == R.id.btnResend) {
            handleResend();
        }
    }

    /**
     * Hides the resend link and shows the banner spinner, then posts the email staging type to the
     * regenerate method; the reply is routed by method name in onResponse to resetOTPUI.
     */
    private void handleResend() {

        try {
            pbLoadingEV.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stagingType", EMAIL_FLAG);
            XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, OTP_REGENERATE_METHOD, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the page index of the member whose id equals the one saved in onPause, or 0 when
     * none matches; e.g. ids [5, 9, 12] with saved id 9 give 1, and saved id 7 gives 0.
     */
    private int getIndexOfRecord() {
        int pos = 0;
        for (int i = 0; i < memberListToDisplay.size(); i++) {
            long id = memberListToDisplay.get(i).getMember_id();
            if (id == Constants.memeberId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onBackPressed() {
        // After the default handling, backPressed restarts the main menu task.
        super.onBackPressed();
        backPressed();
    }

    @Override
    protected void onPause() {

        Log.d(TAG, "onPause called");
        super.onPause();

        // Saves the current member's id so the next refereshFamilyList reopens that member's page;
        // nothing is saved when the list is empty.
        if (memberListToDisplay != null && memberListToDisplay.size() > 0)
            Constants.memeberId = memberListToDisplay.get(pager.getCurrentItem()).getMember_id();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "Ondestroy called");
        // Pairs with the subscribe in onResume so the shared list stops notifying this activity
        // once it is destroyed.
        if (familyMemberList != null)
            familyMemberList.unsubscribe(this);
    }

    /**
     * Observer callback that rebuilds the pager from the shared list; wrapping the work in
     * runOnUiThread lets it be called from any thread, since it touches views and the adapter's
     * backing list.
     */
    @Override
    public void refereshFamilyList() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                pbLoading.setVisibility(View.GONE);
                // An empty or missing list leaves the previous pages in place and only hides the
                // spinner.
                if (familyMemberList != null && familyMemberList.size() > 0) {

                    memberListToDisplay.clear();
                    // The members are copied from the map's values, so page order follows that
                    // map's iteration order.
                    memberListToDisplay.addAll(new ArrayList<Member>(familyMemberList.getFamilyMemberMap().values()));

                    int pos = 0;
                    // A saved id of 0 or less means no earlier selection, so the first page is
                    // used without searching.
                    if (Constants.memeberId > 0)
                        pos = getIndexOfRecord();

                    Log.i("TAG", "PAGER REFERSH, memeber Pos " + pos);
                    Log.i("TAG", "PAGER REFERSH, memberListToDisplay = " + memberListToDisplay.size());
                    // Setting the adapter again, together with getItemPosition returning
                    // POSITION_NONE, makes the pager drop its current pages and rebuild them for
                    // the new list.
                    pager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The tab strip must be bound to the pager before its child tabs can be looked
                    // up by position just below.
                    tabs.setViewPager(pager);
                    pager.setCurrentItem(pos);

                    // Remembered here so the page change listener can clear this tab when another
                    // page is selected.
                    previousSelectedTab = ((LinearLayout) tabs.getChildAt(0)).getChildAt(pos);
                    previousSelectedTab.setSelected(true);

                    // With a single member the strip is made INVISIBLE, which hides the lone dot
                    // but keeps its space in the layout.
                    if (adapter.getCount() == 1) {
                        tabs.setVisibility(View.INVISIBLE);
                    } else {
                        tabs.setVisibility(View.VISIBLE);
                    }
                    // Rebuilds the options menu because the preferences item depends on the member
                    // count.
                    supportInvalidateOptionsMenu();
                }
            }
        });
    }

    /**
     * Asks the server by GET whether the stored user name is verified; the reply is handled in
     * onResponse, and a failure building the request is ignored.
     */
    public void verifyEmail() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contact", preferenceManager.getStringValue("USER_NAME"));
            XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.GET, OTP_VERIFICATION_STATUS, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the spinner for the mail sent indicator, then after 500 ms hides it and shows the
     * resend link again.
     */
    private void resetOTPUI() {

        pbLoadingEV.setVisibility(View.GONE);
        layoutEmailVerifiedStatus.findViewById(R.id.btnMailSend).setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                layoutEmailVerifiedStatus.findViewById(R.id.btnMailSend).setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * Loads the running package's main menu class by name and starts it with
     * makeRestartActivityTask, which clears the task and starts it fresh; when the class is
     * missing this screen just finishes.
     */
    private void backPressed() {

        Class className;

        try {
            className = Class.forName(mAppContext.getPackageName() + ".controller.MainMenu");
            Intent intentAddFamily = new Intent(this, className);
            ComponentName cn = intentAddFamily.getComponent();
            Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
            startActivityForResult(mainIntent, 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            finish();
        }

        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    /**
     * Stores the verified flag, turns the banner to its success colour with the verified
     * indicator, then hides the whole banner after 3000 ms.
     */
    private void emailVerifyUI() {

        preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", true);
        preferenceManager.commitChanges();
        btnResend.setVisibility(View.GONE);
        layoutEmailVerifiedStatus.findViewById(R.id.txtEmailMSG).setVisibility(View.GONE);
        layoutEmailVerifiedStatus.setBackgroundColor(mAppContext.getResources().getColor(R.color.email_verification_sucess));
        layoutEmailVerifiedStatus.findViewById(R.id.btnMailSend).setVisibility(View.GONE);
        layoutEmailVerifiedStatus.findViewById(R.id.btnEmailVerified).setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                layoutEmailVerifiedStatus.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void onResponse(String response, String methodName) {

        // The regenerate reply resets the resend UI whatever its content; the status reply is
        // parsed for the "isVarified" boolean, and unparsable JSON or a missing key counts as not
        // verified.
        if (OTP_REGENERATE_METHOD.equalsIgnoreCase(methodName)) resetOTPUI();
        else if (OTP_VERIFICATION_STATUS.equalsIgnoreCase(methodName)) {

            boolean isVerifed = false;
            try {
                JSONObject obj = new JSONObject(response);
                isVerifed = obj.getBoolean("isVarified");
            } catch (Exception e) {
            }

            if (isVerifed)
                emailVerifyUI();
        }
    }

    @Override
    public void onError(VolleyError err) {

    }

    /**
     * Handles the header popup with the same actions as onOptionsItemSelected, returning true when
     * an item was acted on so the popup treats the click as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean isConsumed = false;

        if (item.getItemId() == R.id.menu_log_out) {
            sessionManager.logOut(this, pbLoading);
            isConsumed = true;
        } else if (item.getItemId() == R.id.menu_add_member) {

            int x = 0;
            while (x < memberListToDisplay.size()) {
                if (memberListToDisplay.get(x).getRelation().equals("Self")) {
                    strEmailId = memberListToDisplay.get(x).getEmail();
                    strPhoneNo = memberListToDisplay.get(x).getNumber();
                    strRelationType = memberListToDisplay.get(x).getRelation();
                    strFirstName = memberListToDisplay.get(x).getFName();
                    strMiddleName = memberListToDisplay.get(x).getMname();
                    strLastName = memberListToDisplay.get(x).getLname();
                    strGender = memberListToDisplay.get(x).getGender();
                    break;
                } else x++;
            }

            Intent intent = new Intent(this, MemberRelationActivity.class);

            intent.putExtra("action", "AddMember");
            intent.putExtra("type", "Manually");
            intent.putExtra("from", "MyFamily");
            intent.putExtra("strEmailId", strEmailId);
            intent.putExtra("strPhoneNo", strPhoneNo);
            intent.putExtra("strRelationType", strRelationType);
            intent.putExtra("strFirstName", strFirstName);
            intent.putExtra("strMiddleName", strMiddleName);
            intent.putExtra("strLastName", strLastName);
            intent.putExtra("strGender", strGender);
            startActivityForResult(intent, 102);
            isConsumed = true;
        } else if (item.getItemId() == R.id.menu_preferences) {

            int position = pager.getCurrentItem();
            Member selectedMember = memberListToDisplay.get(position);
            Log.i("Tag", "MEMBER, name = " + selectedMember.getFName());
            Intent settingIntent = new Intent(this, SettingsActivity.class);
            settingIntent.putExtra("patientId", selectedMember.getPatientId());
            settingIntent.putExtra("personId", selectedMember.getMember_id());
            startActivity(settingIntent);

            isConsumed = true;
        }

        // As in onOptionsItemSelected, import is checked separately and needs at least one
        // displayed member.
        if (item.getItemId() == R.id.menu_importProfile && memberListToDisplay.size() > 0) {
            int index = pager.getCurrentItem();
            memberListToDisplay.get(index).getPatientId();
            Intent importProfileIntent = new Intent(this, ImportHealthProfile.class);
            importProfileIntent.putExtra("patientId", memberListToDisplay.get(index).getPatientId());
            startActivity(importProfileIntent);

            isConsumed = true;
        }

        return isConsumed;
    }

    /**
     * One page per entry in memberListToDisplay, each a member fragment built from that member's
     * id, with a dot icon tab per page.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs show only the dot icon, so titles are empty.
            return "";
        }

        /**
         * StateListDrawable uses the first state set that matches, so pressed and selected show
         * the big dot and the empty set, placed last as the fallback, shows the small dot.
         */
        private StateListDrawable getSelector() {

            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.dot_big));
            states.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.dot_big));
            states.addState(new int[]{}, getResources().getDrawable(R.drawable.dot_small));
            return states;
        }

        @Override
        public int getCount() {

            Log.i("TAG", "PAGER, memberListToDisplay = " + memberListToDisplay.size());
            // Reads the live list size, so the list must not change between notifications or the
            // pager sees a count that no longer matches.
            return memberListToDisplay.size();
        }

        @Override
        public Fragment getItem(int position) {

            Member member = memberListToDisplay.get(position);
            return MyFamilyFragment.newInstance(mAppContext, member.getMember_id());
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces notifyDataSetChanged to rebuild all pages
            // instead of keeping them in place.
            return POSITION_NONE;
        }

        @Override
        public View getPageTabView(int i) {

            // Each tab gets its own selector instance so each icon keeps its own pressed and
            // selected state.
            View view = mInflater.inflate(R.layout.tab_family_member, null);
            ImageView imgTabIcon = (ImageView) view.findViewById(R.id.imgTabIcon);
            imgTabIcon.setImageDrawable(getSelector());

            return view;
        }
    }
}
