/*
 * Shows the end-of-level screen. onCreate picks the full or lite completion image from the level
 * pack and loads it through the GameBitmaps cache. It then prints the finished level number and
 * time from GameManager's stats. Tapping the continue view and choosing the Next menu item both go
 * through finishLevel, which advances the shared GameManager and closes the screen, while Back
 * instead returns to the level screen. The pause and stop callbacks clear the paused flag on that
 * same GameManager.
 */
package labyrinth.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import labyrinth.GameRegistry;
import labyrinth.screen.level.LevelScreenActivity;

public class LevelCompletedScreenActivity extends Activity implements
		View.OnClickListener {
	private MenuItem menuNext;
	private GameManager progress;
	private View continueButton;

	/**
	 * Resumes the game, moves on to the next level and closes this screen.
	 */
	private void finishLevel() {
		progress.setPaused(false);
		progress.nextLevel();
		// The wall-clock milliseconds are handed over after nextLevel has run, and finish comes
		// last, so the screen closes only once the manager has been unpaused, advanced and given
		// the time.
		progress.advanceTime(System.currentTimeMillis());
		finish();
	}

	/**
	 * Called when the continue view is tapped.
	 */
	@Override
	public void onClick(View v) {
		finishLevel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(GameRegistry.getLevelPack().levelCompletedLayout);

		progress = GameManager.getInstance(null);

		continueButton = findViewById(GameRegistry.getLevelPack().levelCompletedView);
		continueButton.setOnClickListener(this);

		// the lite version uses its own image
		int imageRes = GameRegistry.getLevelPack().liteCompletedImage;
		// The screen starts from the lite image and swaps to the full image only when the provider
		// does not report a lite build.
		if (!GameRegistry.getProvider(getApplicationContext()).isLite()) {
			imageRes = GameRegistry.getLevelPack().completedImage;
		}

		ImageView image = (ImageView) findViewById(GameRegistry.getLevelPack().completedImageView);
		GameBitmaps cache = GameBitmaps.getInstance(image.getContext());
		image.setImageBitmap(cache.loadBitmap(imageRes));

		TextView msg = (TextView) findViewById(GameRegistry.getLevelPack().levelCompletedText);

		Pair stats = progress.getStats();
		DecimalFormat format = new DecimalFormat("0.00");
		// stats.index is zero-based, so index 0 prints as level 1. stats.value is shown with two
		// decimals, so 12.3456 becomes 12.35.
		msg.setText("You completed level " + (stats.index + 1) + ".\n"
				+ "It took " + format.format(stats.value) + "s.");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Context c = getBaseContext();
		// Item id 2 is the id onOptionsItemSelected matches to call finishLevel.
		menuNext = menu.add(0, 2, 0, "Next");
		menuNext.setIcon(c.getResources().getDrawable(GameRegistry.getLevelPack().nextIcon));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// For Back the method returns false after starting the level screen. Every other key
		// returns whatever the superclass reports.
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to the level screen, clearing the activities
			// above it.
			Intent intent = new Intent();
			intent.setClass(this, LevelScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			res = super.onKeyDown(keyCode, msg);
		}
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			finishLevel();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Both onPause and onStop leave the shared manager unpaused, not paused, when this screen
		// leaves the foreground.
		progress.setPaused(false);
		super.onPause();
	}

	@Override
	protected void onStop() {
		progress.setPaused(false);
		super.onStop();
	}
}
