package labyrinth.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ListView;

import java.lang.reflect.Field;

import labyrinth.Helpers;
import labyrinth.screen.level.LevelScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Plays the host's part for the game screen: the accelerometer, and a surface whose canvas draws
 * into a bitmap, clipped to the area the game asks to redraw, at about 60 frames a second.
 */
final class GameHost implements SurfaceHolder {
	final Application app = RuntimeEnvironment.getApplication();
	final Bitmap screen;
	final ActivityController<GameActivity> controller;
	final GameView view;
	final LevelScreenActivity levels;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final ShadowSensorManager sensors;

	/** Opens the level screen, taps the shipped pack and opens the game without a surface yet. */
	GameHost(boolean view3d) throws Exception {
		Helpers.resetSingletons();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("view3d", view3d).commit();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);

		levels = Robolectric.buildActivity(LevelScreenActivity.class).setup().get();
		ListView list = (ListView) Helpers.content(levels);
		shadowOf(list).performItemClick(0);
		Intent game = shadowOf(levels).getNextStartedActivity();
		controller = Robolectric.buildActivity(GameActivity.class, game).setup();
		view = (GameView) Helpers.content(controller.get());
		screen = Bitmap.createBitmap(view.getResources().getDisplayMetrics().widthPixels,
				view.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		Field holder = GameView.class.getDeclaredField("holder");
		holder.setAccessible(true);
		holder.set(view, this);
	}

	GameManager game() {
		return GameManager.getInstance(null);
	}

	/** The surface comes up: the game thread starts drawing. */
	void showSurface() {
		view.surfaceCreated(this);
		view.surfaceChanged(this, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
	}

	/** Waits until the game thread, with no surface yet, has stopped to wait for one. */
	void awaitThreadWaiting() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			while (thread.getName().equals("GameThread") && thread.isAlive() && thread.getState() != Thread.State.WAITING)
				Thread.sleep(5);
		}
	}

	/** Whether the game played the sound since the last call. */
	boolean played(int sound) throws Exception {
		SoundPool pool = (SoundPool) Helpers.field(Helpers.field(game(), "audio"), "pool");
		boolean played = shadowOf(pool).wasResourcePlayed(sound);
		shadowOf(pool).clearPlayed();
		return played;
	}

	/** Puts the ball on the level's goal. */
	void onGoal() {
		LevelEngine level = game().getGameState();
		level.ball.position.x = level.hazards[level.endHazardIndex].position.x;
		level.ball.position.y = level.hazards[level.endHazardIndex].position.y;
	}

	/** Tilts the device; the values are what the accelerometer reads. */
	void tilt(float x, float y) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, 9.8f }).build());
	}

	/** Waits for the game to start an activity and returns its intent. */
	Intent awaitStarted(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
		}
		return null;
	}

	/** Leaves the game screen for good, ending the game thread. */
	void close() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Canvas canvas = new Canvas(screen);
		if (dirty != null)
			canvas.clipRect(dirty);
		return canvas;
	}

	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, screen.getWidth(), screen.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
