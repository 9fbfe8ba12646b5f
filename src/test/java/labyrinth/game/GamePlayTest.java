package labyrinth.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {

	@Test
	public void tiltingTheFirstLevelReachesTheGoal() throws Exception {
		GameHost host = new GameHost(false);
		host.showSurface();
		host.tilt(0f, 3f); // top edge raised: the ball rolls down the screen
		Intent next = host.awaitStarted(20000);
		assertNotNull("no screen opened", next);
		assertEquals(LevelCompletedScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, host.game().getStats().index);
		host.close();
	}
}
