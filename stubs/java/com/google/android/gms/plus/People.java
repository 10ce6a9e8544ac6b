/*
 * Answers each load at once from GoogleAccount's visible people; a disconnected client gets
 * SIGN_IN_REQUIRED and no buffer.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Google+'s People API: answers from the signed-in player and the people the run
 * gives (GoogleAccount). A load through a disconnected client fails with SIGN_IN_REQUIRED.
 */
public class People {

	/**
	 * pageToken is ignored here: all visible people come in one result, where Google Play services
	 * pages them.
	 */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		if (!client.isConnected()) {
			return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(Status.SIGN_IN_REQUIRED), null));
		}
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(Status.SUCCESS),
				GoogleAccount.getVisiblePeople()));
	}

	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds) {
		if (!client.isConnected()) {
			return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(Status.SIGN_IN_REQUIRED), null));
		}
		List<Person> found = new ArrayList<Person>();
		for (Person person : GoogleAccount.getVisiblePeople()) {
			if (personIds.contains(person.getId())) {
				found.add(person);
			}
		}
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(Status.SUCCESS), found));
	}

	/** The signed-in person, or null when the client is not connected. */
	public Person getCurrentPerson(GoogleApiClient client) {
		return client.isConnected() ? GoogleAccount.getPerson() : null;
	}

	public static class LoadPeopleResult implements Result {
		private final Status mStatus;
		private final PersonBuffer mBuffer;

		LoadPeopleResult(Status status, List<Person> people) {
			mStatus = status;
			mBuffer = people == null ? null : new PersonBuffer(people);
		}

		public Status getStatus() {
			return mStatus;
		}

		public PersonBuffer getPersonBuffer() {
			return mBuffer;
		}

		public void release() {
			if (mBuffer != null) {
				mBuffer.close();
			}
		}
	}
}
