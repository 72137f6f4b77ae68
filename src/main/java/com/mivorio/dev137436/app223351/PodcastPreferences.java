/*
 * Shows the podcast settings screen, loaded from an XML resource, and keeps each list setting's
 * summary showing its chosen entry. A static helper reads the default play mode from the default
 * shared preferences. The activity listens for preference changes only between onResume and
 * onPause, so summaries refresh while the screen is visible.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;
    
	public static PlaybackType getDefaultPlayMode(Context context) {
		PlaybackType result = PlaybackType.STREAM;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (prefs != null) {
			// The stored text must match a PlaybackType constant name exactly, or valueOf throws;
			// an absent key falls back to STREAM.
			result = PlaybackType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlaybackType.STREAM.name())); 
		}
		
		return(result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = this.getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
	
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));

			actionBar.setHomeButtonEnabled(false);
		}
		
		// Looked up once here because onResume reads this field; the key matches the one
		// getDefaultPlayMode reads.
		playModePreference = (ListPreference)  getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}	

	@Override
	protected void onResume() {
		super.onResume();

		// Set on resume because the listener registered below only reports changes made after this
		// point.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences  prefs, String key) {
		// A key not on this screen yields null, which fails the instanceof test, so only list
		// preferences get their summary updated.
		Preference pref = findPreference(key);

		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop Tracking
		ActivityTracker.stopTracking(this);
	}

}
