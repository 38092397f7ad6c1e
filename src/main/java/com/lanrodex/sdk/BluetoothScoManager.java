package com.lanrodex.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Manager class for Bluetooth Sco audio connections.
 */
class BluetoothScoManager {

	//Used for logging in this class
	private static final String logSection = "BluetoothScoManager";

	/**
	 * The loop test is <=, so this allows up to 4 attempts, each with a 300 ms sleep: start and
	 * stop can block the calling thread for about 1.2 s.
	 */
	private static final int numberOfRetries = 3;
	private static final int timeBetweenRetriesMS = 300;

	private Context mContext = null;

	private BluetoothHeadset mBluetoothHeadset = null;
	private BluetoothProfile.ServiceListener mProfileListener = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	//Enumeration of possible states of the current Bluetooth SCO state.
	enum State {
		STARTING,
		FAILED_TO_START,
		STARTED,
		STOPPED,
	}

	BluetoothScoManager(Context context) {
			mContext = context;
			initializeBluetoothServiceListener();
	}

	//Sets up the callback mechanism to listen for the existence of a Bluetooth headset
	//and possibly receive instances of it.
	private void initializeBluetoothServiceListener() {
		mProfileListener = new BluetoothProfile.ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					Log.i(logSection,"Bluetooth service connected.");
					// The proxy arrives through this callback some time after construction. Until
					// then, and after a disconnect, mBluetoothHeadset is null and every SCO device
					// check returns false.
					mBluetoothHeadset = (BluetoothHeadset) proxy;
				}
			}

			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = null;
					Log.i(logSection,"Bluetooth service disconnected.");
				}
			}
		};

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The headset proxy is not returned here; it is delivered later to mProfileListener.
		mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
	}

	//Checks if Bluetooth SCO audio connection is enabled and a headset is connected to it.
	public boolean isBluetoothSCOAudioConnected() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Both must hold: the audio manager's SCO flag and an actual headset audio link.
		return audioManager.isBluetoothScoOn() && isAnyBluetoothDeviceConnectedToSco();
	}

	//Checks if any API reachable Bluetooth (not SCO specific) device is connected
	//via an SCO audio connection.
	public boolean isAnyBluetoothDeviceConnectedToSco() {
		if (mBluetoothHeadset != null && mContext != null) {
			try {
				// Without the permission the devices are never queried and the result is false.
				if (ContextCompat.checkSelfPermission(mContext, getBluetoothPermissionString()) == PackageManager.PERMISSION_GRANTED) {
					for (BluetoothDevice curDevice : mBluetoothHeadset.getConnectedDevices()) {
						boolean isConnected = mBluetoothHeadset.isAudioConnected(curDevice);

						//If anything is connected to an instance of a headset via
						//Bluetooth SCO then there is a device connected via SCO.
						if (curDevice != null && isConnected) {
							return true;
						}
					}
				}
			} catch(Exception e) {
				// Any exception from the headset queries is logged and treated as "no device
				// connected".
				Log.e(logSection, "getConnectedDevices and isAudioConnected need BLUETOOTH_CONNECT permissions", e);
			}
		}

		return false;
	}

	//Returns the correct Bluetooth permission string based
	// on the API level of the application.
	private String getBluetoothPermissionString() {
		// API 31 (Android 12) uses BLUETOOTH_CONNECT in place of BLUETOOTH for these headset
		// queries.
		if (Build.VERSION.SDK_INT >= 31) {
			return Manifest.permission.BLUETOOTH_CONNECT;
		}

		return Manifest.permission.BLUETOOTH;
	}

	//Starts the Bluetooth SCO connection and returns the resulting state.
	public State startBluetoothSco() {
		//Setup the ability to access audio manager and check if the platform even supports use of bluetooth sco
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Exits before any start attempt, so no retries happen on such platforms.
		if (!audioManager.isBluetoothScoAvailableOffCall()) {
			Log.e(logSection,"The platform does not support use of Bluetooth Sco");
			return State.FAILED_TO_START;
		}

		Log.i(logSection,"Starting Bluetooth SCO.");

		State currentStateOfBluetooth = State.STARTING;
		int currentNumberOfRetries = 0;

		//Retry until SCO audio is connected or the retries are used up.
		do {
			currentNumberOfRetries++;
			audioManager.startBluetoothSco();
			// Both calls are repeated on every attempt, not only the first.
			audioManager.setBluetoothScoOn(true);

			//Sleep the current thread for a bit to give the audio a chance to start before checking.
			try {
				Thread.sleep(timeBetweenRetriesMS);
			} catch (InterruptedException e) {
				// On interruption the wait is cut short and the check below still runs.
				Log.e(logSection, "Failed to sleep the thread in handleBluetoothConnectionChange.", e);
			}

			if (isBluetoothSCOAudioConnected()) {
				currentStateOfBluetooth = State.STARTED;
				Log.i(logSection,"Bluetooth SCO started.");
				break;
			} else {
				// Stays FAILED_TO_START if the last attempt fails, and that is what is returned.
				currentStateOfBluetooth = State.FAILED_TO_START;
			}
		} while(currentNumberOfRetries <= numberOfRetries);

		if (currentStateOfBluetooth == State.FAILED_TO_START) {
			Log.e(logSection,"Bluetooth SCO failed to start.");
		}

		return currentStateOfBluetooth;
	}

	//Stops the Bluetooth SCO connection if it is active.
	public void stopBluetoothSco() {
		//Setup the ability to access audio manager
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		State currentStateOfOfBluetooth = State.STARTING;
		int currentNumberOfRetries = 0;

		//Retry until SCO is stopped or the retries are used up.
		do {
			currentNumberOfRetries++;
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);

			//Sleep the current thread for a bit to give the audio a chance to stop before checking.
			try {
				Thread.sleep(timeBetweenRetriesMS);
			} catch (InterruptedException e) {
				Log.e(logSection, "Failed to sleep the thread in handleBluetoothConnectionChange.", e);
			}

			// Checking both BT SCO connection and if any other BT connection is open.
			if (!audioManager.isBluetoothScoOn() && !isAnyBluetoothDeviceConnectedToSco()) {
				currentStateOfOfBluetooth = State.STOPPED;
				Log.i(logSection,"Bluetooth SCO stopped.");
				break;
			} else {
				// FAILED_TO_START marks "not yet stopped" here. It only drives the log below,
				// since nothing is returned.
				currentStateOfOfBluetooth = State.FAILED_TO_START;
			}
		} while(currentNumberOfRetries <= numberOfRetries);

		if (currentStateOfOfBluetooth != State.STOPPED) {
			Log.e(logSection,"Bluetooth SCO failed to stop.");
		}
	}
}
