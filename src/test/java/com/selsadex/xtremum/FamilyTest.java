/*
 * Drives the family screens through Robolectric against the test server held by the AppHost rule.
 * signIn seeds a user with a profile, her mother with a stored photo and any queued records, then
 * logs in through the UI and waits for the family pager to show both members. From that screen the
 * tests walk into adding a member, the record host and its side menu, the profile summary and
 * photo upload, profile editing with OTP, preferences and the overflow menu. Robolectric does not
 * launch started activities, so each step takes the next started intent from the host, starts it,
 * and hands results back with receiveResult.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.view.Member;
import com.selsadex.xtremum.controller.*;
import com.selsadex.xtremum.view.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import xtrws.Accounts;
import xtrws.Store;

/** The family screen, adding a member, a member's record host, profile and preferences. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own AppHost and
     * server store; the helpers below reach the store through host.server.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Set by signIn, so it is null in a test that never calls signIn.
     */
    private Store.User user;
    /**
     * The mother's Person row as stored, including the home phone added in signIn; tests read her
     * personId and patientId from it.
     */
    private JsonObject mother;
    /**
     * Built once per test instance; the same bytes are the mother's server photo and the file the
     * gallery returns, so they can be compared byte for byte.
     */
    private final byte[] photo = png();

    /** Asha (blood group B+) with her mother Meera, whose photo the server has, signed in through the UI. */
    private MyFamilyActivity signIn() throws Exception {
        // Rows are deep-copied before they are changed and then put back under "personId", so the
        // store's own objects are replaced rather than edited in place.
        Store store = host.server.store;
        user = Accounts.addUserWithProfile(store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        JsonObject self = store.get("Person", user.personId).deepCopy();
        // This blood group is what familyScreenShowsAPagePerMemberWithPhoto expects on the user's
        // card.
        self.addProperty("bloodGroupId", 123);
        store.put("Person", "personId", self);
        mother = Accounts.addMember(store, user, "Meera", "Rao", "02 Jun, 1960 12:00:00 AM", 102, 132).deepCopy();
        mother.addProperty("homePhoneNo", "0801234567");
        store.put("Person", "personId", mother);
        JsonObject row = new JsonObject();
        row.add("personId", mother.get("personId"));
        // The photo is stored Base64-encoded, and the test later expects the decoded bytes in the
        // member list.
        row.addProperty("photo", Base64.getEncoder().encodeToString(photo));
        store.put("UserPhoto", "personId", row);
        // Only records queued with serverHasRecord before this call are stored; each is given the
        // user's own patientId.
        for (String[] record : records) {
            JsonObject stored = com.google.gson.JsonParser.parseString(record[2]).getAsJsonObject();
            stored.add("patientId", self.get("patientId"));
            store.put(record[0], record[1], stored);
        }
        host.logIn();
        MyFamilyActivity family = host.next();
        // The stored date of birth "02 Jun, 1960 12:00:00 AM" is shown as "Jun 02, 1960"; seeing
        // it means the mother's page has loaded, not just the user's.
        AppHost.until(() -> AppHost.texts(family).contains("Jun 02, 1960"));
        return family;
    }

    /**
     * An 8x8 image filled with one colour and compressed to PNG at quality 100 gives a small,
     * valid image file.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads from the application's family member list, so it only reflects what the screens have
     * already loaded into it; tests wait on it before comparing.
     */
    private static Member member(long personId) {
        CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        return app.getFamilyMemberList(app).getFamilyMemberById(personId);
    }

    /**
     * Tapping the header icon opens a popup; the latest popup window Robolectric recorded is
     * searched for the ListView that holds the menu items.
     */
    private static ListView openMenu(Activity family) {
        AppHost.click(family, R.id.imgRightHeader);
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /**
     * The titles come from the adapter's MenuItem entries in adapter order, which is the order
     * shown in the popup.
     */
    private static List<String> menuTitles(Activity family) {
        ListAdapter adapter = openMenu(family).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(String.valueOf(((android.view.MenuItem) adapter.getItem(i)).getTitle()));
        return titles;
    }

    private static void chooseFromMenu(Activity family, String title) {
        // Opening the menu to read the titles leaves that popup behind, so the menu is opened
        // again and the click goes to the fresh list.
        int i = menuTitles(family).indexOf(title);
        ListView list = openMenu(family);
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        // The condition already holds; the call lets AppHost.until do whatever it does before it
        // checks, before the caller reads the result of the click.
        AppHost.until(() -> true);
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, or null if the
     * tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Checks the user's page (date of birth and blood group label) and then waits until the
     * mother's photo has been fetched into the member list.
     */
    @Test
    public void familyScreenShowsAPagePerMemberWithPhoto() throws Exception {
        MyFamilyActivity family = signIn();
        assertTrue(AppHost.texts(family).contains("Mar 12, 1985"));
        assertTrue(AppHost.texts(family).contains(family.getString(R.string.blood_group_) + "B +ve"));
        // The photo arrives after the page is shown, so the test waits for the bytes before
        // comparing them.
        AppHost.until(() -> member(mother.get("personId").getAsLong()).getImageByte() != null);
        assertArrayEquals(photo, member(mother.get("personId").getAsLong()).getImageByte());
        assertEquals("0801234567", member(mother.get("personId").getAsLong()).getNumber());
    }

    /**
     * The month is zero-based as DatePickerDialog.updateDate expects: (2012, 4, 9) is saved as "09
     * May, 2012 12:00:00 AM" and shown as "May 09, 2012".
     */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        AppHost.click(activity, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Pressing the positive button is what writes the date into the field; updateDate alone
        // only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until(() -> true);
    }

    /**
     * Goes from the family menu through the relation screen to the member form, then hands each
     * result back by hand, from form to relation screen and from relation screen to family screen.
     */
    @Test
    public void addingAMemberShowsItsPage() throws Exception {
        MyFamilyActivity family = signIn();
        chooseFromMenu(family, "Add member");
        Intent toRelation = host.nextIntent();
        MemberRelationActivity relation = host.start(toRelation);
        // The newborn row leads to a "Child" relation, as
        // relationGivesTheGenderAndAMemberNeedsAFirstName shows.
        AppHost.click(relation, R.id.lnrNewBornLayout);
        Intent toForm = host.nextIntent();
        AddMemberActivity form = host.start(toForm);
        AppHost.type(form, R.id.edtAddMemberFirstName, "Ravi");
        AppHost.click(form, R.id.rbAddMemberMale);
        pickDate(form, R.id.edtAddMemberDob, 2012, 4, 9);
        AppHost.click(form, R.id.btnAddMemberSave);
        AppHost.until(form::isFinishing);
        // The relation screen must finish once it gets the form's OK result; its own OK result is
        // then passed to the family screen, which reloads and shows the new member.
        shadowOf(relation).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(relation.isFinishing());
        shadowOf(family).receiveResult(toRelation, Activity.RESULT_OK, null);
        AppHost.until(() -> AppHost.texts(family).contains("May 09, 2012"));

        // The new member is found by first name, which is unique in this store.
        JsonObject saved = host.server.store.all("Person", "fname", "Ravi").get(0);
        assertEquals("137", saved.get("relationshipId").getAsString());
        assertEquals("101", saved.get("genderId").getAsString());
        assertEquals("09 May, 2012 12:00:00 AM", saved.get("dateOfBirth").getAsString());
        // The new member's card opens its summary at once.
        MyFamilyMemberMasterActivity records = openProfile(family, saved.get("personId").getAsLong());
        // Opening the new member's card at once shows that the family screen already holds the new
        // member.
        AppHost.until(() -> AppHost.texts(records).contains("May 09, 2012"));
    }

    /** The relation screen derives the member's gender; a member needs a first name. */
    @Test
    public void relationGivesTheGenderAndAMemberNeedsAFirstName() throws Exception {
        // For a female user, each row starts a fresh relation screen from the same intent, and the
        // extras on the form intent are joined with spaces.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberRelationActivity.class)
                .putExtra("strGender", "Female").putExtra("strLastName", "Rao");
        int[] rows = {R.id.lnrSpouseLayout, R.id.lnrMotherLayout, R.id.lnrNewBornLayout, R.id.lnrFatherLayout};
        // A child row sets no gender or marital status, so the two empty extras leave "Child"
        // followed by two spaces.
        String[] expected = {"Spouse Male Married", "Mother Female Married", "Child  ", "Father Male Married"};
        for (int i = 0; i < rows.length; i++) {
            AppHost.click(host.start(intent), rows[i]);
            Intent form = host.nextIntent();
            assertEquals(expected[i], form.getStringExtra("strRelationType") + " " + form.getStringExtra("strGender")
                    + " " + form.getStringExtra("strMarritalStatus"));
        }
        // With a male user the spouse becomes "Female", the reverse of the first pass where a
        // female user got a male spouse.
        MemberRelationActivity relation = host.start(intent.putExtra("strGender", "Male"));
        AppHost.click(relation, R.id.lnrSpouseLayout);
        AddMemberActivity form = host.start(host.nextIntent());
        assertEquals("Female", form.getIntent().getStringExtra("strGender"));
        // The date is set (20 Jan 1986) but the first name is left empty, so saving must stop at
        // the first-name check, show its toast and keep the form open.
        pickDate(form, R.id.edtAddMemberDob, 1986, 0, 20);
        AppHost.click(form, R.id.btnAddMemberSave);
        assertEquals(form.getString(R.string.please_enter_first_name), AppHost.toast());
        assertTrue(!form.isFinishing());
    }

    /** Without a session the screen goes to sign-in; without a profile, after login, it prompts to create one
     * and shows the e-mail and Create profile. */
    @Test
    public void familyScreenWithoutSessionOrProfile() throws Exception {
        // With no session the screen sends the user to sign-in and finishes at once.
        MyFamilyActivity noSession = host.start(new Intent(RuntimeEnvironment.getApplication(), MyFamilyActivity.class));
        assertEquals(LoginRegisterActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        assertTrue(noSession.isFinishing());

        // The account is added without a profile and with the phone marked verified.
        host.server.store.addUser("asha@example.com", "secret12", "9876543210").phoneVerified = true;
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        // The IntroCard flag is committed before logIn, so it is already stored when the family
        // screen starts.
        prefs.setBooleanValue("IntroCard", true);
        prefs.commitChanges();
        host.logIn();
        Intent toFamily = host.nextIntent();
        // Built through a controller so the test can later pause, resume and destroy the same
        // activity.
        ActivityController<MyFamilyActivity> controller = Robolectric.buildActivity(MyFamilyActivity.class, toFamily).setup();
        MyFamilyActivity family = controller.get();
        assertTrue(AppHost.texts(family).contains("asha@example.com"));
        // The create-profile prompt: Cancel only dismisses it; shown again on resume, Done opens the registration.
        assertTrue(prompt(family).getDialog().isShowing());
        assertEquals(family.getString(R.string.create_profile_other), message(family));
        prompt(family).getView().findViewById(R.id.btnCancel).performClick();
        AppHost.until(() -> prompt(family) == null);
        // Cancel must start nothing.
        assertEquals(null, shadowOf(family).getNextStartedActivity());
        // Pausing and resuming brings the prompt back; this time Done must open registration.
        controller.pause().resume();
        AppHost.until(() -> true);
        prompt(family).getView().findViewById(R.id.btnDone).performClick();
        assertEquals(RegistrationActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        AppHost.until(() -> prompt(family) == null);
        // Without a profile the overflow menu holds only "Log out".
        assertEquals(Arrays.asList("Log out"), menuTitles(family));
        AppHost.click(family, R.id.btnCreateProfile);
        assertEquals(RegistrationActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        // Book on a doctor's details prompts with the booking's message, also once the screen is recreated.
        AppHost.click(family, R.id.btnSearchDoctor);
        // Opens a doctor's details from search; booking there with no profile must show the prompt
        // with the booking message.
        SearchTest.tapRow(SearchTest.pick(host.next(), SearchTest.DOCTOR), 0);
        ActivityController<MasterSearchDetailsActivity> details = Robolectric.buildActivity(MasterSearchDetailsActivity.class, host.nextIntent()).setup();
        AppHost.click(details.get(), R.id.imgAddAppt);
        AppHost.until(() -> prompt(details.get()) != null);
        assertEquals(family.getString(R.string.create_profile_bookappointment), message(details.get()));
        // After recreate the prompt is looked up again by tag, and it must still carry the booking
        // message, not the default create-profile one.
        details.recreate();
        AppHost.until(() -> true);
        assertEquals(family.getString(R.string.create_profile_bookappointment), message(details.get()));
        controller.pause().stop().destroy();
    }

    /**
     * The prompt is a DialogFragment found by the createprofile string used as its tag; this
     * returns null once it has been dismissed.
     */
    private static android.support.v4.app.DialogFragment prompt(android.support.v4.app.FragmentActivity activity) {
        return (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.createprofile));
    }

    /** The create-profile prompt's message. */
    private static String message(android.support.v4.app.FragmentActivity activity) {
        // Throws if no prompt is showing, since prompt returns null then.
        return ((android.widget.TextView) prompt(activity).getView().findViewById(R.id.txtCreateProfileMessage)).getText().toString();
    }

    /**
     * The record kind currently shown is the fragment held in the host's content container.
     */
    private static Fragment content(MyFamilyMemberMasterActivity records) {
        return records.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The record host opens on the kind its action names; the side menu switches between the kinds. */
    @Test
    public void recordHostOpensOnItsActionAndSideMenuSwitches() throws Exception {
        // Uses the user's own page, the one the pager shows first.
        MyFamilyActivity family = signIn();
        AppHost.click(family, R.id.btnMedication);
        MyFamilyMemberMasterActivity records = host.next();
        assertEquals(MedicationFragment.class, content(records).getClass());
        assertEquals(user.personId, records.getPersonId());
        ListView menu = records.findViewById(R.id.list);
        assertEquals("Asha", ((MenuAdapter) menu.getAdapter()).getmTitles()[0]);
        // The side menu lists the record kinds in this order, so row i must show kinds[i].
        Class<?>[] kinds = {FamilyMemberProfile.class, VisitHistoryFragment.class, DocumentFragment.class,
                AppointmentFragment.class, MedicationFragment.class, ProblemsFragment.class, LabtestFragment.class,
                MultipleVitalsFragment.class, ImagingFragment.class, AllergyFragment.class, ImmunizationFragment.class};
        // Rows are walked from last to first, so the loop ends on the profile summary, whose texts
        // are checked below; toggle opens the side menu before each click.
        for (int i = kinds.length - 1; i >= 0; i--) {
            records.toggle();
            menu.performItemClick(null, i, i);
            AppHost.until(() -> true);
            assertEquals(kinds[i], content(records).getClass());
        }
        // The profile shows the first and last names separated by two spaces.
        assertTrue(AppHost.texts(records).contains("Asha  Rao"));
    }

    /** A record host whose member the family list doesn't hold yet restores that member, not the last one opened. */
    @Test
    public void recordHostRestoresItsOwnMember() throws Exception {
        MyFamilyActivity family = signIn();
        ViewPager pager = (ViewPager) family.findViewById(R.id.viewPagerFamilyMembers);
        // Page 1 is the mother, so the Documents button opens her records.
        pager.setCurrentItem(1);
        AppHost.click(family, R.id.btnDocuments);
        Intent toMeera = host.nextIntent();
        assertEquals(mother.get("personId").getAsLong(), toMeera.getLongExtra("personId", 0));
        // The mother's record host is run through to destroy with its state saved, so a member
        // from that run is left behind for the next host to pick up wrongly.
        Robolectric.buildActivity(MyFamilyMemberMasterActivity.class, toMeera).setup().pause().stop().saveInstanceState(new android.os.Bundle()).destroy();

        // The app is started anew on Asha's record while the family list is loading.
        CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        // An empty FamilyMemberList stands for the list still loading, so the new host cannot find
        // the user in it and must restore the member named by its own intent.
        app.setFamilyMemberList(new FamilyMemberList(app));
        MyFamilyMemberMasterActivity records = host.start(new Intent(app, MyFamilyMemberMasterActivity.class)
                .putExtra("patientName", "Asha").putExtra("personId", user.personId).putExtra("action", "showMemberDetail"));
        assertEquals("Asha", records.getMember().getFName());
    }

    /** One stored record, as the stand-in's methods for allergies, medications, problems and immunizations reply. */
    /** Records of the user's own patient, stored on the stand-in when signIn makes the user. */
    private final java.util.List<String[]> records = new java.util.ArrayList<>();

    /**
     * Only queues the row; signIn is what stores it, so calls must come before signIn.
     */
    private void serverHasRecord(String kind, String idKey, String row) {
        records.add(new String[] {kind, idKey, row});
    }

    /**
     * Clicks the card of the pager page whose "memberId" argument equals personId, then expects
     * the next activity to open on the profile summary.
     */
    private MyFamilyMemberMasterActivity openProfile(MyFamilyActivity family, long personId) throws Exception {
        for (Fragment page : family.getSupportFragmentManager().getFragments())
            if (page.getArguments() != null && page.getArguments().getLong("memberId") == personId)
                page.getView().findViewById(R.id.rltMainContainer).performClick();
        MyFamilyMemberMasterActivity records = host.next();
        assertEquals(FamilyMemberProfile.class, content(records).getClass());
        return records;
    }

    /** The summary's cards show the member's records when they arrive from the server. */
    @Test
    public void profileSummaryShowsTheStoredRecords() throws Exception {
        // Each record is queued before signIn so it exists when the summary asks the server; the
        // test passes once all three names appear.
        serverHasRecord("PatientDiagnosis", "patientDiagnosisId", "{\"shortName\": \"Asthma\", "
                + "\"description\": \"Asthma\", \"statusId\": 201, \"diagnosedOn\": \"01 Jan, 2010 12:00:00 AM\"}");
        serverHasRecord("PatientMedication", "patientMedicationId", "{\"brandName\": \"Crocin\", \"statusId\": 201}");
        serverHasRecord("PatientAllergy", "patientAllergyId", "{\"genericName\": \"Penicillin\", "
                + "\"reactionName\": \"Rash\", \"isActive\": true}");
        MyFamilyActivity family = signIn();
        MyFamilyMemberMasterActivity records = openProfile(family, user.personId);
        AppHost.until(() -> AppHost.texts(records).containsAll(Arrays.asList("Asthma", "Crocin", "Penicillin")));
    }

    /** A photo picked in the gallery is cropped, shown on the summary and uploaded for the member. */
    @Test
    public void profilePhotoIsCroppedShownAndUploaded() throws Exception {
        // The user's own profile is opened; the dialog item at index 1 starts the cropper with the
        // "Gallery" option.
        MyFamilyActivity family = signIn();
        MyFamilyMemberMasterActivity records = openProfile(family, user.personId);
        AppHost.click(records, R.id.imgMemberProfile);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toCropper = host.nextIntent();
        assertEquals("Gallery", toCropper.getStringExtra("option"));

        // A gallery activity that answers GET_CONTENT for images is registered so the cropper's
        // pick intent resolves in Robolectric.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(records.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(records.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        Activity cropper = host.start(toCropper);
        Intent toGallery = host.nextIntent();
        // The picked file holds the same PNG bytes, and its file URI comes back as the gallery's
        // result.
        File picked = new File(records.getCacheDir(), "picked.png");
        java.nio.file.Files.write(picked.toPath(), photo);
        shadowOf(cropper).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppHost.click(cropper, R.id.btnCropDone);
        assertTrue(cropper.isFinishing());
        // The cropper's own result code is passed on to the record host, which shows the cropped
        // image and uploads it.
        shadowOf(records).receiveResult(toCropper, shadowOf(cropper).getResultCode(), null);

        ImageView shown = records.findViewById(R.id.imgMemberProfile);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // The upload is complete once the server holds a UserPhoto row for the user; the member
        // list must then hold non-empty image bytes.
        AppHost.until(() -> host.server.store.get("UserPhoto", user.personId) != null);
        assertTrue(member(user.personId).getImageByte().length > 0);
    }

    /**
     * The edit icon sits on the first side-menu row, which exists only once the menu has laid out
     * its children, hence the wait.
     */
    private EditUserProfile openEditProfile() throws Exception {
        MyFamilyActivity family = signIn();
        MyFamilyMemberMasterActivity records = openProfile(family, user.personId);
        records.toggle();
        ListView menu = records.findViewById(R.id.list);
        AppHost.until(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).findViewById(R.id.imgEdit).performClick();
        // The edit screen is started for a result, so its intent is taken from the
        // started-for-result record.
        Intent toEdit = shadowOf(records).getNextStartedActivityForResult().intent;
        return host.start(toEdit);
    }

    /** The member's details are edited and saved; a date picked in the picker is saved too. */
    @Test
    public void editProfileSavesTheDetails() throws Exception {
        EditUserProfile edit = openEditProfile();
        assertEquals("Asha", ((EditText) edit.findViewById(R.id.edtFirstName)).getText().toString());
        AppHost.type(edit, R.id.edtLastName, "Menon");
        // The month is zero-based: (1985, 2, 14) is saved as "14 Mar, 1985 12:00:00 AM".
        pickDate(edit, R.id.edtUserDOB, 1985, 2, 14);
        // The edit form has two steps: Next moves on, and Get started saves.
        AppHost.click(edit, R.id.imgbtnNext);
        AppHost.click(edit, R.id.btnUserGetStarted);
        assertEquals(edit.getString(R.string.edit_profile_success), AppHost.toast());
        assertTrue(edit.isFinishing());
        JsonObject saved = host.server.store.get("Person", user.personId);
        assertEquals("Menon", saved.get("lname").getAsString());
        assertEquals("14 Mar, 1985 12:00:00 AM", saved.get("dateOfBirth").getAsString());
        // The saved last name must also reach the application's member list.
        assertEquals("Menon", member(user.personId).getLname());
    }

    /**
     * Writes one character into each of the five boxes, so otp needs at least five characters,
     * then waits until the verify button is visible again after the check.
     */
    private static void typeOtp(AlertDialog dialog, String otp) {
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
        for (int i = 0; i < boxes.length; i++)
            ((EditText) dialog.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        dialog.findViewById(R.id.btnContactVerify).performClick();
        AppHost.until(() -> dialog.findViewById(R.id.btnContactVerify).getVisibility() == View.VISIBLE);
    }

    /**
     * Keeps the last outbox message addressed to the contact and returns its final five
     * characters, which are the code; it returns null if nothing was sent there. For a message
     * ending "…48213" it returns "48213".
     */
    private String lastOtpTo(String contact) {
        String last = null;
        for (String message : host.server.store.outbox)
            if (message.startsWith(contact + ": "))
                last = message.substring(message.length() - 5);
        return last;
    }

    /** A new contact number is taken after its OTP; a wrong OTP is refused and a new one can be sent. */
    @Test
    public void contactNumberChangesAfterItsOtp() throws Exception {
        EditUserProfile edit = openEditProfile();
        AppHost.click(edit, R.id.txtChangeContactNo);
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) contact.findViewById(R.id.edtContactUpdate)).setText("9123456780");
        contact.findViewById(R.id.btnContactNext).performClick();
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != contact);
        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        String sent = lastOtpTo("9123456780");
        // Changing only the first digit gives a code that is sure to differ: "13579" becomes
        // "23579", "45678" becomes "15678".
        typeOtp(otpDialog, (sent.charAt(0) == '1' ? "2" : "1") + sent.substring(1));
        assertEquals(edit.getString(R.string.otp_errorMSG), AppHost.toast());

        // Advances the main looper's clock by Constants.WAITING_TIME, so any timer of that length
        // posted by the OTP dialog has run before Resend is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Constants.WAITING_TIME));
        otpDialog.findViewById(R.id.btnContactResend).performClick();
        // Resend is done once a different code has been sent to the same number; that newest code
        // is then entered.
        AppHost.until(() -> !sent.equals(lastOtpTo("9123456780")));
        typeOtp(otpDialog, lastOtpTo("9123456780"));
        assertEquals(edit.getString(R.string.edit_profile_success), AppHost.toast());
        assertTrue(!otpDialog.isShowing());
        // A correct code must close the dialog and put the number both in the form and on the
        // user's Person row.
        assertEquals("9123456780", ((EditText) edit.findViewById(R.id.edtContact)).getText().toString());
        assertEquals("9123456780", host.server.store.get("Person", user.personId).get("cellPhoneNo").getAsString());
    }

    /** Preferences of the member on the current page open its reminder settings and the meal schedule. */
    @Test
    public void preferencesOpenReminderSettingsAndMealSchedule() throws Exception {
        // Page 1 is the mother, so the reminder settings must carry her personId and patientId,
        // not the user's.
        MyFamilyActivity family = signIn();
        ((ViewPager) family.findViewById(R.id.viewPagerFamilyMembers)).setCurrentItem(1);
        chooseFromMenu(family, family.getString(R.string.menu_preferences));
        SettingsActivity settings = host.next();
        AppHost.click(settings, R.id.txtReminderSetting);
        Intent reminders = host.nextIntent();
        assertEquals(ReminderSettingsActivity.class.getName(), reminders.getComponent().getClassName());
        assertEquals(mother.get("personId").getAsLong(), reminders.getLongExtra("personId", 0));
        assertEquals(mother.get("patientId").getAsLong(), reminders.getLongExtra("patientId", 0));
        // The meal schedule opens without a check on its extras.
        AppHost.click(settings, R.id.txtMealSchedule);
        assertEquals(MedicationReminderSettingsActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }

    /** The overflow menu imports a profile for the member on the current page and logs out. */
    @Test
    public void menuImportsAProfileAndLogsOut() throws Exception {
        MyFamilyActivity family = signIn();
        // With a profile the menu lists four entries, in this order.
        assertEquals(Arrays.asList("Add member", "Import profile", "Preferences", "Log out"), menuTitles(family));
        chooseFromMenu(family, "Import profile");
        Intent importProfile = host.nextIntent();
        assertEquals(ImportHealthProfile.class.getName(), importProfile.getComponent().getClassName());
        // The first page is the user's own, so the import carries the patientId from the user's
        // stored Person row.
        assertEquals(host.server.store.get("Person", user.personId).get("patientId").getAsLong(), importProfile.getLongExtra("patientId", 0));
        chooseFromMenu(family, "Log out");
        assertEquals(LoginRegisterActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }
}
