package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google+'s PersonBuffer: the people of one load; close() releases them.
 */
public class PersonBuffer {
	private List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = new ArrayList<Person>(people);
	}

	public int getCount() {
		return mPeople == null ? 0 : mPeople.size();
	}

	public Person get(int position) {
		return mPeople.get(position);
	}

	public void close() {
		mPeople = null;
	}
}
