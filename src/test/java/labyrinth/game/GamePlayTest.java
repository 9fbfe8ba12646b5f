/*
 * Plays the first levels through GameHost, which resets the singletons, opens the game from the
 * level screen and gives GameView the host as its surface. Some tests call showSurface, so the
 * game thread draws into the host's bitmap and moves the ball in real time. Others call
 * awaitThreadWaiting and leave the thread parked, so only the test's own update(16) calls move the
 * ball and each step can be checked. Every test ends with close, which ends the game thread.
 */
package labyrinth.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import java.nio.file.Files;

import app.core.puss.R;
import labyrinth.GameRegistry;
import labyrinth.Helpers;
import labyrinth.screen.level.LevelPack;
import labyrinth.screen.level.LevelScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics makes Canvas really paint into the bitmap, so awaitPixel can read colours back
 * from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {

	@Test
	public void tiltingTheFirstLevelReachesTheGoal() throws Exception {
		GameHost host = new GameHost(false);
		host.showSurface();
		// With the surface shown, the game thread rolls the ball to the goal by itself; the test
		// only waits for the next screen.
		host.tilt(0f, 3f); // top edge raised: the ball rolls down the screen
		Intent next = host.awaitStarted(20000);
		assertNotNull("no screen opened", next);
		assertEquals(LevelCompletedScreenActivity.class.getName(), next.getComponent().getClassName());
		// The stats belong to the level just finished, the first one.
		assertEquals(0, host.game().getStats().index);
		assertTrue(host.played(R.raw.goal));
		host.close();
	}

	@Test
	public void wallBouncesTheBallBackWithSoundAndVibrationUnlessSoundIsOff() throws Exception {
		GameHost host = new GameHost(false);
		// The thread waits for a surface and stays parked, so the loop below is the only thing
		// that moves the ball.
		host.awaitThreadWaiting();
		LevelEngine level = host.game().getGameState();
		host.tilt(-4f, 0f); // right edge lowered
		float maxX = 0;
		boolean bounced = false;
		for (int i = 0; i < 150; i++) {
			float before = level.ball.position.x;
			host.game().update(16);
			maxX = Math.max(maxX, level.ball.position.x);
			// This is set once any step leaves the ball further left than before, which is the
			// rebound off the right wall.
			bounced |= level.ball.position.x < before;
		}
		assertTrue("the ball came back off the wall", bounced);
		// The bound is 290 - 13 = 277, plus 0.5 for rounding.
		assertTrue("the ball stayed left of the right wall", maxX <= 290 - 13 + 0.5f);
		assertTrue(host.played(R.raw.hit));
		Vibrator vibrator = (Vibrator) host.controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);

		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("sound", false).commit();
		// The committed value is handed to loadPreferences so the running game has sound off
		// before the next steps.
		host.game().loadPreferences(PreferenceManager.getDefaultSharedPreferences(host.app));
		host.tilt(4f, 0f);
		// This starts above any x the ball reaches, so the first step replaces it.
		float minX = 320;
		for (int i = 0; i < 150; i++) {
			host.game().update(16);
			minX = Math.min(minX, level.ball.position.x);
		}
		// 30 + 13 + 1 = 44: the ball must come this close to the left wall for a hit to have
		// happened.
		assertTrue("the ball reached the left wall", minX < 30 + 13 + 1);
		// played cleared the record at the first check, so a true here could only come from the
		// second run.
		assertFalse(host.played(R.raw.hit));
		host.close();
	}

	@Test
	public void holeTakesTheBallAndPutsItBackAtTheStart() throws Exception {
		GameHost host = new GameHost(false);
		host.awaitThreadWaiting();
		LevelEngine level = host.game().getGameState();
		level.ball.position.x = 70; // the first level's hole
		level.ball.position.y = 240;
		host.game().update(16);
		assertTrue(host.played(R.raw.hole));
		assertFalse("the ball falls", level.ball.inPlay);
		// The hole that took the ball is hazard 0.
		assertEquals(0, level.ball.hazardIndex);

		// The sleep lets real time pass, and the next update then finds the ball back at the
		// start.
		Thread.sleep(1600);
		host.game().update(16);
		assertTrue("the ball is back", level.ball.inPlay);
		assertEquals(160f, level.ball.position.x, 0.01f);
		assertEquals(420f, level.ball.position.y, 0.01f);
		host.tilt(0f, 3f);
		host.game().update(16);
		// Board y counts up, so the tilt that rolls the ball down the screen lowers y.
		assertTrue("the ball rolls again", level.ball.position.y < 420f);
		host.close();
	}

	@Test
	public void swipesChangeTheLevelAndDrawItWhole() throws Exception {
		GameHost host = new GameHost(false);
		host.showSurface();
		// a point of the second level's shelf, far from the ball
		int x = (int) (125 * GameRegistry.scaleFactor) + GameRegistry.boardLeft;
		// Board y counts up from the bottom of a 480-high board, so it is flipped: 265 becomes
		// 215. At scale 1 with no offsets the pixel is (125, 215).
		int y = (int) ((480 - 265) * GameRegistry.scaleFactor) + GameRegistry.boardTop;
		int floor = Color.rgb(222, 196, 150), wall = Color.rgb(110, 70, 35);
		awaitPixel(host, x, y, floor);

		swipe(host, 250, 50);
		// lockCanvas clips to the area the game redraws, so this pixel far from the ball changes
		// only if the new level is drawn whole.
		awaitPixel(host, x, y, wall);
		assertEquals(1, host.game().getCurrentLevel());
		assertEquals(60f, host.game().getGameState().ball.position.x, 0.01f);

		swipe(host, 50, 250);
		awaitPixel(host, x, y, floor);
		assertEquals(0, host.game().getCurrentLevel());
		host.close();
	}

	@Test
	public void view3dPlaysTheLevel() throws Exception {
		GameHost host = new GameHost(true);
		// The view3d preference set by GameHost picks the 3D view.
		assertTrue(host.view instanceof GameView3D);
		host.showSurface();
		host.tilt(0f, 3f);
		Intent next = host.awaitStarted(20000);
		assertNotNull("no screen opened", next);
		assertEquals(LevelCompletedScreenActivity.class.getName(), next.getComponent().getClassName());
		host.close();
	}

	@Test
	public void damagedPackOpensAnEmptyLevelInsteadOfCrashing() throws Exception {
		Helpers.resetSingletons();
		LevelScreenActivity levels = Robolectric.buildActivity(LevelScreenActivity.class).setup().get();
		LevelPack pack = (LevelPack) levels.getLevelAdapter().getItem(0);
		// Three bytes overwrite the pack file, so it can no longer be read as a pack.
		Files.write(levels.getFileStreamPath(pack.getFileName()).toPath(), new byte[] { 1, 2, 3 });
		shadowOf((ListView) Helpers.content(levels)).performItemClick(0);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
				shadowOf(levels).getNextStartedActivity()).setup();
		// No walls means the game fell back to an empty level.
		assertEquals(0, Helpers.field(GameManager.getInstance(null).getGameState(), "wallCount"));
		game.pause().stop().destroy();
	}

	private static void swipe(GameHost host, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Down and up are 100 ms apart. The finger moves 200 px sideways and drifts only 10 px
		// down, so the gesture reads as a sideways swipe.
		host.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		host.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 210, 0));
	}

	private static void awaitPixel(GameHost host, int x, int y, int colour) throws InterruptedException {
		// This polls for up to 250 × 20 ms = 5 s. The assert after the loop then reports the
		// colour actually found.
		for (int i = 0; i < 250 && host.screen.getPixel(x, y) != colour; i++)
			Thread.sleep(20);
		assertEquals(colour, host.screen.getPixel(x, y));
	}
}
