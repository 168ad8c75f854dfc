/*
 * Drives the account screens end to end under Robolectric against the AppHost rule's server: intro
 * cards, the signed-out screen's links, login, password reset, sign-up by e-mail, QR code or
 * social sign-in, OTP checks and logout. Tests tap views through AppHost and follow the screens
 * the app opens with host.next and host.nextIntent, or by reading started intents off the shadows.
 * Results are checked in the server's store (users, sessions, outbox messages) and in the shared
 * preferences. Helpers wait with AppHost.until because replies come back asynchronously; later
 * also moves the main looper's clock so timers such as countdowns and delayed closes can fire.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.PersonContact;
import com.selsadex.view.Member;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.controller.CustomMessageDialog;
import com.selsadex.xtremum.controller.LoginActivity;
import com.selsadex.xtremum.controller.LoginRegisterActivity;
import com.selsadex.xtremum.controller.SetDetailsActivity;
import com.selsadex.xtremum.controller.SetDetailsViaQRCodeActivity;
import com.selsadex.xtremum.controller.SetOTPActivity;
import com.selsadex.xtremum.social.FacebookActivity;
import com.selsadex.xtremum.social.GooglePlusActivity;
import com.selsadex.xtremum.view.IntroCardActivity;
import com.selsadex.xtremum.view.MyFamilyActivity;
import com.selsadex.xtremum.view.NewsAndUpdateActivity;
import com.selsadex.xtremum.view.RegistrationActivity;
import com.selsadex.xtremum.view.ScannedDataActivity;
import com.selsadex.xtremum.view.ThanksActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import xtrws.Accounts;
import xtrws.Store;

/** The account screens: intro cards, sign-up, login, OTP, profile creation, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Each test gets a fresh server and store from the rule, so users, sessions and sent messages
     * do not carry over between tests.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Holds the users, sessions and outbox of the server the app talks to in this test.
     */
    private Store store;
    private SharedPreferenceManager prefs;

    /**
     * JUnit applies the rule before running this, so host.server already exists when the store is
     * read.
     */
    @Before
    public void stand() {
        store = host.server.store;
        prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, letting its clock move on, until the condition holds. */
    private static void later(BooleanSupplier condition) {
        // Each poll moves the looper's clock on by 100 ms, so delayed work posted by a screen runs
        // while the condition is waited on.
        AppHost.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The intent that the screen started for a result, taken off the list of started screens. */
    private static Intent asked(Activity screen) {
        // Reading the request consumes it; clearing the application's list as well keeps the same
        // intent from being found again by a later wait for the next screen.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return intent;
    }

    /** Waits for the next screen that the app opens and checks which it is. */
    private Intent assertNext(Class<?> type) {
        Intent next = host.nextIntent();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the negative button of the app's dialog fragment (XtrDialogFragment). */
    private static void tapNegative() {
        // The dialog is shown after a server reply, so the test waits for it; idling afterwards
        // runs what the button's click posted.
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the app's alert (ShowAlert) and taps one of its buttons. */
    private static void tapDialog(int viewId) {
        // Waits until the latest dialog holds a view with the wanted id, since the dialog may
        // appear before its buttons do.
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastMessageTo(String to) {
        // Outbox entries have the form "recipient: text"; every entry is scanned and the last
        // match kept, so the latest message wins, and null comes back when none matches.
        String last = null;
        for (String m : store.outbox)
            if (m.startsWith(to + ": "))
                last = m;
        return last;
    }

    private String otpSentTo(String phone) {
        String m = lastMessageTo(phone);
        // The code is taken as the last six characters of the latest message to the phone; with no
        // such message this throws.
        return m.substring(m.length() - 6);
    }

    /** The login form, opened by the signed-out screen's link. */
    private LoginActivity loginForm() throws Exception {
        // The login form is reached the way a user would, through the link on the signed-out
        // screen.
        AppHost.click(host.start(intent(LoginRegisterActivity.class)), R.id.txtLogin);
        return host.next();
    }

    /** Logs in through the login form; returns the login screen. */
    private LoginActivity logIn(String user, String password) throws Exception {
        // Returns right after the tap without waiting for a reply, so callers wait for the toast
        // or the next screen themselves.
        LoginActivity login = loginForm();
        AppHost.type(login, R.id.etUserName, user);
        AppHost.type(login, R.id.etUserPassword, password);
        AppHost.click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void introCardsSwipeAndSkipToSignInOnce() throws Exception {
        host.launch();
        IntroCardActivity intro = host.next();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpagerHome);
        // The pager has five cards; stepping through pages 1 to 4 without smooth scrolling reaches
        // the last one, whose heading the wait below looks for.
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page < 5; page++)
            pager.setCurrentItem(page, false);
        AppHost.until(() -> AppHost.texts(intro).contains(intro.getString(R.string.IntroCardHeadingSixth)));
        AppHost.click(intro, R.id.skipButton);
        assertNext(LoginRegisterActivity.class);
        assertTrue(intro.isFinishing());
        // A second launch goes straight to the signed-out screen, so skipping the cards is
        // remembered.
        host.launch();
        assertNext(LoginRegisterActivity.class);
    }

    @Test
    public void signedOutScreenOpensItsLinksAndTheSplashWithAToken() throws Exception {
        // The controller is kept so the screen can be paused and resumed once a token has been
        // stored.
        ActivityController<LoginRegisterActivity> controller = build(LoginRegisterActivity.class, intent(LoginRegisterActivity.class));
        LoginRegisterActivity screen = controller.get();
        // Each row pairs a view id with the screen its tap must start.
        Object[][] links = {{R.id.txtLogin, LoginActivity.class}, {R.id.rltSearchDoctor, MasterSearchActivity.class},
                {R.id.lnr_surveys, WebViewActivity.class}, {R.id.lnr_about_us, AboutUS.class},
                {R.id.lnr_news, NewsAndUpdateActivity.class}, {R.id.btnSignUpFacebook, FacebookActivity.class},
                {R.id.btnSignUpGoogle, GooglePlusActivity.class}};
        for (Object[] link : links) {
            AppHost.click(screen, (Integer) link[0]);
            // Reading the next started intent consumes it, so each link's check sees only the
            // intent from its own tap.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            if (link[1] == WebViewActivity.class)
                assertEquals("OpenSurvey", next.getStringExtra("action"));
        }
        AppHost.click(screen, R.id.txtSignUp);
        // Tapping sign-up reveals the sign-up choices, and their buttons are tapped next.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrSingup).getVisibility());
        AppHost.click(screen, R.id.btnSignUpEmail);
        // E-mail sign-up asks for a result with request code 102 and QR sign-up with 127; scanned
        // hands 127's result back.
        assertEquals(102, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        AppHost.click(screen, R.id.btnSignUpQRCode);
        assertEquals(127, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // Once a token is stored, resuming the signed-out screen opens the splash screen instead
        // of staying put.
        prefs.addStringValue("TOKEN", "a-token");
        prefs.commitChanges();
        controller.pause().resume();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithTheDoneKeyStoresTheSessionAndOpensTheFamily() throws Exception {
        Store.User user = Accounts.addUserWithProfile(store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        LoginActivity login = loginForm();
        AppHost.type(login, R.id.etUserName, "asha@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret12");
        ((EditText) login.findViewById(R.id.etUserPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNext(MyFamilyActivity.class);
        // The stored token must name a live server session for this user, and the user id and
        // password are kept in preferences as well.
        assertEquals(user, store.sessionUser(prefs.getStringValue("TOKEN")));
        assertEquals(String.valueOf(user.userId), prefs.getStringValue("USERID"));
        assertEquals("secret12", prefs.getStringValue("PASSWORD"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesAnEmptyFieldAWrongPasswordAndAnUnreachableServer() throws Exception {
        // A user without a profile, so only the login path itself is exercised.
        store.addUser("asha@example.com", "secret12", "9876543210");
        // An empty password is refused locally with a toast; the server is not needed for this
        // check.
        LoginActivity login = logIn("asha@example.com", "");
        assertEquals(login.getString(R.string.please_fill_all_the_fields_), ShadowToast.getTextOfLatestToast());

        EditText password = (EditText) login.findViewById(R.id.etUserPassword);
        // Each tap flips the password field between shown and hidden.
        AppHost.click(login, R.id.lnr_show_hide_password);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        AppHost.click(login, R.id.lnr_show_hide_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        ShadowToast.reset();
        login = logIn("asha@example.com", "wrong-one");
        assertEquals(login.getString(R.string.please_enter_correct_password_), AppHost.toast());
        // After a failed reply the progress bar is hidden again and no token is stored.
        assertEquals(View.GONE, login.findViewById(R.id.pbLoading).getVisibility());
        assertNull(prefs.getStringValue("TOKEN"));

        // With the server stopped the request fails, and the app reports no connectivity.
        host.server.stop();
        ShadowToast.reset();
        login = logIn("asha@example.com", "secret12");
        assertEquals(login.getString(R.string.no_internet_connectivity_available), AppHost.toast());
        assertEquals(View.GONE, login.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void forgotPasswordSendsTheResetLink() throws Exception {
        store.addUser("asha@example.com", "secret12", "9876543210");
        LoginActivity login = loginForm();
        AppHost.click(login, R.id.txtForgotPassword);
        AppHost.type(login, R.id.etEmailID, "asha@example.com");
        AppHost.click(login, R.id.btnSend);
        assertEquals(login.getString(R.string.link_sent_to_your_email_address), AppHost.toast());
        // The reset mail in the outbox carries the resetPassword link.
        assertTrue(lastMessageTo("asha@example.com").contains("resetPassword="));

        // A second address, on a subdomain, gets the same reply.
        store.addUser("ravi@mail.example.com", "secret34", "9876500001");
        ShadowToast.reset();
        AppHost.type(login, R.id.etEmailID, "ravi@mail.example.com");
        AppHost.click(login, R.id.btnSend);
        assertEquals(login.getString(R.string.link_sent_to_your_email_address), AppHost.toast());
    }

    @Test
    public void logoutFromTheFamilyMenuEndsTheSession() throws Exception {
        MyFamilyActivity family = host.signIn();
        String token = prefs.getStringValue("TOKEN");
        // Logout from the family menu clears the token and password and ends the session on the
        // server.
        shadowOf(family).clickMenuItem(R.id.menu_log_out);
        assertNext(LoginRegisterActivity.class);
        assertNull(prefs.getStringValue("TOKEN"));
        assertNull(prefs.getStringValue("PASSWORD"));
        assertNull(store.sessionUser(token));
    }

    @Test
    public void logoutFromTheOtpScreenEndsTheSession() throws Exception {
        // Added without a verified phone, so login leads to the OTP screen rather than the family
        // screen.
        store.addUser("asha@example.com", "secret12", "9876543210");
        logIn("asha@example.com", "secret12");
        SetOTPActivity otp = host.next();
        String token = prefs.getStringValue("TOKEN");
        // Back on the OTP screen brings up a dialog; its second action button logs out.
        otp.onBackPressed();
        tapDialog(R.id.btnAction2);
        assertNext(LoginRegisterActivity.class);
        assertNull(prefs.getStringValue("TOKEN"));
        assertNull(store.sessionUser(token));
    }

    /** Sign-up by e-mail, the OTP from the SMS, then the profile from the family screen. */
    @Test
    public void signUpByEmailVerifiesThePhoneAndCreatesTheProfile() throws Exception {
        LoginRegisterActivity signedOut = host.start(intent(LoginRegisterActivity.class));
        AppHost.click(signedOut, R.id.txtSignUp);
        AppHost.click(signedOut, R.id.btnSignUpEmail);
        // The details screen is started from the intent the signed-out screen asked for, as the
        // system would start it.
        SetDetailsActivity details = host.start(asked(signedOut));
        AppHost.type(details, R.id.edtUserEmail, "ravi@example.com");
        AppHost.type(details, R.id.edtUserPhone, "9123456789");
        AppHost.type(details, R.id.edtUserSetPassword, "secret99");
        // The terms toggle must be on before registering.
        AppHost.click(details, R.id.tbtnTermsConditions);
        AppHost.click(details, R.id.btnRegister);
        SetOTPActivity otp = host.next();
        Store.User user = store.user("ravi@example.com");
        // Resend starts disabled on a fresh OTP screen.
        assertFalse(otp.findViewById(R.id.btnResend).isEnabled());
        // The right code is read from the SMS the server put in the outbox for the phone.
        AppHost.type(otp, R.id.edtMobileOTP, otpSentTo("9123456789"));
        AppHost.click(otp, R.id.btnActivate);
        // A controller is kept so the family screen can be resumed after the profile is saved.
        ActivityController<MyFamilyActivity> familyController = build(MyFamilyActivity.class, host.nextIntent());
        MyFamilyActivity family = familyController.get();
        assertTrue(user.phoneVerified);

        AppHost.click(family, R.id.btnCreateProfile);
        RegistrationActivity form = host.next();
        AppHost.type(form, R.id.edtFirstName, "Ravi");
        AppHost.type(form, R.id.edtLastName, "Kumar");
        AppHost.click(form, R.id.btnUserMale);
        AppHost.click(form, R.id.txtUserAge);
        AppHost.type(form, R.id.edtUserAge, "40");
        AppHost.click(form, R.id.imgbtnNext);
        AppHost.click(form, R.id.btnUserOPlus);
        AppHost.click(form, R.id.btnUserGetStarted);
        // Confirms the dialog shown after Get Started; the form then closes once the profile is
        // saved.
        tapDialog(R.id.btnAction1);
        AppHost.until(form::isFinishing);
        assertEquals("Ravi", store.get("Person", user.personId).get("fname").getAsString());
        assertFalse(user.registrationPartial);
        // Resuming the family screen reloads it, and the family list is then shown.
        familyController.pause().resume();
        assertEquals(View.VISIBLE, family.findViewById(R.id.rltFamilyListContainer).getVisibility());
    }

    @Test
    public void signUpOfAnExistingUserGoesBackToLoginWithTheName() throws Exception {
        store.addUser("asha@example.com", "secret12", "9876543210");
        LoginRegisterActivity signedOut = host.start(intent(LoginRegisterActivity.class));
        AppHost.click(signedOut, R.id.btnSignUpEmail);
        Intent asked = asked(signedOut);
        SetDetailsActivity details = host.start(asked);
        AppHost.type(details, R.id.edtUserEmail, "asha@example.com");
        AppHost.type(details, R.id.edtUserPhone, "9000000001");
        AppHost.type(details, R.id.edtUserSetPassword, "secret99");
        AppHost.click(details, R.id.btnRegister);
        // The server reports the e-mail as taken; the negative button closes the details screen
        // with a result.
        tapNegative();
        assertTrue(details.isFinishing());
        // The details screen's result is handed back to the signed-out screen, which opens login
        // with the e-mail filled in.
        shadowOf(signedOut).receiveResult(asked, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        LoginActivity login = host.start(shadowOf(signedOut).getNextStartedActivity());
        assertEquals("asha@example.com", text(login, R.id.etUserName));
    }

    /**
     * Builds a member as a scan would give it: names, a birth date, and a primary e-mail contact
     * and a primary phone contact, each tagged with the equipment and use codes the app reads.
     */
    private static Member scannedPerson(String email, String phone, String dob) {
        Member member = new Member();
        member.setFName("Ravi");
        member.setLname("Kumar");
        member.setDob(dob);
        ArrayList<PersonContact> contacts = new ArrayList<>();
        for (String[] c : new String[][] {{email, "X_400", "NET"}, {phone, "CP", "PRN"}}) {
            PersonContact contact = new PersonContact();
            contact.setPrimary(true);
            contact.setContact(c[0]);
            contact.setTelecomEquipmentTypeMlovCode(c[1]);
            contact.setTelecomUseCodeMlovCode(c[2]);
            contacts.add(contact);
        }
        member.setPersonContacts(contacts);
        return member;
    }

    /** The scanner's result 127 (ScannedDataActivity) on the signed-out screen, as Android hands it back. */
    private SetDetailsViaQRCodeActivity scanned(Member member) throws Exception {
        // Runs the QR path of the signed-out screen up to the details screen that the scan's
        // result opens.
        LoginRegisterActivity signedOut = host.start(intent(LoginRegisterActivity.class));
        AppHost.click(signedOut, R.id.btnSignUpQRCode);
        Intent asked = asked(signedOut);
        assertEquals(ScannedDataActivity.class.getName(), asked.getComponent().getClassName());
        ((CoreSystemContext) RuntimeEnvironment.getApplication()).setTransientMemberObjectForRegistration(member);
        // The result carries the scan type and an encounter id, which ends up on the person
        // created by registering.
        shadowOf(signedOut).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("type", "QRCodeScan").putExtra("encounterId", "5521"));
        return host.start(shadowOf(signedOut).getNextStartedActivity());
    }

    @Test
    public void signUpFromAHospitalQrCode() throws Exception {
        SetDetailsViaQRCodeActivity qr = scanned(scannedPerson("ravi.k@example.com", "9123456789", ""));
        // Scanned contacts are shown masked: the phone keeps only its last four digits,
        // "******6789", and the e-mail keeps the first two characters of its local part,
        // "ra****@example.com".
        assertEquals("******6789", text(qr, R.id.edtUserPhone));
        assertEquals("ra****@example.com", text(qr, R.id.edtUserEmail));
        AppHost.type(qr, R.id.edtUserSetPassword, "abc");
        AppHost.click(qr, R.id.btnRegister);
        // A three-character password is refused before anything is sent.
        assertEquals(qr.getString(R.string.please_select_a_password_more_than_6_characters), ShadowToast.getTextOfLatestToast());
        AppHost.type(qr, R.id.edtUserSetPassword, "secret99");
        AppHost.click(qr, R.id.tbtnTermsConditions);
        AppHost.click(qr, R.id.btnRegister);
        assertEquals("Registration", assertNext(SetOTPActivity.class).getStringExtra("from"));
        Store.User user = store.user("ravi.k@example.com");
        assertEquals("5521", store.get("Person", user.personId).get("encounterId").getAsString());
        assertEquals("secret99", prefs.getStringValue("PASSWORD"));

        // Scanning the same person again hits an existing account; the negative button then leads
        // to login.
        qr = scanned(scannedPerson("ravi.k@example.com", "9123456789", ""));
        AppHost.type(qr, R.id.edtUserSetPassword, "secret99");
        AppHost.click(qr, R.id.btnRegister);
        tapNegative();
        assertNext(LoginActivity.class);
    }

    @Test
    public void otpRefusesAWrongCodeAndResendsWithACountdown() throws Exception {
        Store.User user = store.addUser("asha@example.com", "secret12", "9876543210");
        String sent = store.newOtp(user, "ACT_MOB", "9876543210");
        logIn("asha@example.com", "secret12");
        SetOTPActivity otp = host.next();
        // Picks a code sure to differ from the sent one: "111111" if the server sent "000000",
        // otherwise "000000".
        AppHost.type(otp, R.id.edtMobileOTP, sent.equals("000000") ? "111111" : "000000");
        AppHost.click(otp, R.id.btnActivate);
        assertEquals(otp.getString(R.string.otp_errorMSG), AppHost.toast());
        assertFalse(user.phoneVerified);

        AppHost.click(otp, R.id.btnResend);
        // After a resend the mail button is hidden and resend stays disabled while the countdown
        // runs; later advances the clock so this state can show.
        later(() -> otp.findViewById(R.id.btnMailSend).getVisibility() == View.GONE && !otp.findViewById(R.id.btnResend).isEnabled());
        // The resend sent a new code, so the latest SMS differs from the first one.
        assertFalse(sent.equals(otpSentTo("9876543210")));
        assertTrue(text(otp, R.id.textCounter).matches("\\d\\d:\\d\\d"));
        // Sixty seconds on the looper's clock end the countdown and enable resend again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(otp.findViewById(R.id.btnResend).isEnabled());

        host.server.stop();
        ShadowToast.reset();
        // A resend with the server stopped reports no connectivity instead of starting the
        // countdown.
        AppHost.click(otp, R.id.btnResend);
        assertEquals(otp.getString(R.string.no_internet_connectivity_available), AppHost.toast());
    }

    @Test
    public void qrPrefilledBirthDateKeepsDayAndMonth() throws Exception {
        host.signIn();
        ((CoreSystemContext) RuntimeEnvironment.getApplication())
                .setTransientMemberObjectForRegistration(scannedPerson("asha@example.com", "9876543210", "5 /3 /1990"));
        RegistrationActivity form = host.start(intent(RegistrationActivity.class).putExtra("action", "CreateProfile")
                .putExtra("type", "QRCodeScan").putExtra("from", "ScanData"));
        assertEquals("5 /3 /1990", text(form, R.id.edtUserDOB));
    }

    /** The confirmation dialog (after booking) and the message dialog (after feedback). */
    @Test
    public void dialogsShowTheMailVerificationAndCloseWhenVerified() throws Exception {
        host.signIn();
        // Extras as the booking flow passes them, including a doctor and the add-to-care-team
        // flag.
        Intent thanks = intent(ThanksActivity.class).putExtra("successLabel", "Booked").putExtra("successMessage", "See you")
                .putExtra("doctorId", 7L).putExtra("doctorPersonId", 8L).putExtra("isFromSelsadex", true)
                .putExtra("doctorName", "Dr. Mehta").putExtra("IS_SHOW_ADD_TO_CARE_TEAM", true);
        ActivityController<ThanksActivity> controller = build(ThanksActivity.class, thanks);
        ThanksActivity dialog = controller.get();
        assertEquals(dialog.getString(R.string.confirmation_dialog_email_verification_pending_message), text(dialog, R.id.txtEmailMsg));
        // Resend asks the server to send the verification mail; the message text then changes to
        // report it.
        AppHost.click(dialog, R.id.txtResend);
        later(() -> "Email sent.".equals(text(dialog, R.id.txtEmailMsg)));
        assertTrue(lastMessageTo("asha@example.com").contains("verification code"));

        // Marking the user verified on the server makes the next check, run on resume, report it.
        host.user.emailVerified = true;
        controller.pause().resume();
        AppHost.until(() -> "Email Verified.".equals(text(dialog, R.id.txtEmailMsg)));
        // Once verified the dialog closes by itself after a delay, which three seconds of looper
        // time cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialog.isFinishing());

        // Reset to false so the true seen below can only come from the message dialog's own check
        // with the server.
        prefs.setBooleanValue("IS_EMAIL_VERIFIED", false);
        CustomMessageDialog message = host.start(intent(CustomMessageDialog.class).putExtra("title", "Feedback")
                .putExtra("successMsg", "Thank you").putExtra("alertMsg", "Check your mail"));
        assertEquals("Feedback", text(message, R.id.txtHeader));
        assertEquals("Thank you", text(message, R.id.txtMSG));
        AppHost.until(() -> message.findViewById(R.id.btnEmailVerified).getVisibility() == View.VISIBLE);
        assertTrue(prefs.getBooleanValue("IS_EMAIL_VERIFIED", false));
    }

    @Test
    public void facebookSignInRunsToTheSdkLogin() throws Exception {
        LoginRegisterActivity signedOut = host.start(intent(LoginRegisterActivity.class));
        AppHost.click(signedOut, R.id.btnSignUpFacebook);
        // The first screen opened is the app's social sign-in screen; the next intent is the
        // sign-in SDK's own login activity.
        host.next();
        assertEquals("com.facebook.LoginActivity", host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void googlePlusSignInFillsTheSignUp() throws Exception {
        // A device account of the type the social sign-in reads, so the sign-in can fill in the
        // user's details.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ravi@gmail.com", "com.google"));
        LoginRegisterActivity signedOut = host.start(intent(LoginRegisterActivity.class));
        AppHost.click(signedOut, R.id.btnSignUpGoogle);
        host.next();
        Intent next = assertNext(SetDetailsActivity.class);
        // Each value the social sign-in found is handed to the details screen as an extra.
        for (String key : new String[] {"socialuserID", "userEmail", "userFname", "userLname", "userGender", "userDOB"})
            assertTrue(key, next.hasExtra(key));
        SetDetailsActivity details = host.start(next);
        assertEquals("ravi@gmail.com", text(details, R.id.edtUserEmail));
    }
}
