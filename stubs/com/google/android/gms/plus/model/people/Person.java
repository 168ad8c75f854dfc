// Stands in for Google Play services' Google+ Person: built from a device account's name (an e-mail
// address), the only thing the stand-in sign-in knows of the person.
package com.google.android.gms.plus.model.people;

public class Person {

	/** Gender value for "not known": an account tells none. */
	public static final int GENDER_OTHER = 2;

	private final String mId;
	private final Name mName;

	public static class Name {
		private final String mGivenName;
		private final String mFamilyName;

		Name(String givenName, String familyName) {
			mGivenName = givenName;
			mFamilyName = familyName;
		}

		public String getGivenName() {
			return mGivenName;
		}

		public String getFamilyName() {
			return mFamilyName;
		}
	}

	/** "first.last@host" gives the given name "first" and the family name "last". */
	public Person(String accountName) {
		mId = accountName;
		int at = accountName.indexOf('@');
		String local = at < 0 ? accountName : accountName.substring(0, at);
		int dot = local.indexOf('.');
		mName = dot < 0 ? new Name(local, "") : new Name(local.substring(0, dot), local.substring(dot + 1));
	}

	public String getId() {
		return mId;
	}

	public Name getName() {
		return mName;
	}

	public int getGender() {
		return GENDER_OTHER;
	}

	/** An account tells no birthday. */
	public String getBirthday() {
		return null;
	}
}
