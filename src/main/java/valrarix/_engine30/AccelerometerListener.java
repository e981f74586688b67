/*
 * Sensor callback that copies each accelerometer reading into a public vector that other code
 * reads.
 */
package valrarix._engine30;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Keeps the last accelerometer reading while enabled.
 */
public class AccelerometerListener implements SensorEventListener {

	private boolean enabled;
	public final Vector3 gravity = new Vector3();

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The values are x, y and z in m/s², and gravity keeps the latest raw reading without
		// filtering.
		gravity.set(event.values[0], event.values[1], event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
