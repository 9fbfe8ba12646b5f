/*
 * Robolectric tests of the launch path and of the reflective invokeMethod helper. The first test
 * builds StartUpActivity, takes the intent it started, and builds LevelScreenActivity from that
 * intent to read the rows its adapter renders. The second calls StringBuilder.append by name.
 */
package labyrinth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.puss.startup.StartUpActivity;
import labyrinth.screen.level.LevelScreenActivity;
import labyrinth.screen.level.download.RemoteLevelScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/** Starts the app and lists what the level screen shows; the README's start command. */
	@Test
	public void startOpensLevelScreenWithShippedPack() {
		StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LevelScreenActivity.class.getName(), next.getComponent().getClassName());

		LevelScreenActivity levels = Robolectric.buildActivity(LevelScreenActivity.class, next).setup().get();
		String shown = Helpers.listText(levels.getLevelAdapter());
		System.out.println("Level screen:\n" + shown);
		// The shipped pack with no progress: three levels, none of them done.
		assertEquals("First Steps\nby Labyrinth\n0 of 3 levels done", shown);
	}

	@Test
	public void invokeMethodCallsTheNamedMethod() {
		StringBuilder text = new StringBuilder("maze");
		// The builder is passed as the instance, so the call changes it in place and no return
		// value is needed.
		RemoteLevelScreenActivity.invokeMethod(StringBuilder.class, "append", new Class<?>[] { String.class }, text,
				new Object[] { " solved" });
		assertEquals("maze solved", text.toString());
	}
}
