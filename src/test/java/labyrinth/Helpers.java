package labyrinth;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import labyrinth.screen.level.LevelPackAdapter;

/** What the tests share: reading a pack list as a person sees it, and a fresh game per test. */
public final class Helpers {

	/** The view that an activity set as its content. */
	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static String listText(LevelPackAdapter adapter) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			text.append(i > 0 ? "\n\n" : "").append(((TextView) adapter.getView(i, null, null)).getText());
		}
		return text.toString();
	}

	/** The game's singletons outlive a test's application; each test starts without them. */
	public static void resetSingletons() throws Exception {
		setStatic(Class.forName("labyrinth.game.GameManager"), "instance", null);
		setStatic(Class.forName("labyrinth.game.GameBitmaps"), "instance", null);
		setStatic(Class.forName("labyrinth.tilt.TiltSensor"), "instance", null);
		setStatic(GameRegistry.class, "provider", null);
		GameRegistry.lastFrameTime = GameRegistry.frameDuration = 0;
	}

	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void setField(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
