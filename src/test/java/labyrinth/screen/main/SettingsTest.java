/*
 * Ticks the 3D view setting on the settings screen opened from the level screen's menu. It then
 * checks that the next game started from the level list uses the 3D view, so the setting reaches
 * the game.
 */
package labyrinth.screen.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import labyrinth.Helpers;
import labyrinth.game.GameActivity;
import labyrinth.screen.level.LevelScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void tickingThe3dViewInSettingsPlaysTheNextGameIn3d() throws Exception {
		// The reset keeps a GameManager left over from earlier tests out of this game.
		Helpers.resetSingletons();
		LevelScreenActivity levels = Robolectric.buildActivity(LevelScreenActivity.class).setup().get();
		// Menu item 2 on the level screen opens the settings.
		shadowOf(levels).clickMenuItem(2);
		Intent settings = shadowOf(levels).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		ListView list = screen.getListView();
		assertEquals("3D view", list.getAdapter().getItem(2).toString());
		// Tapping the row toggles the 3D setting, which is off after the reset.
		shadowOf(list).performItemClick(2);

		shadowOf((ListView) Helpers.content(levels)).performItemClick(0);
		ActivityController<GameActivity> game = Robolectric
				.buildActivity(GameActivity.class, shadowOf(levels).getNextStartedActivity()).setup();
		// The class name is compared as a string, so this test needs no reference to the 3D class.
		assertEquals("GameView3D", Helpers.content(game.get()).getClass().getSimpleName());
		game.pause().stop().destroy();
	}
}
