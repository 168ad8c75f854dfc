/*
 * Drives the app's information screens under Robolectric: the about-us pager, the in-app web
 * pages, the news list fed by push messages, and the feedback form. Each test checks the intents,
 * toasts, list rows and server records that result. Each test works through the AppHost rule,
 * which signs in or starts a screen, and uses AppHost.until to step pending work until a condition
 * holds. host.next and host.nextIntent take the screen or intent that the last action started.
 * News arrives through push, which broadcasts a receive intent and then runs the message service
 * that the receiver started; status reads back the device row that a push or tap wrote. Feedback
 * tests log in with nextScreenCode set, so the login lands on the feedback screen.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Recognition;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.controller.CustomMessageDialog;
import com.selsadex.xtremum.controller.LoginActivity;
import com.selsadex.xtremum.controller.LoginRegisterActivity;
import com.selsadex.xtremum.view.Feedback;
import com.selsadex.xtremum.view.MyFamilyActivity;
import com.selsadex.xtremum.view.NewsAndUpdateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import xtrws.Accounts;
import xtrws.XtrServer;

/** About us, news and updates, feedback and the web pages, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * A fresh host per test carries the server whose store the tests seed through handlers and
     * read back through host.server.store.
     */
    @Rule
    public AppHost host = new AppHost();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A push message as the GCM stand-in delivers it: its broadcast, then the service it starts. */
    static void push(String... extras) {
        // The category is the app's own package so the broadcast reaches the app's receiver.
        // Extras are read as key/value pairs, so push(A, x, B, y) sets A=x and B=y, and an odd
        // count throws at extras[i + 1].
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName());
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        app().sendBroadcast(message);
        // Lets the broadcast be delivered, so the receiver has started the service before gcm
        // looks for it.
        AppHost.until(() -> true);
        gcm();
    }

    /** Runs the GCM service for the next intent that the GCM receiver handed on (a message or registration reply). */
    static void gcm() {
        // The service is built with the very intent the receiver started, so it handles that
        // message; startCommand passes flags 0 and start id 1.
        GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class, started(GCMIntentService.class)).create().startCommand(0, 1).get();
        // The service stopping itself is taken as the end of its work on that intent.
        AppHost.until(() -> shadowOf(gcm).isStoppedBySelf());
    }

    /** Waits for the app to start a service of the class (passing over the other services started). */
    static Intent started(Class<?> service) {
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        // Each poll consumes one started-service intent, so intents for other services are dropped
        // rather than kept for a later call.
        AppHost.until(() -> (next[0] = shadowOf(app()).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(service.getName()));
        return next[0];
    }

    @Test
    public void aboutUsPagesMailMapCallAndSocialPages() throws Exception {
        MyFamilyActivity family = host.signIn();
        AppHost.click(family, R.id.btnAboutUs);
        AboutUS about = host.next();
        ViewPager pager = (ViewPager) about.findViewById(R.id.viewpagerHome);
        // The contact icons are on the second page, and the wait below covers that page being
        // built after the switch.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppHost.until(() -> about.findViewById(R.id.imgCallAbtus) != null);

        AppHost.click(about, R.id.lnrMapView);
        // The map row starts a view intent with a geo query.
        assertTrue(host.nextIntent().getData().toString().startsWith("geo:0,0?q="));
        AppHost.click(about, R.id.imgCallAbtus);
        Intent call = host.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10000000000", call.getDataString());
        // The email address is a clickable span in the title text; clicking it with no mail app
        // installed yields the toast checked next.
        TextView mail = (TextView) about.findViewById(R.id.txtAboutUsTitle2);
        ((Spanned) mail.getText()).getSpans(0, mail.length(), ClickableSpan.class)[0].onClick(mail);
        assertEquals(app().getString(R.string.email_client_is_not_available_on_this_device), AppHost.toast());

        // The social icons open the in-app web view with its back button shown, unlike the survey
        // page opened from the family screen.
        AppHost.click(about, R.id.imgTWAbtus);
        WebViewActivity twitter = host.next();
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.imgbtnBack).getVisibility());
        assertEquals("https://twitter.com/example_clinic", loaded(twitter));
        AppHost.click(about, R.id.imgFBAbtus);
        assertEquals("https://www.facebook.com/example_clinic", loaded(host.next()));
    }

    private static String loaded(Activity web) {
        // Robolectric's WebView shadow records the last URL loaded, which is all these tests check
        // of a page.
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void webPagesSurveyAndTermsFromTheAssets() throws Exception {
        MyFamilyActivity family = host.signIn();
        AppHost.click(family, R.id.btnSurveys);
        WebViewActivity survey = host.next();
        assertTrue(AppHost.texts(survey).contains(app().getString(R.string.survey)));
        // The survey page hides its back button, and its close button finishes the screen.
        assertEquals(View.GONE, survey.findViewById(R.id.imgbtnBack).getVisibility());
        assertTrue(loaded(survey).startsWith("https://docs.google.com/forms/"));
        AppHost.click(survey, R.id.imgbtnClose);
        assertTrue(survey.isFinishing());

        // The terms page is reached while signed out, from the email sign-up screen.
        Activity signedOut = host.start(new Intent(app(), LoginRegisterActivity.class));
        signedOut.findViewById(R.id.btnSignUpEmail).performClick();
        Activity signUp = host.next();
        AppHost.click(signUp, R.id.txtTermsConditions);
        WebViewActivity terms = host.next();
        assertEquals("file:///android_asset/CHULA.html", loaded(terms));
        // Reading a first byte above zero shows that the asset the web view loads is packaged and
        // not empty.
        assertTrue(app().getAssets().open("CHULA.html").read() > 0);
    }

    // ---- news and updates

    @Test
    public void newsFromPushesListedNewestFirstWithDatesAndThumbnails() throws Exception {
        MyFamilyActivity family = host.signIn();
        // Each push adds one news item by recognition id. Item 7002 is the newer one and is listed
        // first, so item 7001 is row 1.
        push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_ADD, Constants.EXTRA_RECOGNITION_ID, "7001");
        push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_ADD, Constants.EXTRA_RECOGNITION_ID, "7002");
        AppHost.click(family, R.id.btnNews);
        NewsAndUpdateActivity news = host.next();
        List<String> rows = rows(news);
        assertEquals(List.of("New opening hours from April. | Fri, 20 Mar, 2026",
                "Eye check-ups for all ages this Sunday. | Thu, 05 Mar, 2026"), rows);
        ListView list = (ListView) news.findViewById(R.id.lstNewsAndUpdate);
        // The thumbnail bytes of item 7001 arrive after the row is shown, so the test waits for
        // them before checking the drawable.
        Recognition first = (Recognition) list.getAdapter().getItem(1);
        AppHost.until(() -> first.getImageByte() != null);
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.imgNewsThumb)).getDrawable());

        // Tapping an image item opens a details dialog that repeats its text and date and shows
        // its image.
        tap(list, 1);
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Eye check-ups for all ages this Sunday.", ((TextView) details.findViewById(R.id.txtNewsInfo)).getText().toString());
        assertEquals("Thu, 05 Mar, 2026", ((TextView) details.findViewById(R.id.txtNewsDate)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.imgNews)).getDrawable());

        // Tapping the PDF item (7002) asks for a view intent typed application/pdf on its
        // downloaded file.
        tap(list, 0);
        Intent viewer = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().getPath().endsWith("news-7002.pdf"));
        // With unresolved intents refused, the second tap falls back to the web view. The web view
        // loads the file's server URL through an embedding viewer, and that URL is built here from
        // item 7001's image URL with the file name swapped.
        shadowOf(app()).checkActivities(true); // no PDF viewer: the web view shows it
        tap(list, 0);
        Activity web = host.next();
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + android.net.Uri.encode(first.getImage().replace("7001.png", "7002.pdf")), loaded(web));
    }

    /** A viewed item is stored as viewed and opened from its download; the stored rows show their dates. */
    @Test
    public void viewedNewsIsNotDownloadedAgainAndStoredRowsShowTheirDates() throws Exception {
        MyFamilyActivity family = host.signIn();
        push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_ADD, Constants.EXTRA_RECOGNITION_ID, "7001");
        // Only downloads of item 7001's image file are counted, so the asserts show whether that
        // file is fetched again.
        AtomicInteger downloads = new AtomicInteger();
        // The handler replaces the server's file reply: the bytes are base64-decoded from the
        // newsFiles entry keyed by the requested file name.
        host.server.on("ClientAccess", "getRecognitionFile", call -> {
            if (call.params.get("getRecognitionFile").equals("news-7001.png"))
                downloads.incrementAndGet();
            return Base64.getDecoder().decode(host.server.store.data.getAsJsonObject("newsFiles")
                    .get(call.params.get("getRecognitionFile")).getAsString());
        });
        AppHost.click(family, R.id.btnNews);
        NewsAndUpdateActivity news = host.next();
        rows(news);
        ListView list = (ListView) news.findViewById(R.id.lstNewsAndUpdate);
        tap(list, 0);
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // "2" is the status that the test expects the stored row to hold once the item has been
        // viewed.
        AppHost.until(() -> "2".equals(status(7001)));
        assertEquals(1, downloads.get());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        // The second tap shows the dialog again while the count stays at 1, so the stored download
        // is reused.
        tap(list, 0);
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, downloads.get());

        // With every fetch by id failing, the reopened list can only be built from the rows stored
        // on the device.
        host.server.on("ClientAccess", "getRecognitionById", call -> {
            throw new XtrServer.Fault("1500");
        });
        news.finish();
        AppHost.click(family, R.id.btnNews);
        assertEquals(List.of("Eye check-ups for all ages this Sunday. | Thu, 05 Mar, 2026"), rows(host.next()));
        assertEquals("2", status(7001));
    }

    /**
     * Reads the status column of the device's Recognition row, giving null when no row exists; the
     * cursor is closed before returning.
     */
    static String status(long recognitionId) {
        Cursor c = DatabaseHandler.getInstance(app()).getDatabase()
                .rawQuery("select status from Recognition where recognition_id = ?", new String[] {"" + recognitionId});
        String status = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return status;
    }

    /** The rows that the news screen shows once loaded: description and date. */
    private static List<String> rows(Activity news) {
        // The progress bar going away marks the end of loading, so the adapter count read
        // afterwards is final.
        AppHost.until(() -> news.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        ListView list = (ListView) news.findViewById(R.id.lstNewsAndUpdate);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.txtNewsInfo)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtNewsDate)).getText());
        }
        return rows;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view from the adapter with no recycled view, so reading a row does not
        // depend on what the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // Item id 0 is passed because only the view and position matter to these taps; pending
        // work is then let run.
        list.performItemClick(row(list, position), position, 0);
        AppHost.until(() -> true);
    }

    // ---- feedback

    /** Feedback after login, as SessionManager opens it when that is the next screen. */
    private Feedback openFeedback() throws Exception {
        // Seeds a server account with a profile for the login below; the trailing 102 is passed as
        // the store helper takes it.
        Accounts.addUserWithProfile(host.server.store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        // nextScreenCode is static, so the value set here is what the login flow reads to choose
        // the feedback screen.
        Constants.nextScreenCode = Constants.FEEDBACK_SCREEN;
        Activity login = host.start(new Intent(app(), LoginActivity.class));
        AppHost.type(login, R.id.etUserName, "asha@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret12");
        AppHost.click(login, R.id.btnLogin);
        return host.next();
    }

    private static View question(Feedback feedback, int index) {
        return ((LinearLayout) feedback.findViewById(R.id.linearLayoutForQuestion)).getChildAt(index);
    }

    @Test
    public void feedbackRatedAtALocationIsPosted() throws Exception {
        Feedback feedback = openFeedback();
        assertEquals("How was the waiting time?", ((TextView) question(feedback, 0).findViewById(R.id.txtQuestion)).getText().toString());
        // The location spinner lives in the action bar's custom view, not in the screen layout.
        Spinner locations = feedback.getSupportActionBar().getCustomView().findViewById(R.id.spinner_contact);
        assertEquals("Lilavati Hospital - Bandra", locations.getAdapter().getItem(1));
        locations.setSelection(1);
        // The listener is called directly so that the chosen location reaches the screen at once,
        // instead of waiting for the spinner to report it.
        locations.getOnItemSelectedListener().onItemSelected(locations, null, 1, 1);
        question(feedback, 0).findViewById(R.id.btn4).performClick();
        // Question 2 is rated twice, and only the later choice is sent. The sent scores follow the
        // button number: btn4 gives 504, btn5 gives 505 and btn1 gives 501.
        question(feedback, 1).findViewById(R.id.btn2).performClick();
        question(feedback, 1).findViewById(R.id.btn5).performClick();
        AppHost.type(feedback, R.id.etCommet_Feedback, "Quick and kind.");
        AppHost.click(feedback, R.id.btnSubmit);

        // Success is shown by a CustomMessageDialog activity started by intent, which the test
        // starts itself to read its texts.
        Intent dialog = host.nextIntent();
        assertEquals(CustomMessageDialog.class.getName(), dialog.getComponent().getClassName());
        List<String> shown = AppHost.texts(host.start(dialog));
        assertTrue(shown.containsAll(List.of(app().getString(R.string.feedback), app().getString(R.string.feedBack_msg))));
        assertTrue(shown.toString(), shown.stream().noneMatch(text -> text.startsWith(app().getString(R.string.add_dr_))));
        assertEquals(app().getString(R.string.feedback_sent_successfully), AppHost.toast());
        // 7020 is the location id sent for spinner item 1.
        JsonObject sent = host.server.store.all("Feedback", null, null).get(0);
        assertEquals("7020", sent.get("locationId").getAsString());
        assertEquals("Quick and kind.", sent.get("comment").getAsString());
        assertEquals("[{\"questionId\":\"1\",\"scoreId\":\"504\"},{\"questionId\":\"2\",\"scoreId\":\"505\"}]",
                sent.get("accountLocationFeedbackResponces").toString());
        assertTrue(feedback.isFinishing());
    }

    /** Submit needs one rated question at least; a question left unrated is not sent. */
    @Test
    public void feedbackNeedsARatedQuestionAndSendsOnlyTheRatedOnes() throws Exception {
        Feedback feedback = openFeedback();
        // Submitting with nothing rated only toasts: no feedback is stored and the screen stays
        // open.
        AppHost.click(feedback, R.id.btnSubmit);
        assertEquals(app().getString(R.string.please_select_your_option_for_at_least_one_of_the_above_questions), AppHost.toast());
        assertTrue(host.server.store.all("Feedback", null, null).isEmpty());
        assertTrue(!feedback.isFinishing());

        // Rating just the second question sends a list with that single entry.
        question(feedback, 1).findViewById(R.id.btn1).performClick();
        AppHost.click(feedback, R.id.btnSubmit);
        AppHost.until(feedback::isFinishing);
        assertEquals("[{\"questionId\":\"2\",\"scoreId\":\"501\"}]",
                host.server.store.all("Feedback", null, null).get(0).get("accountLocationFeedbackResponces").toString());
    }
}
