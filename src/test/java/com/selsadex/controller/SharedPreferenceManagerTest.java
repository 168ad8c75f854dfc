/*
 * Checks the preference wrapper's reads and writes against a plain Application: a missing key, a
 * read with a default, values read back through a second lookup of the manager after
 * commitChanges, and clearing a key by storing null.
 */
package com.selsadex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferenceManagerTest {

	@Test
	public void missingKeyIsNullAndCommittedValuesReadBack() {
		SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
		// With nothing stored yet, a plain string read gives null rather than an empty string.
		assertNull(prefs.getStringValue("TOKEN"));
		// The two-argument read returns its second argument when the key is absent.
		assertEquals("0.0", prefs.getStringValue("LATITUDE", "0.0"));

		prefs.addStringValue("TOKEN", "abc");
		prefs.setBooleanValue("IS_PHONE_VERIFIED", true);
		prefs.commitChanges();
		// A manager obtained again for the same context sees the committed token and flag.
		SharedPreferenceManager again = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
		assertEquals("abc", again.getStringValue("TOKEN"));
		assertTrue(again.getBooleanValue("IS_PHONE_VERIFIED", false));

		// Storing null clears the key (logout).
		prefs.addStringValue("TOKEN", null);
		prefs.commitChanges();
		assertNull(prefs.getStringValue("TOKEN"));
	}
}
