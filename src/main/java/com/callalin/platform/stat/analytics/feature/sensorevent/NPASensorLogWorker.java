/*
 * Collects one device orientation sample each time it runs and turns the outcome into a sensor
 * log. run() calls collectOrientationSensor, which registers one listener for the accelerometer
 * and the magnetometer on the message handler thread and arms a one-second timeout on that same
 * handler. After each sensor delivers its first event, the listener unregisters that sensor. Once
 * both readings are in, it derives azimuth, pitch and roll, queues them in NPASensorInfo and
 * reports success. The register and collection flags plus the reading arrays are instance state,
 * shared by the listener, the timeout runnable and later calls.
 */
package com.callalin.platform.stat.analytics.feature.sensorevent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import com.callalin.platform.stat.analytics.core.NPAContextManager;
import com.callalin.platform.stat.analytics.core.NPAMsgHandlerThread;
import com.callalin.platform.stat.analytics.core.NPAStateManager;
import com.callalin.platform.stat.analytics.core.NPATimeManager;
import com.callalin.platform.stat.analytics.exception.NPAExceptionManager;
import com.callalin.platform.stat.analytics.feature.sensorevent.callback.NPASensorCollectionCallback;
import com.callalin.platform.stat.analytics.feature.sensorevent.callback.NPASensorLogCallback;
import com.callalin.platform.stat.analytics.log.NPASensorLog;
import com.callalin.platform.stat.analytics.util.NPAEmptyUtil;
import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.concurrent.TimeUnit;

public class NPASensorLogWorker implements Runnable {


    /**
     * Set to SystemClock.elapsedRealtime() at the start of every run(), so it holds the
     * boot-relative time of the latest collection attempt.
     */
    public static long executeTickTime = 0;

    /**
     * Latest x, y, z accelerometer values; both inputs to getRotationMatrix must be filled before
     * it is called.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    /**
     * 3x3 rotation matrix stored row by row, which is the nine-element layout getRotationMatrix
     * and getOrientation work with.
     */
    private final float[] rotationMatrix = new float[9];
    /**
     * getOrientation writes azimuth, pitch and roll here, in radians.
     */
    private final float[] orientationAngles = new float[3];
    private final Sensor accelerSensor;
    private final Sensor magneticSensor;
    private final SensorManager sensorManager;

    /**
     * The collection flags mean a reading has arrived in the current round. They are cleared once
     * both have been combined, or when the timeout fires.
     */
    private boolean accelerCollectionFlag = false;
    private boolean magneticCollectionFlag = false;
    /**
     * The register flags show whether a sensor currently has this worker's listener, so a repeat
     * call does not register it twice. They store registerListener's result, so a failed
     * registration is retried on the next call.
     */
    private boolean accelerRegisterFlag = false;
    private boolean magneticRegisterFlag = false;
    /**
     * Default period of 5 * 60 * 1000 = 300000 ms, which is five minutes. It is read together with
     * sensorTimeType.
     */
    private long sensorPeriod = (long) 5*60*1000;
    private TimeUnit sensorTimeType = TimeUnit.MILLISECONDS;
    private NPASensorLogCallback sensorLogCallback;
    /**
     * Holds the last posted timeout runnable so removeErrorCallbacks can cancel exactly that
     * instance.
     */
    private Runnable errorCallback;

    public NPASensorLogWorker(NPASensorLogCallback sensorLogCallback){
        this.sensorLogCallback = sensorLogCallback;
        // getDefaultSensor returns null when the device lacks that sensor, and
        // collectOrientationSensor checks for this before registering.
        sensorManager = (SensorManager) NPAContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * An empty message means success, and a non-empty one is attached as the log's error. Nothing
     * is enqueued when the body cannot be built, and any exception is only logged.
     */
    private void enqueueSensorLog(String errorMsg) {
        try {
            NPASensorLog sensorLog = new NPASensorLog();
            if (!errorMsg.isEmpty()) sensorLog.setErrorMessage(errorMsg);
            if (!sensorLog.createLogBody()) {
                NPALogger.w("Sensor event log body is not created.");
                return;
            }
            NPAMsgHandlerThread.getInstance().enqueueSensorLog(sensorLog);

        } catch (Exception e) {
            NPALogger.e("NxSensorLogWorker(), Error : " + e.getMessage());
        }
    }

    /**
     * Posts a runnable that fires after 1000 ms unless removeErrorCallbacks runs first. It then
     * unregisters the listener from every sensor, clears all four flags and reports the motion
     * sensor update failure.
     */
    private void errorCallbacks(SensorEventListener listener, NPASensorCollectionCallback collectionCallback) {
        errorCallback = () -> {
            sensorManager.unregisterListener(listener);
            accelerRegisterFlag = false;
            magneticRegisterFlag = false;
            accelerCollectionFlag = false;
            magneticCollectionFlag = false;
            collectionCallback.onFailure("Device Motion Sensor Update is fail.");
        };
        NPAMsgHandlerThread.getInstance().getMsgHandler().postDelayed(errorCallback, 1000);
    }

    private void removeErrorCallbacks() {
        NPAMsgHandlerThread.getInstance().getMsgHandler().removeCallbacks(errorCallback);
    }

    /**
     * Returns true once registration has been attempted on a device that has both sensors, and
     * false otherwise. The result of the collection itself arrives later through
     * collectionCallback.
     */
    public boolean collectOrientationSensor(NPASensorInfo sensorInfo, NPASensorCollectionCallback collectionCallback) {

        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                NPALogger.i("Sensor callback, onSensorChanged!, Thread : " + Thread.currentThread().getName()
                    + ", sensorEvent : " + sensorEvent.sensor.getName()
                    + ", timestamp : " + sensorEvent.timestamp
                    + ", accuracy : " + sensorEvent.accuracy
                    + ", sensor Type : " + (sensorEvent.sensor.getType() == 1 ? "Accelerator" : "Magnetic_field"));

                // Each sensor is unregistered after its first event, so every round combines a
                // single accelerometer reading with a single magnetometer reading.
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    System.arraycopy(sensorEvent.values, 0, accelerometerReading, 0, accelerometerReading.length);
                    NPALogger.i("UnRegister Accelerator Sensor Listener!");
                    accelerCollectionFlag = true;
                    sensorManager.unregisterListener(this, accelerSensor);
                    accelerRegisterFlag = false;
                }
                else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    System.arraycopy(sensorEvent.values, 0, magnetometerReading, 0, magnetometerReading.length);
                    NPALogger.i("UnRegister Magnetic Sensor Listener!");
                    magneticCollectionFlag = true;
                    sensorManager.unregisterListener(this, magneticSensor);
                    magneticRegisterFlag = false;
                }

                // Runs only when the second of the two readings arrives, whichever order they come
                // in.
                if (accelerCollectionFlag && magneticCollectionFlag) {
                    // The inclination matrix argument is null because only orientation is needed.
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);
                    accelerCollectionFlag = false;
                    magneticCollectionFlag = false;

                    // The angles are copied so that a later round writing into orientationAngles
                    // cannot change the values already put into this event.
                    float[] orientationAngles_ = orientationAngles.clone();
                    NPAOrientationSensorEventVo orientationSensorEventVo = new NPAOrientationSensorEventVo();
                    orientationSensorEventVo.setEventTime(NPATimeManager.getInstance().getFixedCurrentTime());
                    orientationSensorEventVo.setAzimuth(orientationAngles_[0]);
                    orientationSensorEventVo.setPitch(orientationAngles_[1]);
                    orientationSensorEventVo.setRoll(orientationAngles_[2]);
                    // The app state is "f" while an activity is visible and "b" otherwise.
                    orientationSensorEventVo.setAppState(NPAStateManager.getInstance().isActivityVisible() ? "f" : "b");
                    sensorInfo.getOrientationSensorQueue().offer(orientationSensorEventVo);

                    NPALogger.i("Collecting sensor event..." + orientationSensorEventVo.getValueToString());
                    // The timeout is cancelled before success is reported, so one round never
                    // signals both success and failure.
                    removeErrorCallbacks();
                    collectionCallback.onSuccess();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };

        // Sensor callbacks are delivered on the same handler that runs the timeout, so the flags
        // and arrays are changed from one thread.
        Handler msgHandler = NPAMsgHandlerThread.getInstance().getMsgHandler();
        // The timeout is armed before registering so it covers the whole wait. It stays armed if
        // registration throws, and then reports failure one second later.
        errorCallbacks(listener, collectionCallback);
        try {
            if (!NPAEmptyUtil.isNull(accelerSensor) && !NPAEmptyUtil.isNull(magneticSensor)) {
                if (!accelerRegisterFlag) {
                    // SENSOR_DELAY_GAME asks for a fast rate so that the first event comes soon
                    // after registration.
                    accelerRegisterFlag = sensorManager.registerListener(listener, accelerSensor,
                            SensorManager.SENSOR_DELAY_GAME, msgHandler);
                    NPALogger.i("Register Acceler Sensor Listener! On : " + accelerRegisterFlag + ", Thread : " + Thread.currentThread().getName());
                }

                if (!magneticRegisterFlag) {
                    magneticRegisterFlag = sensorManager.registerListener(listener, magneticSensor,
                            SensorManager.SENSOR_DELAY_GAME, msgHandler);
                    NPALogger.i("Register Magnetic Sensor Listener! On : " + magneticRegisterFlag + ", Thread : " + Thread.currentThread().getName());
                }
            } else {
                // Without both sensors the timeout is cancelled at once and the "not available"
                // failure is reported straight away.
                removeErrorCallbacks();
                collectionCallback.onFailure("Device Motion Sensor is not available.");
                return false;
            }
        } catch (SecurityException se) {
            NPALogger.e("collectOrientationSensor(), securityException : " + se.getMessage());
            NPAExceptionManager.getInstance().writeUncaughtException(se);
            return false;
        } catch (Exception e) {
            NPALogger.e("collectOrientationSensor(), Exception : " + e.getMessage());
            NPAExceptionManager.getInstance().writeUncaughtException(e);
            return false;
        }
        return true;
    }

    public long getSensorPeriod() {
        return sensorPeriod;
    }

    public TimeUnit getSensorTimeType() {
        return sensorTimeType;
    }

    @Override
    public void run() {
        executeTickTime = SystemClock.elapsedRealtime();
        NPALogger.d("SensorLog Worker is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());
        // The sample goes into the NPASensorInfo singleton's orientation queue.
        collectOrientationSensor(NPASensorInfo.getInstance(), new NPASensorCollectionCallback() {
            @Override
            public void onSuccess() {
                NPASensorLogWorker.this.enqueueSensorLog("");
            }

            @Override
            public void onFailure(String errorMsg) {
                NPASensorLogWorker.this.enqueueSensorLog(errorMsg);
                // Only the missing-hardware message marks the sensor unavailable and cancels
                // further logging. A timeout failure is logged and later runs try again.
                if (errorMsg.equals("Device Motion Sensor is not available.")) {
                    NPASensorInfo.getInstance().setSensorAvailable(false);
                    sensorLogCallback.cancel();
                }
            }
        });
    }

    public void setSensorPeriod(long sensorPeriod) {
        this.sensorPeriod = sensorPeriod;
    }

    public void setSensorTimeType(TimeUnit sensorTimeType) {
        this.sensorTimeType = sensorTimeType;
    }
}
