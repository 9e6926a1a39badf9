/*
 * Integrates the gyroscope's y-axis rate over event timestamps into an angle clamped to
 * ±MAX_ROTATE, then pushes angle/MAX_ROTATE to every added PanoramaImageView. register fetches the
 * sensor manager if needed, listens at the fastest rate and resets the angle. unregister stops
 * listening and drops the manager, so the next register fetches it again.
 */
package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the phone's rotation about its vertical axis (gyroscope) into a progress from -1 to 1 (a
 * turn of up to a ninth of a half circle each way) for the panorama views that follow it.
 */
public class GyroscopeObserver implements SensorEventListener {
    /**
     * π/9 radians, i.e. 20 degrees.
     */
    static final double MAX_ROTATE = Math.PI / 9;
    /**
     * Sensor event timestamps are in nanoseconds; this turns their difference into seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private SensorManager sensorManager;
    private long lastTimestamp;
    private double rotateY;
    private final List<PanoramaImageView> views = new ArrayList<PanoramaImageView>();

    public void register(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        // A zero timestamp makes the first event after register only set the baseline.
        lastTimestamp = 0;
        rotateY = 0;
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    void addView(PanoramaImageView view) {
        // A duplicate add is ignored, so a view is updated once per event; views are never
        // removed.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            // values[1] is the rate in rad/s; rate times elapsed seconds adds the angle turned,
            // e.g. 0.5 rad/s over 20 ms adds 0.01 rad. An angle of π/18 gives progress 0.5.
            rotateY += event.values[1] * (event.timestamp - lastTimestamp) * NS2S;
            rotateY = Math.max(-MAX_ROTATE, Math.min(MAX_ROTATE, rotateY));
            float progress = (float) (rotateY / MAX_ROTATE);
            for (PanoramaImageView view : views) {
                view.updateProgress(progress);
            }
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
