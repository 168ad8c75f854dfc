/*
 * Shows a full-screen picker of family relation tiles and opens AddMemberActivity for the one
 * tapped. onCreate stores the contact details from the launching intent's extras in fields and
 * wires every tile and the close icon to onClick. onClick maps the tapped tile's index to a
 * relation name, derives the relation label, member gender and marital status, highlights the
 * tile, then forwards all of it in the intent. When the add screen returns RESULT_OK for request
 * 102, this screen passes RESULT_OK on to its own caller and closes.
 */
package com.selsadex.xtremum.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.TypefaceTextView;

public class MemberRelationActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout lnrMother, lnrFather, lnrSpouse, lnrSon, lnrDaughter, lnrNewBorn,
            lnrGrandMother, lnrGrandFather, lnrOthers;

    // Entries line up by index with arraystrRelationTypes; the views are assigned in onCreate.
    LinearLayout lnrRelationShipType[] = {lnrMother, lnrFather, lnrSpouse, lnrSon, lnrDaughter, lnrNewBorn,
            lnrGrandMother, lnrGrandFather, lnrOthers,};
    /**
     * Each string must match a branch in getDetailsByRelationType, case-insensitively, or tapping
     * that tile leaves the derived fields at their previous values; for example "new born" is
     * turned into the label "Child".
     */
    String arraystrRelationTypes[] = {"mother", "father", "spouse", "son", "daughter", "new born",
            "grandmother", "grandfather", "others",};

    ImageView imgClose;
    /**
     * These empty defaults survive only when no extras bundle arrives; with a bundle,
     * Bundle.getString returns null for any key it lacks.
     */
    private String strEmailId = "";
    private String strPhoneNo = "";
    private String strRelationType = "";
    private String strFirstName = "";
    private String strMiddleName = "";
    private String strLastName = "";
    /**
     * Gender of the caller's own profile, used only to choose the opposite gender when the spouse
     * tile is tapped.
     */
    private String strGender = "";

    /**
     * Gender of the member being added, derived per relation; it is sent out under the "strGender"
     * key in place of strGender.
     */
    private String strMemberGender = "";
    private String strMarritalStatus = "";

    /**
     * Restyles all nine tiles in one pass, so only the tile whose view id equals btnID shows the
     * selected background and text colour and every other tile is reset to transparent with the
     * default colour.
     */
    private void setRelationShipTypeSelectedColor(int btnID) {
        for (int i = 0; i < lnrRelationShipType.length; i++) {
            LinearLayout lnrRelation = (LinearLayout) lnrRelationShipType[i];
            TypefaceTextView txtWord = (TypefaceTextView) lnrRelation.findViewById(R.id.txtWord);
            TypefaceTextView txtWord1 = (TypefaceTextView) lnrRelation.findViewById(R.id.txtWord1);
            TypefaceTextView txtLabel = (TypefaceTextView) lnrRelation.findViewById(R.id.txtLabel);
            if (lnrRelation.getId() == btnID) {
                lnrRelation.setBackgroundResource(R.drawable.submit_button_bg);
                // txtWord1 is null-checked because a tile may have no second word view, while
                // txtWord and txtLabel are dereferenced directly and must exist in every tile.
                if (txtWord1 != null)
                    txtWord1.setTextColor(getResources().getColor(R.color.member_relation_text_selected));
                txtWord.setTextColor(getResources().getColor(R.color.member_relation_text_selected));
                txtLabel.setTextColor(getResources().getColor(R.color.member_relation_text_selected));
            } else {
                lnrRelation.setBackgroundColor(Color.parseColor("#00000000"));
                if (txtWord1 != null)
                    txtWord1.setTextColor(getResources().getColor(R.color.member_relation_text_default));
                txtWord.setTextColor(getResources().getColor(R.color.member_relation_text_default));
                txtLabel.setTextColor(getResources().getColor(R.color.member_relation_text_default));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the slide-in-from-bottom enter animation, matched by the bottom_out exit used when
        // the screen closes.
        overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
        DeviceUtilities.hideStatusBar(MemberRelationActivity.this);
        setContentView(R.layout.layout_member_relation);
        ActionBar bar = getSupportActionBar();
        bar.hide();

        View headerView = findViewById(R.id.inHeader);

        ImageView imgLeftHeader = (ImageView) headerView.findViewById(R.id.imgLeftHeader);
        TextView txtHeaderTitle = (TextView) headerView.findViewById(R.id.txtHeaderTitle);
        headerView.setBackgroundResource(R.color.White);

        imgLeftHeader.setVisibility(View.GONE);
        txtHeaderTitle.setText(R.string.pick_a_family_member_to_add);
        imgLeftHeader.setImageResource(R.drawable.arrow);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strEmailId = extras.getString("strEmailId");
            strPhoneNo = extras.getString("strPhoneNo");
            strRelationType = extras.getString("strRelationType");
            strFirstName = extras.getString("strFirstName");
            strMiddleName = extras.getString("strMiddleName");
            strLastName = extras.getString("strLastName");
            strGender = extras.getString("strGender");

        }
        // The array must be filled here, before listeners are attached below, because onClick and
        // setRelationShipTypeSelectedColor compare against these entries by reference and id.
        lnrRelationShipType[0] = (LinearLayout) findViewById(R.id.lnrMotherLayout);
        lnrRelationShipType[1] = (LinearLayout) findViewById(R.id.lnrFatherLayout);
        lnrRelationShipType[2] = (LinearLayout) findViewById(R.id.lnrSpouseLayout);
        lnrRelationShipType[3] = (LinearLayout) findViewById(R.id.lnrSonLayout);
        lnrRelationShipType[4] = (LinearLayout) findViewById(R.id.lnrDaughterLayout);
        lnrRelationShipType[5] = (LinearLayout) findViewById(R.id.lnrNewBornLayout);
        lnrRelationShipType[6] = (LinearLayout) findViewById(R.id.lnrGrandMotherLayout);
        lnrRelationShipType[7] = (LinearLayout) findViewById(R.id.lnrGrandFatherLayout);
        lnrRelationShipType[8] = (LinearLayout) findViewById(R.id.lnrOthersLayout);


        imgClose = (ImageView) findViewById(R.id.imgCloseActivity);

        for (int i = 0; i < lnrRelationShipType.length; i++) {
            lnrRelationShipType[i].setOnClickListener(this);
        }


        imgClose.setOnClickListener(this);
        // Only under this exact package name is the header made transparent with a white title and
        // white close icon; otherwise the white header background set above stays.
        if (getPackageName().equals("com.selsadex.xtremum")) {
            findViewById(R.id.inHeader).setBackgroundColor(Color.TRANSPARENT);
            txtHeaderTitle.setTextColor(getResources().getColor(R.color.White));
            imgClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow_round_white));
        }


    }

    public void BackPress(View v) {

    }


    @Override
    public void onClick(View v) {
        // Views are compared by reference, so a click is matched only to the exact instances
        // stored in imgClose and the tile array.
        if (v == imgClose) {
            finish();
            overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
        } else {
            // The tapped tile's position selects its relation name; for example lnrSpouseLayout at
            // index 2 gives "spouse", and with a caller gender of "Male" the member gender becomes
            // "Female" and the marital status "Married".
            for (int i = 0; i < lnrRelationShipType.length; i++) {
                if (v == lnrRelationShipType[i]) {
                    String relationType = arraystrRelationTypes[i].toString();
                    // Must run before the intent is built, since it sets strRelationType,
                    // strMemberGender and strMarritalStatus, which the extras below read.
                    getDetailsByRelationType(relationType);
                    setRelationShipTypeSelectedColor(lnrRelationShipType[i].getId());
                    Intent intent = new Intent(MemberRelationActivity.this, AddMemberActivity.class);
                    intent.putExtra("action", "AddMember");
                    intent.putExtra("type", "Manually");
                    intent.putExtra("from", "MemberRelation");
                    intent.putExtra("strEmailId", strEmailId);
                    intent.putExtra("strPhoneNo", strPhoneNo);
                    intent.putExtra("strRelationType", strRelationType);
                    intent.putExtra("strFirstName", strFirstName);
                    intent.putExtra("strMiddleName", strMiddleName);
                    intent.putExtra("strLastName", strLastName);
                    intent.putExtra("strGender", strMemberGender);
                    intent.putExtra("strMarritalStatus", strMarritalStatus);
                    // Request code 102 is the value onActivityResult checks before closing this
                    // screen.
                    startActivityForResult(intent, 102);
                    break;
                }
            }
        }
    }


    /**
     * The parameter shadows the field of the same name, so the field is written through this; an
     * input matching no branch changes nothing.
     */
    private void getDetailsByRelationType(String strRelationType) {
        if (strRelationType.equalsIgnoreCase("mother")) {

            this.strRelationType = "Mother";
            strMemberGender = "Female";
            strMarritalStatus = "Married";

        } else if (strRelationType.equalsIgnoreCase("father")) {
            this.strRelationType = "Father";
            strMemberGender = "Male";
            strMarritalStatus = "Married";
        } else if (strRelationType.equalsIgnoreCase("spouse")) {
            this.strRelationType = "Spouse";
            // Any caller gender other than exactly "Male", including the empty default, makes the
            // spouse "Male".
            if (strGender.equals("Male"))
                strMemberGender = "Female";
            else
                strMemberGender = "Male";
            strMarritalStatus = "Married";
        } else if (strRelationType.equalsIgnoreCase("son")) {
            this.strRelationType = "Son";
            strMemberGender = "Male";
            strMarritalStatus = "";
        } else if (strRelationType.equalsIgnoreCase("daughter")) {
            this.strRelationType = "Daughter";
            strMemberGender = "Female";
            strMarritalStatus = "";
        } else if (strRelationType.equalsIgnoreCase("new born")) {
            // A new born gets the label "Child" with gender and marital status left empty for the
            // add screen to fill.
            this.strRelationType = "Child";
            strMemberGender = "";
            strMarritalStatus = "";
        } else if (strRelationType.equalsIgnoreCase("grandmother")) {
            this.strRelationType = "Grandmother";
            strMemberGender = "Female";
            strMarritalStatus = "Married";
        } else if (strRelationType.equalsIgnoreCase("grandfather")) {
            this.strRelationType = "Grandfather";
            strMemberGender = "Male";
            strMarritalStatus = "Married";
        } else if (strRelationType.equalsIgnoreCase("others")) {
            this.strRelationType = "Other";
            strMemberGender = "";
            strMarritalStatus = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "ACT_RESULT, requestCode = " + requestCode + "resultCode =  " + resultCode);
        // A cancelled or other result, or any other request code, leaves this screen open so the
        // user can pick another relation.
        if (resultCode == RESULT_OK && requestCode == 102) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the close icon, so both ways out slide the screen down.
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
    }
}
