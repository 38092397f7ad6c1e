/*
 * Every two seconds while registered, a single background thread checks whether the audio mode or
 * speakerphone state has drifted from the values callers recorded as intended, or whether the
 * native render route expects Bluetooth SCO while no SCO audio is connected. When such drift is
 * found outside a phone call, it resets the mode to MODE_NORMAL and asks the native layer to
 * recover. Registration and unregistration are posted to the main looper, so they run one after
 * another on that thread. Without a BluetoothScoManager, SCO always counts as disconnected.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallsAudioInterruptionListener
{
	private AudioManager mAudioManager;
	/**
	 * Holds the intended values the poll compares against; until the setters run they stay at mode
	 * 0 (MODE_NORMAL) and speakerphone off.
	 */
	private AudioStatus mAudioStatus = new AudioStatus();
	private ScheduledExecutorService mHandlePhoneCallAudioInterruptionExecutor = null;
	private BluetoothScoManager mBluetoothScoManager = null;

	CallsAudioInterruptionListener(AudioManager audioManager)
	{
		mAudioManager = audioManager;
	}

	void setBluetoothScoManager(BluetoothScoManager scoManager)
	{
		mBluetoothScoManager = scoManager;
	}

	public void registerAudioInterruptionListener(final Context context)
	{
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				registerAudioInterruptionListenerInternal(context);
			}
		});
	}

	public void unregisterAudioInterruptionListener(final Context context)
	{
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				unregisterAudioInterruptionListenerInternal();
			}
		});
	}

	private void registerAudioInterruptionListenerInternal(Context context)
	{
		if (context == null)
		{
			Log.e("CallsAudioIListener", "Context is not initialized (Context is null)");
			return;
		}

		if (mAudioManager == null)
		{
			Log.e("CallsAudioIListener", "Audio manager is not initialized (Audio Manager is null)");
			return;
		}

		// A non-null executor means a poll is already scheduled, so a repeated register keeps
		// exactly one poll running.
		if (mHandlePhoneCallAudioInterruptionExecutor != null)
		{
			// Already registered
			return;
		}

		mHandlePhoneCallAudioInterruptionExecutor = Executors.newSingleThreadScheduledExecutor();
		try
		{
			CheckAudioAndApplyChangesRunnable checkAudioAndApplyChanges = new CheckAudioAndApplyChangesRunnable();
			// The first check runs at once; each later one starts 2 seconds after the previous run
			// ends, so runs never overlap.
			mHandlePhoneCallAudioInterruptionExecutor.scheduleWithFixedDelay(checkAudioAndApplyChanges, 0, 2, TimeUnit.SECONDS);
		} catch (RejectedExecutionException e)
		{
			// Clearing the field lets a later register call try to schedule again.
			mHandlePhoneCallAudioInterruptionExecutor = null;
			Log.e("CallsAudioIListener", "Unable to schedule a task to handle audio interruption recovery.", e);
		}
	}

	public class CheckAudioAndApplyChangesRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Calls, ringing and call screening own the audio mode, so no recovery is attempted
			// then.
			if (!isInPhoneCall())
			{
				if (areAudioSettingsChanged())
				{
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
					androidsdk.vxa_recover_from_audio_interruption();
				}
			}
		}
	}

	private void unregisterAudioInterruptionListenerInternal()
	{
		if (mHandlePhoneCallAudioInterruptionExecutor == null)
		{
			return;
		}

		// shutdownNow interrupts a check that is still running; clearing the field lets a later
		// register create a fresh executor.
		mHandlePhoneCallAudioInterruptionExecutor.shutdownNow();
		mHandlePhoneCallAudioInterruptionExecutor = null;
	}

	private boolean isInPhoneCall()
	{
		int mode = mAudioManager.getMode();
		return (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_CALL_SCREENING);
	}

	private boolean areAudioSettingsChanged()
	{
		final VxaRenderRoute renderRoute = androidsdk.vxa_get_current_render_route();
		final int audioMode = mAudioManager.getMode();
		final boolean isSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
		// With no manager set, this is false, so an SCO render route always counts as changed.
		final boolean bluetoothScoConnect = mBluetoothScoManager != null && mBluetoothScoManager.isBluetoothSCOAudioConnected();
		// Example: intended mode 0 but current mode MODE_IN_COMMUNICATION gives true, even if the
		// speakerphone state matches.
		boolean isSettingsChanged =
				mAudioStatus.mIntendedAudioMode != audioMode ||
				mAudioStatus.mIntendedSpeakerphoneState != isSpeakerphoneOn ||
				(renderRoute == VxaRenderRoute.BluetoothSCO && !bluetoothScoConnect);
		return isSettingsChanged;
	}

	/**
	 * This is the mode the poll expects; if a mode is set on the AudioManager without a matching
	 * call here, the poll reads it as drift and resets it.
	 */
	public void setIntendedAudioMode(int mode)
	{
		mAudioStatus.mIntendedAudioMode = mode;
	}

	public void setIntendedSpeakerphoneState(boolean isOn)
	{
		mAudioStatus.mIntendedSpeakerphoneState = isOn;
	}

	public static class AudioStatus
	{
		public int mIntendedAudioMode = 0;
		public boolean mIntendedSpeakerphoneState = false;
	}
}
