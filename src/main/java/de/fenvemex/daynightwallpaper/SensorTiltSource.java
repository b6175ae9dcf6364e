package de.fenvemex.daynightwallpaper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides "tilt" from the gyroscope. The integrated sensor values are smoothed on a
 * timer and sent to a callback as x and y offsets between -1 .. +1.
 */

public class SensorTiltSource implements SensorEventListener, Renderable {

    private static final Logger sensorLog = LoggerFactory.getLogger(SensorTiltSource.class);

    private SensorManager sensorManager;
    private Sensor sensor;


    private Timer timer;

    float damping = 0.995f;
    float smoothing = 0.5f;
    int[] axisIndex = new int[]{0, 1};
    boolean[] axisInvert = new boolean[]{false, false};
    float[] maxStep = new float[]{10f, 10f};
    private long lastTimestamp;// required for gyroscope
    private long currentTimestamp;// required for gyroscope

    private final float orientation[] = new float[4];// x, y, z

    /**
     * Receives the callback with x and y tilt offset between -1 .. +1
     */
    public interface TiltCallback {
        void onTilt(float x, float y);
    }

    private float toDegrees(float rad) {
        return rad * 180 / (float) Math.PI;
    }


    /**
     * Runs on the timer thread. It reads orientation, which the sensor thread writes.
     */
    class TiltSmoothingTask extends TimerTask {

        float[] angles = {0, 0};
        float[] smoothedAngles = {0, 0};
        float sampleValue;
        float delta = 0f;

        @Override
        public void run() {
            float[] tilt = new float[2];

            for (int i = 0; i < 2; i++) {
                // weighted average for gyro input
                sampleValue = smoothing * smoothedAngles[i] + (1 - smoothing) * toDegrees(orientation[axisIndex[i]]);
                smoothedAngles[i] = sampleValue;// save for next iteration
                // damping -> try go back to center in case of drift
                angles[i] = damping * angles[i] + (1f - damping) * sampleValue;
                // micro damp
                delta = sampleValue - angles[i];

                // delta is kept within ±maxStep (10 degrees by default). The baseline is dragged
                // along so it never lags the sample by more than that.
                if (delta < -maxStep[i]) {
                    delta = -maxStep[i];
                    angles[i] = sampleValue + maxStep[i];
                } else if (delta > maxStep[i]) {
                    delta = maxStep[i];
                    angles[i] = sampleValue - maxStep[i];
                }

                if (axisInvert[i])
                    delta = -delta;

                // Maps delta into -1..+1, so 5 degrees gives 0.5.
                tilt[i] = delta / maxStep[i];

            }// for

            // Axes are swapped on output: callback x is the negated second axis and callback y is
            // the first axis.
            callback.onTilt(-tilt[1], +tilt[0]);
        }
    }

    private TiltCallback callback;

    /**
     * Creates a new instance of this tilt source, which sends the values to the given
     * callback
     *
     * @param callback callback to send the tilt to
     */
    public SensorTiltSource(TiltCallback callback) {
        this.callback = callback;
    }


    @Override
    public void start() {
        sensorLog.log("Start rendering");
        // init(Context) must run first, because sensorManager and sensor are only set there.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        // Cancels a previous timer so that repeated start() calls never leave two smoothing tasks
        // running.
        if (timer != null) {
            timer.cancel();
        }

        // The timer is a daemon. The first run comes after 100 ms and later runs follow every 40
        // ms at a fixed rate.
        this.timer = new Timer(true);
        this.timer.scheduleAtFixedRate(new TiltSmoothingTask(), 100, 40);
    }

    /**
     * Sets the rotation of the tilt source
     *
     * @param rotation
     */
    public void setRotation(int rotation) {
        // Any other value leaves the current mapping unchanged.
        switch (rotation) {
            case Surface.ROTATION_0:
                // Element index
                axisIndex[0] = 0;
                axisIndex[1] = 1;
                // Invert
                axisInvert[0] = false;
                axisInvert[1] = false;
                sensorLog.log("Rotation 0");
                break;
            case Surface.ROTATION_90:
                // Element index
                axisIndex[0] = 1;
                axisIndex[1] = 0;
                // Invert
                axisInvert[0] = true;
                axisInvert[1] = false;
                sensorLog.log("Rotation 90");
                break;
            case Surface.ROTATION_180:
                // Element index
                axisIndex[0] = 0;
                axisIndex[1] = 1;
                // Invert
                axisInvert[0] = true;
                axisInvert[1] = true;
                sensorLog.log("Rotation 180");
                break;
            case Surface.ROTATION_270:
                // Element index
                axisIndex[0] = 1;
                axisIndex[1] = 0;
                // Invert
                axisInvert[0] = false;
                axisInvert[1] = true;
                sensorLog.log("Rotation 270");
                break;
        }
    }

    /**
     * A full tilt takes 10 degrees at the default sensitivity of 50, and less at a higher one.
     */
    public void setSensitivity(int sensitivity) {
        maxStep[0] = maxStep[1] = 500f / sensitivity;
    }

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }


    @Override
    public void stop() {
        sensorLog.log("Stop rendering");
        sensorManager.unregisterListener(this);


        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        currentTimestamp = System.nanoTime();

        // Ignore first event
        if (lastTimestamp != 0) {
            // Converts nanoseconds to seconds.
            final float dT = (currentTimestamp - lastTimestamp) * 0.000000001f;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float omegaMagnitude = (float) Math.sqrt(x * x + y * y + z * z);

            // Normalize the rotation vector if it's big enough to get the axis
            if (omegaMagnitude > 1E-9f) {
                x /= omegaMagnitude;
                y /= omegaMagnitude;
                z /= omegaMagnitude;
            }

            // Integrate around this axis with the angular speed by the time step
            float thetaOverTwo = omegaMagnitude * dT / 2.0f;
            float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);

            orientation[0] += (x * sinThetaOverTwo);
            orientation[1] += (y * sinThetaOverTwo);
            orientation[2] = (z * sinThetaOverTwo);
        }

        this.lastTimestamp = currentTimestamp;

    }


}
