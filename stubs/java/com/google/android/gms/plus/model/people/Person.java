/*
 * Holds one person's fields as given to the constructor; Name is null only when the given, middle
 * and family names are all null.
 */
package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s Person: a person the run gives (see GoogleAccount), with the members the
 * project reads. gender is 0 male, 1 female, 2 other, or -1 when the person shows none.
 */
public class Person {
	private final String mId;
	private final String mDisplayName;
	private final Name mName;
	private final String mBirthday;
	private final int mGender;
	private final Image mImage;

	public Person(String id, String displayName, String givenName, String middleName, String familyName,
			String birthday, int gender, String imageUrl) {
		mId = id;
		mDisplayName = displayName;
		mName = givenName == null && middleName == null && familyName == null ? null
				: new Name(givenName, middleName, familyName);
		mBirthday = birthday;
		mGender = gender;
		mImage = new Image(imageUrl);
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Name getName() {
		return mName;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public boolean hasGender() {
		return mGender >= 0;
	}

	public int getGender() {
		return mGender;
	}

	public Image getImage() {
		return mImage;
	}

	public static class Name {
		private final String mGiven, mMiddle, mFamily;

		Name(String given, String middle, String family) {
			mGiven = given;
			mMiddle = middle;
			mFamily = family;
		}

		public String getGivenName() {
			return mGiven;
		}

		public String getMiddleName() {
			return mMiddle;
		}

		public String getFamilyName() {
			return mFamily;
		}
	}

	public static class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
