package labyrinth.screen.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.core.puss.R;

/**
 * Lets the player set the preferences that a game reads when it starts: sound, vibration and the
 * 3D view.
 */
public final class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
