package labyrinth.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import labyrinth.GameRegistry;

/**
 * The game screen: plays the current level pack from its current level, in GameView2D,
 * or in GameView3D when the "view3d" preference is on. A swipe moves to the next or previous level.
 */
public final class GameActivity extends Activity {
	private GameManager manager;
	private GameView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GameRegistry.setDisplay(metrics.widthPixels, metrics.heightPixels);

		manager = GameManager.getInstance(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		manager.setVibrator((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		manager.loadPreferences(prefs);

		SceneRenderer renderer = new SceneRenderer(this);
		renderer.loadBackground();
		manager.setRenderer(renderer);
		manager.reset(System.currentTimeMillis());
		manager.goToLevel(GameSession.getCurrentLevel());
		manager.advanceTime(System.currentTimeMillis());

		if (prefs.getBoolean("view3d", false)) {
			view = new GameView3D(this, renderer);
		} else {
			view = new GameView2D(this, renderer);
		}
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		manager.startSound();
	}

	@Override
	protected void onPause() {
		view.onPause();
		manager.pauseSound();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		view.stop();
		super.onDestroy();
	}

	/** Called on the game thread after a swipe to the left. */
	void onSwipeLeft() {
		if (manager.nextLevel())
			restartLevel();
	}

	/** Called on the game thread after a swipe to the right. */
	void onSwipeRight() {
		if (manager.previousLevel())
			restartLevel();
	}

	// Puts the ball at the new level's start and draws the whole level.
	private void restartLevel() {
		manager.advanceTime(System.currentTimeMillis());
		manager.requestRedraw();
	}
}
