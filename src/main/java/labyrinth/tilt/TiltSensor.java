package labyrinth.tilt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer. The tilt points downhill: the ball rolls toward the lower edge of the
 * device, with x to the right and y up the screen as in the level.
 */
public final class TiltSensor implements SensorEventListener {
	private static TiltSensor instance;

	private volatile float tiltX, tiltY;

	private TiltSensor(Context context) {
		SensorManager manager = (SensorManager) context.getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public static TiltSensor getInstance(Context context) {
		if (instance == null)
			instance = new TiltSensor(context);
		return instance;
	}

	public float getTiltX() {
		return tiltX;
	}

	public float getTiltY() {
		return tiltY;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The accelerometer reads the reaction to gravity, so downhill is its opposite.
		tiltX = -event.values[0];
		tiltY = -event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
