/*
 * Drives the support flow through the app's real screens under Robolectric: the setup stores a
 * signed-in, phone-verified session, opens the family screen, taps Help and builds the support
 * activity from the intent that tap started. Each test starts from that support activity;
 * openConversation moves it to the conversation tab and turns the started chat intent into a live
 * chat screen, and send types into that screen and taps send. Chat widgets are found by resource
 * name at run time rather than through R, so list and send resolve their ids on the chat activity
 * they are given.
 */
package com.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.view.MyFamilyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpFromFamilyTest {

    /**
     * Built fresh in the setup before every test, so each test gets its own support screen and no
     * test depends on another's taps.
     */
    private HelpshiftActivity support;

    /** Signed in, the family screen's Help opens the support screen. */
    @Before
    public void openSupportFromFamily() {
        // A token and a verified phone make the family screen open as for a signed-in user;
        // without them the Help button under test may not be reached.
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        prefs.addStringValue("TOKEN", "token");
        prefs.setBooleanValue("IS_PHONE_VERIFIED", true);
        // The values are only written once commitChanges runs, so it must come before the family
        // screen reads them.
        prefs.commitChanges();
        // The family screen is started with the add action, as when it is opened to add a member.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyFamilyActivity.class).putExtra("action", Constants.ACTION_ADD);
        Activity family = Robolectric.buildActivity(MyFamilyActivity.class, start).setup().get();
        family.findViewById(R.id.btnHelp).performClick();
        // Takes the intent the Help tap started; the assertion below fails the setup if Help
        // opened any other screen.
        Intent help = shadowOf(family).getNextStartedActivity();
        assertEquals(HelpshiftActivity.class.getName(), help.getComponent().getClassName());
        support = Robolectric.buildActivity(HelpshiftActivity.class, help).setup().get();
    }

    /**
     * Page 1 is the conversation tab; idling the main looper lets the pager attach that page's
     * fragment before it is fetched by index 1 and tapped. Each call builds a new chat activity
     * from the intent the tap started.
     */
    private HSMessages openConversation() {
        support.viewPager.setCurrentItem(1);
        shadowOf(support.getMainLooper()).idle();
        Fragment page = support.getSupportFragmentManager().getFragments().get(1);
        page.getView().performClick();
        Intent chat = shadowOf(support).getNextStartedActivity();
        return Robolectric.buildActivity(HSMessages.class, chat).setup().get();
    }

    /**
     * The list id is looked up by its resource name on the given chat screen, so the same lookup
     * works for every chat built in a test.
     */
    private static ListView list(HSMessages chat) {
        return (ListView) chat.findViewById(unnamed.ResourceUtils.getIdentifier(chat, "id", "hs__messagesList"));
    }

    private static void send(HSMessages chat, String text) {
        ((EditText) chat.findViewById(unnamed.ResourceUtils.getIdentifier(chat, "id", "hs__messageText"))).setText(text);
        chat.findViewById(unnamed.ResourceUtils.getIdentifier(chat, "id", "hs__sendMessageBtn")).performClick();
        // Idling runs the work the send tap posted to the main looper, so the list and button are
        // up to date when the caller checks them.
        shadowOf(chat.getMainLooper()).idle();
    }

    @Test
    public void supportScreenHasTheFaqAndConversationTabs() {
        assertEquals(2, support.getSupportActionBar().getTabCount());
    }

    @Test
    public void sentMessageIsListedAndStaysAfterReopening() {
        HSMessages chat = openConversation();
        // The send helper types the text and taps send, so after it returns the message should be
        // the only row.
        send(chat, "My reminder did not ring");
        assertEquals(1, list(chat).getAdapter().getCount());
        assertEquals("My reminder did not ring", list(chat).getAdapter().getItem(0).toString());

        // A second chat screen is built from a new tap on the tab, so the message must come from
        // what the app kept, not from the first screen's list.
        HSMessages again = openConversation();
        assertEquals("My reminder did not ring", list(again).getAdapter().getItem(0).toString());
    }

    @Test
    public void blankMessageIsNotSent() {
        HSMessages chat = openConversation();
        // Text made only of spaces counts as blank: the send button ends up disabled and no row is
        // added.
        send(chat, "   ");
        assertFalse(chat.findViewById(unnamed.ResourceUtils.getIdentifier(chat, "id", "hs__sendMessageBtn")).isEnabled());
        assertEquals(0, list(chat).getAdapter().getCount());
    }
}
