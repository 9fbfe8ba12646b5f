package app.core.puss.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

import labyrinth.screen.level.LevelScreenActivity;

/**
 * The launcher: opens the level screen.
 */
public class StartUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LevelScreenActivity.class));
		finish();
	}

	/**
	 * Calls the named method of the class on the instance (null for a static method) with the
	 * arguments, and returns what it returns.
	 */
	public static Object invokeMethod(Class<?> type, String methodName, Class<?>[] types, Object instance, Object[] args)
			throws Exception {
		Method method = type.getDeclaredMethod(methodName, types);
		method.setAccessible(true);
		return method.invoke(instance, args);
	}
}
