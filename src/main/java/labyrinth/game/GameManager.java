package labyrinth.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Vibrator;

import labyrinth.game.audio.SoundPlayer;

/**
 * Takes care of all game events.
 * 
 * Singleton class provides access to the level engine and audio handler.
 * 
 */
public final class GameManager {
	// Instance of GameManager
	private static GameManager instance;

	// The state of the game.
	private LevelEngine gameState;

	// The context is to create the GameManager instance and service handlers.
	private Context context;

	// Whether the simulation is paused.
	private boolean paused;

	private boolean timeReset; // used when time is reset

	// Draws the level.
	private GameRenderer renderer;

	// The SoundPlayer provides all the audio services
	private SoundPlayer audio;

	// Data collected for stats.
	private Pair stats;

	// Private constructor.
	private GameManager(Context context) {
		this.context = context;
		audio = new SoundPlayer(context);
		gameState = new LevelEngine(context, audio);
		GameBitmaps.getInstance(context);
		stats = new Pair();
	}

	// Accessor method for the GameManager instance.
	public static GameManager getInstance(Context context) {
		if (instance == null)
			instance = new GameManager(context);
		return instance;
	}

	/**
	 * Sets the maximum level to the last level of the current level pack and
	 * returns it.
	 */
	public final int computeMaxLevel() {
		gameState.mMaxLevel = GameSession.getLevelCount() - 1;
		return gameState.mMaxLevel;
	}

	/**
	 * Updates game state and handles events. Returns 0 while running, 2 when a
	 * level is completed, 3 when the level pack is completed and 5 while
	 * paused.
	 * 
	 * @param deltaTime
	 *            The change in time since the last update.
	 */
	public final int update(long deltaTime) {
		final long time = System.currentTimeMillis();
		float delta = deltaTime / 50.0F;
		
		if (timeReset) {
			delta = 0;
			timeReset = false;
		}
		
		// levelStartTime is overwritten with the current time on every call, paused or not.
		gameState.levelStartTime = time;

		if (paused) {
			return 5;
		} else {
			final int hazardIndex = gameState.update(delta);
			
			// A value other than -1 from the engine means the ball reached a hazard. Reaching
			// endHazardIndex completes the level and records the step counter and elapsed seconds
			// in stats.
			if (hazardIndex != -1) {
				gameState.ball.inPlay = false;
				gameState.reset(true, true, hazardIndex);
				gameState.vibrateShort();
				if (hazardIndex == gameState.endHazardIndex) {
					gameState.audio.playGoalSound();
					audio.stopLoop();
					gameState.levelLoaded = true;
					stats.index = gameState.currentLevel;
					stats.value = (float) (gameState.levelStartTime - gameState.elapsedTime) / 1000f;
				} else {
					gameState.elapsedTime = gameState.levelStartTime;
				}
			}
			if (!gameState.ball.inPlay) {
				gameState.reset(!gameState.ball.inPlay, false, -1);
				// While the ball is inactive, a level transition or ball respawn waits until 1500
				// ms after the ball's last event.
				if (time >= gameState.ball.startTime + 1500) {
					if (gameState.levelLoaded) {
						gameState.levelLoaded = false;
						// Make sure the maximum level is known.
						if (gameState.mMaxLevel < 0) {
							computeMaxLevel();
						}
						// Check if last level of level pack.
						if (gameState.currentLevel + 1 > gameState.mMaxLevel)
							return 3;

						// Load next level.
						return 2;
					} else {
						gameState.ball.update(false, true, gameState.levelStartTime, -1);
					}
				}
			}
		}

		return 0;

	}

	/**
	 * Sets the maximum level playable for the current level pack.
	 * 
	 * @param level
	 *            Maximum level bound of the current level pack.
	 */
	public final void setLevelLimit(int level) {
		final int maxLevel = GameSession.getLevelCount() - 1;
		if (level > maxLevel) {
			gameState.mMaxLevel = maxLevel;
		} else {
			gameState.mMaxLevel = level;
		}
	}

	/**
	 * Loads preferences into game state.
	 * 
	 * @param prefs
	 *            Preferences to be loaded.
	 */
	public final void loadPreferences(SharedPreferences prefs) {
		if (gameState == null)
			gameState = new LevelEngine(context, audio);
		gameState.setTilt(prefs.getFloat("offsetx", 0f),
				prefs.getFloat("offsety", 0f));
		gameState.setVibrationEnabled(prefs.getBoolean("vibrate", true));
		audio.setEnabled(prefs.getBoolean("sound", true));
	}

	/**
	 * Sets the device's vibrator.
	 * 
	 * @param vibrator
	 *            The vibrator device.
	 */
	public final void setVibrator(Vibrator vibrator) {
		gameState.setVibrator(vibrator);
	}

	/**
	 * Sets the renderer for the game.
	 * 
	 * @param renderer
	 *            The renderer which draws the level.
	 */
	public final void setRenderer(GameRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Pauses or resumes the simulation.
	 */
	public final void setPaused(boolean state) {
		paused = state;
	}

	final int getCurrentLevel() {
		return gameState.currentLevel;
	}

	/**
	 * Resets the game to the first level of the current level pack.
	 * 
	 */
	public final void reset(long time) {
		gameState.mMaxLevel = -1;
		gameState.levelStartTime = time;
		gameState.currentLevel = 0;
		paused = false;
		gameState.reset(false, true, -1);
	}

	/**
	 * Loads the level specified by index.
	 * 
	 * @param level
	 *            Index of the level to load.
	 * @return True if load was successful.
	 */
	public final boolean goToLevel(int level) {
		if (gameState.mMaxLevel < 0) {
			computeMaxLevel();
		}
		// Out of range indices leave the current level untouched and return false.
		if (level >= 0 && level <= gameState.mMaxLevel) {
			gameState.currentLevel = level;
		} else {
			return false;
		}

		gameState.ball.inPlay = false;
		gameState.ball.startTime = gameState.levelStartTime;
		gameState.reset(false, true, -1);
		gameState.loadLevel(gameState.currentLevel);
		return true;
	}

	/**
	 * Adjusts elapsed time.
	 * 
	 * @param time
	 *            Time in milliseconds.
	 */
	public final void advanceTime(long time) {
		gameState.setElapsed(time);
		gameState.reset(false, true, -1);
		if (renderer != null)
			renderer.prepare(gameState);
		
		timeReset = true;
	}

	/**
	 * Tries to load the next level.
	 * 
	 * @return True if the load was successful.
	 */
	final boolean nextLevel() {
		if (gameState.mMaxLevel < 0) {
			computeMaxLevel();
		}
		// Increments before delegating, so goToLevel receives an index already known to be in
		// range.
		if (gameState.currentLevel + 1 <= gameState.mMaxLevel) {
			gameState.currentLevel++;
		} else {
			return false;
		}
		return goToLevel(gameState.currentLevel);
	}

	/**
	 * Tries to load the previous level.
	 * 
	 * @return True if the load was successful.
	 */
	final boolean previousLevel() {
		if (gameState.mMaxLevel < 0) {
			computeMaxLevel();
		}
		if (gameState.currentLevel - 1 >= 0) {
			gameState.currentLevel--;
		} else {
			return false;
		}
		return goToLevel(gameState.currentLevel);
	}

	/**
	 * Returns recorded stats in a container.
	 * 
	 */
	public final Pair getStats() {
		return stats;
	}

	/**
	 * Returns the current state of the game.
	 * 
	 */
	public final LevelEngine getGameState() {
		return gameState;
	}

	/**
	 * Returns the dimension of the playing field in which the level is drawn.
	 * 
	 */
	public final Rect getLevelRect() {
		return renderer.computeDirtyRect(gameState);
	}

	public final void requestRedraw() {
		renderer.invalidate();
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Starts the background audio.
	 * 
	 */
	public final void startSound() {
		audio.resumeLoop();
	}

	/**
	 * Pauses the background audio.
	 * 
	 */
	public final void pauseSound() {
		audio.pauseLoop();
	}

	/**
	 * Stops the background audio.
	 * 
	 */
	public final void stopSound() {
		audio.release();
	}
}
