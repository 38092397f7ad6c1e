/*
 * Singleton front end for the native library loaded as "grap". Init stores the activity and init
 * listener, starts native initialisation, and wraps the window callback in a TouchEvent. The
 * on...Callback methods record completion and success flags and forward results to the registered
 * listeners. Run refuses to start until Init has stored a listener and onInitCallback has arrived.
 * Result subclasses read those flags when asked. A detection with no registered detect listener
 * shows a blocking dialog guarded by kickLock, which may send the user home and kill the process.
 */
package com.callalin.ngsx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Window;

import com.callalin.ngsx.blackvari.BlackVari;
import com.callalin.ngsx.capture.CaptureInterface;
import com.callalin.ngsx.touchevent.TouchEvent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NgsX {

    private class ResultOnDetect extends Result {
        public ResultOnDetect(String message) {
            this.message = message;
        }
    }

    private class ResultOnRun extends Result {
        public ResultOnRun(int callbackCode, String message) {
            this.callbackCode = callbackCode;
            this.message = message;
        }
    }

    private class ResultOnInit extends Result {
        public ResultOnInit(int callbackCode, String message) {
            this.callbackCode = callbackCode;
            this.message = message;
        }
    }

    /**
     * Created eagerly when the class loads, so the private constructor's loadLibrary runs then.
     */
    private static NgsX instance = new NgsX();
    private static BlackVari blackVari = new BlackVari();
    private static CaptureInterface captureInterface = new CaptureInterface();
    /**
     * Stays null until Init installs a TouchEvent on the activity window.
     */
    private static TouchEvent touchEvent;
    static public NgsX getInst() {
        return instance;
    }
    static public BlackVari getBlackVari() {
        return (blackVari);
    }
    static public TouchEvent getTouchEvent() {
        return (touchEvent);
    }


    private Activity activity;


    private Context context;

    /**
     * Allows only one default detect dialog on screen. It is taken on the UI thread just before
     * the dialog is shown and released by its OK button.
     */
    private Lock kickLock = new ReentrantLock();

    private DetectCallbackListener detectListener;
    private InitCallbackListener initListener;
    private RunCallbackListener runListener;

    private boolean isKick = false;

    /**
     * Set by onInitCallback and onRunCallback. initComplete gates Run, and the two success flags
     * feed Result.IsOK.
     */
    private boolean initComplete = false;
    private boolean runComplete = false;

    private boolean initSuccess = false;
    private boolean runSuccess = false;
    /**
     * A configuration change such as rotation skips the native close, so the library stays up
     * while the activity is recreated. A null activity means Init never stored one, so the call is
     * only logged.
     */
    public void Close() {
        if (activity == null) {
            Log.d("NGS-X_Java", "[NGS-X_Java] Close - activity null");
        } else {
            if (!activity.isChangingConfigurations()) {
                Log.d("NGS-X_Java", "[NGS-X_Java] Close Process");
                NgsXNativeClose();
            }
        }
    }
    public String GetVersion() {
        return NgsXNativeVersion();
    }
    /**
     * A null listener returns with no callback at all. A zero gameCode reports 100 synchronously
     * and stores nothing, so a later Run answers 202. The listener is stored before the native
     * init so onInitCallback finds it even if it is invoked during that call.
     */
    public void Init(Activity activity, int gameCode, InitCallbackListener listener) {
        if (listener == null) {
            return;
        }
        if (gameCode == 0) {
            listener.OnInit(new ResultOnInit(100, "invalid parameters."));
            return;
        }

        this.activity = activity;
        this.context = this.activity.getBaseContext();
        this.initListener = listener;

        NgsXNativeInit(this.activity, this.context, getCaptureInterface(), gameCode);

        Window window = this.activity.getWindow();

        // The TouchEvent wraps whatever callback is current, so a second Init wraps the earlier
        // TouchEvent too.
        Window.Callback callback = window.getCallback();
        touchEvent = new TouchEvent(callback);
        window.setCallback(touchEvent);
    }

    public void RegisterDetectListener(DetectCallbackListener listener) {
        if (listener == null) {
            return;
        }
        this.detectListener = listener;
    }
    /**
     * The checks run in order and each reports through the listener. A null listener returns
     * silently. Code 202 means Init never stored a listener, 201 means onInitCallback has not
     * arrived, and 200 means an empty lpID. initComplete is set even when init failed, so a failed
     * init still lets Run proceed.
     */
    public void Run(String lpID, String preName, RunCallbackListener listener) {
        if (listener == null) {
            return;
        }

        if (this.initListener == null) {
            listener.OnRun(new ResultOnRun(202, "NGS-X Init Process Not Call!"));
            return;
        }

        if (!this.initComplete) {
            listener.OnRun(new ResultOnRun(201, "NGS-X Init not Finished!"));
            return;
        }

        if (lpID.isEmpty()) {
            listener.OnRun(new ResultOnRun(200, "invalid parameters."));
            return;
        }

        this.runListener = listener;
        NgsXNativeRun(lpID, preName);
    }

    /******************************************************************************************************/
    /* Result */
    public abstract class Result {
        /**
         * 0 and 18 are the two codes IsOK accepts when no listener-specific rule applies.
         */
        protected final int CALLBACK_SUCCESS = 0;
        protected final int CALLBACK_EMERGENCY_STOP = 18;

        protected int callbackCode;
        protected String message = "SUCCESS";

        public Result() {
        }

        /**
         * A detection for an activity that implements DetectCallbackListener gets 0 here, whatever
         * callbackCode holds.
         */
        public int Code() {
            // Result is an inner class, so activity and the success flags are read at call time,
            // not when the result was created.
            if (activity instanceof DetectCallbackListener && this instanceof ResultOnDetect) {
                return 0;
            }

            return callbackCode;
        }

        /**
         * The answer depends on which listener interface the activity implements: a detection is
         * OK for a detect listener, an init result reads the init flag, a run result the run flag.
         * Any other case uses callbackCode, where 0 and 18 count as OK.
         */
        public boolean IsOK() {
            if (activity instanceof DetectCallbackListener && this instanceof ResultOnDetect) {
                return true;
            }

            if (activity instanceof InitCallbackListener && this instanceof ResultOnInit) {
                return initSuccess;
            }
            else if (activity instanceof RunCallbackListener && this instanceof ResultOnRun) {
                return runSuccess;
            }

            return (callbackCode == CALLBACK_SUCCESS || callbackCode == CALLBACK_EMERGENCY_STOP);
        }

        public String Message() {
            return message;
        }
    }
    /******************************************************************************************************/
    /* listener */
    public interface InitCallbackListener {
        void OnInit(Result e);
    }

    public interface RunCallbackListener {
        void OnRun(Result e);
    }

    public interface DetectCallbackListener {
        void OnDetect(Result e);
    }
    /******************************************************************************************************/
    /* Callback interface */
    public void onInitCallback(boolean result, int resultCode, String message) {
        if (this.initListener != null) {
            this.initComplete = true;
            this.initSuccess = result;

            this.initListener.OnInit(new ResultOnInit(resultCode, message));
        }
    }

    /**
     * runListener is set only after Run passes its checks, so a run result before that is dropped.
     */
    public void onRunCallback(boolean result, int resultCode, String message) {
        if (this.runListener != null) {
            this.runComplete = true;
            this.runSuccess = result;

            this.runListener.OnRun(new ResultOnRun(resultCode, message));
        }
    }

    /**
     * A registered detect listener takes precedence and isKick is then not used; otherwise the
     * default dialog decides whether to kick.
     */
    public void onDetectCallback(String message, boolean isKick) {
        if (this.detectListener != null) {
            this.detectListener.OnDetect(new ResultOnDetect(message));
        } else {
            showDefaultDetectDialog(message, isKick);
        }
    }

	/******************************************************************************************************/
    /* Native interface */
    private native void NgsXNativeInit(Activity lpActivity, Context context, CaptureInterface captureInterface, int gameCode);
    private native void NgsXNativeRun(String lpID, String preName);
    private native void NgsXNativeClose();
    private native String NgsXNativeVersion();
    /******************************************************************************************************/
    /* private method */
    private void showDefaultDetectDialog(final String message, final boolean isKick) {
        this. isKick = isKick;
        if (this.activity == null) {
            return;
        }

        if (this.activity.isDestroyed()) {
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // An empty message falls back to a fixed warning text.
                String msg = (message.length() == 0 ? "Illegal Program(or behavior) has been detected!" : message);

                alert.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When isKick is set, finish_activity starts the home screen and
                                // schedules the process kill, and the lock is released afterwards.
                                if (isKick) {
                                    finish_activity();
                                }

                                // ReentrantLock.unlock throws IllegalMonitorStateException when
                                // the calling thread does not hold the lock; the catch keeps that
                                // from escaping the click handler.
                                try {
                                    kickLock.unlock();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // ReentrantLock is reentrant, so a tryLock alone would succeed again on the UI
                // thread that already holds it. Checking isLocked first drops a second dialog
                // while one is open. A dropped dialog is built but never shown.
                if (((ReentrantLock) kickLock).isLocked() || !kickLock.tryLock()) {
                    return;
                }

                alert.show();
            }
        });
    }
    /**
     * The home intent is started synchronously. The kill runs on a separate thread after a 300 ms
     * sleep, so the click handler returns before the process ends.
     */
    private void finish_activity()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }
    /**
     * Loads the native library that the native methods below depend on.
     */
    private NgsX() {
        System.loadLibrary("grap");
    }
    /**
     * Returns the same shared instance passed to NgsXNativeInit, so Capture and the native side
     * act on one object.
     */
    public  CaptureInterface getCaptureInterface()
    {
        return  captureInterface;
    }

    public int Capture()
    {
        return captureInterface.Capture();
    }
}
