/*
 * Base Activity that forwards each lifecycle callback and activity result to a Mobius instance.
 * Every override calls the superclass first and then Mobius. Subclasses inherit this wiring and
 * the protected mobius field.
 */
package com.dalsavia.games.social.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

public class MobiusActivity extends Activity {
	/**
	 * Assigned in onCreate; every later callback dereferences it.
	 */
	protected Mobius mobius;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mobius.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mobius = new Mobius.Builder(this).build();
		// If configuration is incomplete, the error is only printed. mobius was built before this
		// block, so later callbacks still reach it even though its onCreate did not run.
		try {
			Mobius.init(getApplicationContext());
			mobius.onCreate(this, savedInstanceState);
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mobius.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mobius.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mobius.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mobius.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mobius.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mobius.onSaveInstanceState(outState);
	}
}
