/*
 * Each flow opens the named pinpad itself, and the device is closed only in the callback that
 * reports an end state, just before the client is told.
 */
package com.landicorp.pinpad.pinentry.common;

import android.os.RemoteException;
import android.util.Log;

import org.robolectric.shadows.ShadowServiceManager;

import com.landicorp.pinpad.OfflinePinVerifyResult;
import com.landicorp.pinpad.PinEntryEvent;
import com.landicorp.pinpad.PinpadDevice;

/**
 * Stand-in for the terminal's PIN entry system service, which PinEntryManager looks up as
 * PinEntryManager.SERVICE_NAME. It runs each flow on the pinpad the config names and tells the
 * client the outcome through the client's callback.
 */
public class PinEntryService extends IPinEntryService.Stub {
	private static final String TAG = "PinEntryService";

	/**
	 * Registers a new service under PinEntryManager.SERVICE_NAME; call it before the first
	 * PinEntryManager.getInstance(), which keeps what it found.
	 */
	public static void register() {
		ShadowServiceManager.addBinderService(PinEntryManager.SERVICE_NAME, IPinEntryService.class,
				new PinEntryService());
	}

	@Override
	public int startPinEntry(SeniorPinEntryCfg cfg, IPinEntryClient client) {
		PinpadDevice device = PinpadDevice.openDevice(cfg.mPinpadName);
		if (null == device)
			return PinpadDevice.ERR_NO_SUCH_PINPAD;
		return device.startPinEntry(event -> {
			if (PinEntryEvent.isPinEntryEndState(event.mState)) {
				device.closeDevice();
				try {
					client.onPinEntryFinished(new PinEntryResult(event));
				} catch (RemoteException e) {
					Log.e(TAG, "fail to tell the client : " + e);
				}
			}
			return 0;
		}, cfg.mDetail);
	}

	@Override
	public int startPinEntryAndVerifyWithIic(SeniorPinVerifyCfg cfg, IPinVerifyClient client) {
		PinpadDevice device = PinpadDevice.openDevice(cfg.mPinEntryCfg.mPinpadName);
		if (null == device)
			return PinpadDevice.ERR_NO_SUCH_PINPAD;
		// An entered PIN goes on to the IC card, whose answer ends the flow; any other end ends it here.
		return device.startPinEntryAndVerifyWithIcCard(event -> {
			if (PinEntryEvent.isPinEntryEndState(event.mState) && PinEntryEvent.PES_DONE != event.mState)
				finish(device, client, event.mState, null);
			return 0;
		}, result -> {
			finish(device, client, PinEntryEvent.PES_DONE, result);
			return 0;
		}, cfg.mPinEntryCfg.mDetail, cfg.mPinVerifyCfg);
	}

	private static void finish(PinpadDevice device, IPinVerifyClient client, int endState,
			OfflinePinVerifyResult result) {
		device.closeDevice();
		try {
			client.onPinVerifyFinished(new PinVerifyResult(endState, result));
		} catch (RemoteException e) {
			Log.e(TAG, "fail to tell the client : " + e);
		}
	}
}
