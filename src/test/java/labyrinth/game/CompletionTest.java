/*
 * Robolectric tests, with native graphics so bitmap pixels can be read, of what follows reaching
 * the goal: the level-completed screen, progress kept across a restart, the pack-completed screen
 * in the lite build, and that screen once purchased is set. Each test drives a GameHost, takes the
 * intent it reports, builds the next screen from that intent and closes the host at the end.
 * Images are checked by sampling pixels against the LITE and FULL colours.
 */
package labyrinth.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.puss.R;
import labyrinth.GameRegistry;
import labyrinth.Helpers;
import labyrinth.screen.level.LevelScreenActivity;
import labyrinth.screen.main.LabyrinthButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletionTest {

	@Test
	public void levelCompletedScreenShowsTheTimeAndContinuesAtTheNextLevel() throws Exception {
		GameHost host = new GameHost(false);
		host.onGoal();
		host.showSurface();
		Intent intent = host.awaitStarted(10000);
		assertEquals(LevelCompletedScreenActivity.class.getName(), intent.getComponent().getClassName());
		host.controller.pause();
		// The game activity is paused and its thread waited on before the next screen is built, so
		// the game state checked below does not move during the assertions.
		host.awaitThreadWaiting();
		LevelCompletedScreenActivity screen = Robolectric.buildActivity(LevelCompletedScreenActivity.class, intent)
				.setup().get();

		String text = ((TextView) screen.findViewById(R.id.level_completed_text)).getText().toString();
		// The time has exactly two decimals, for example "It took 3.57s.".
		assertTrue(text, text.matches("You completed level 1\\.\nIt took \\d+\\.\\d\\ds\\."));
		// In the lite build the completed image shows the LITE colour at its centre.
		assertEquals(LITE, centre((ImageView) screen.findViewById(R.id.completed_image)));

		screen.findViewById(R.id.level_completed).performClick();
		assertTrue(screen.isFinishing());
		// The tap moves the game from level 0 to level 1 and puts the ball at that level's start,
		// (60, 420) within 0.01.
		assertEquals(1, host.game().getCurrentLevel());
		assertEquals(60f, host.game().getGameState().ball.position.x, 0.01f);
		assertEquals(420f, host.game().getGameState().ball.position.y, 0.01f);

		// Back from this screen opens the level list, not the game.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LevelScreenActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		host.close();
	}

	@Test
	public void progressOfAFinishedLevelShowsAfterARestart() throws Exception {
		GameHost host = new GameHost(false);
		host.onGoal();
		host.showSurface();
		host.awaitStarted(10000);
		host.close();

		GameHost again = new GameHost(false);
		// A fresh host reads the saved progress: one level is done, and level 1 is the current
		// one.
		assertEquals("First Steps\nby Labyrinth\n1 of 3 levels done", Helpers.listText(again.levels.getLevelAdapter()));
		assertEquals(1, again.game().getCurrentLevel());
		again.close();
	}

	@Test
	public void finishingTheLastLevelOpensThePackCompletedScreen() throws Exception {
		// Storing 2 under "firststepscurrent" starts the three-level pack at its last level (index
		// 2), so the goal completes the pack.
		RuntimeEnvironment.getApplication().getSharedPreferences("LabyrinthLevelpacks", Context.MODE_PRIVATE).edit()
				.putInt("firststepscurrent", 2).commit();
		GameHost host = new GameHost(false);
		host.onGoal();
		host.showSurface();
		Intent intent = host.awaitStarted(10000);
		assertEquals(LevelPackCompletedScreenActivity.class.getName(), intent.getComponent().getClassName());
		// On completing the pack, the game screen closes as well.
		assertTrue("the game screen closes", host.controller.get().isFinishing());
		LevelPackCompletedScreenActivity screen = Robolectric.buildActivity(LevelPackCompletedScreenActivity.class,
				intent).setup().get();

		String text = ((TextView) screen.findViewById(R.id.level_pack_completed_text)).getText().toString();
		assertTrue(text, text.startsWith("Congratulations!\nYou have completed Labyrinth Lite."));
		LabyrinthButton market = (LabyrinthButton) screen.findViewById(R.id.market_button);
		LabyrinthButton done = (LabyrinthButton) screen.findViewById(R.id.done_button);
		for (LabyrinthButton button : new LabyrinthButton[] { market, done }) {
			assertEquals(View.VISIBLE, button.getVisibility());
			Drawable image = button.getCompoundDrawables()[1];
			// Each button's top drawable must look different when pressed; pixel (0, 0) of the
			// current bitmap is compared before and after the pressed state is set.
			int normal = colour(image);
			image.setState(new int[] { android.R.attr.state_pressed });
			assertNotEquals("pressed looks different", normal, colour(image));
		}
		assertEquals("Market", market.getText().toString());

		market.performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The market button opens a VIEW intent with a "market:" URI.
		assertEquals("market", store.getData().getScheme());
		done.performClick();
		assertTrue(screen.isFinishing());
		host.close();
	}

	@Test
	public void fullBuildHidesTheButtonsAndATapCloses() throws Exception {
		GameHost host = new GameHost(false);
		// Setting the provider's private flag makes isLite return false.
		Helpers.setField(GameRegistry.getProvider(host.app), "purchased", true);
		// Built without an intent, because this screen needs no game state here.
		LevelPackCompletedScreenActivity screen = Robolectric.buildActivity(LevelPackCompletedScreenActivity.class)
				.setup().get();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.market_button).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.done_button).getVisibility());
		assertEquals(FULL, centre((ImageView) screen.findViewById(R.id.completed_image)));
		screen.findViewById(R.id.level_pack_completed).performClick();
		assertTrue(screen.isFinishing());
		host.close();
	}

	/**
	 * The centre colours of the lite and full completed images.
	 */
	private static final int LITE = Color.rgb(150, 170, 200), FULL = Color.rgb(230, 180, 30);

	private static int centre(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The centre pixel is sampled, so a border or edge does not decide the result.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static int colour(Drawable image) {
		// getCurrent returns the image for the state set last, so this reads either the normal or
		// the pressed image.
		return ((BitmapDrawable) image.getCurrent()).getBitmap().getPixel(0, 0);
	}
}
