/*
 * Both flows run in turn, and each waits up to 30 seconds for its callback only when its start
 * call returned SUCCESS, so a failed start is just logged and the next flow still runs.
 */
package com.landicorp.pinpad.pinentry.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.landicorp.pinpad.KeyCfg;
import com.landicorp.pinpad.KeyHandle;
import com.landicorp.pinpad.PinEntryCfg;
import com.landicorp.pinpad.PinVerifyCfg;
import com.landicorp.pinpad.PinpadDevice;

/**
 * The library's example, run under Robolectric with the PIN entry service stand-in: an app loads
 * a PIN key, then runs both PIN entry flows through PinEntryManager and dumps what its clients
 * are told. Type the PIN with -Dpinpad.keys, e.g. 1234E; the stand-in IC card's PIN is -Diccard.pin.
 */
@RunWith(RobolectricTestRunner.class)
public class PinEntryExample {
	private static final String TAG = "PinEntryExample";

	@Test
	public void runBothFlows() throws Exception {
		ShadowLog.stream = System.out;
		PinEntryService.register();

		// The app's set-up: a plain-text triple DES PIN key in partition (0,0).
		PinpadDevice device = PinpadDevice.openDevice("IPP");
		KeyHandle pinKey = new KeyHandle(0, 1);
		byte[] keyValue = { 1, 2, 3, 4, 5, 6, 7, 8, 8, 7, 6, 5, 4, 3, 2, 1 };
		device.loadPlainTextKey(pinKey, new KeyCfg((byte) 12, 'T', 'D', (byte) 0, (byte) 78), keyValue);
		device.closeDevice();

		PinEntryCfg detail = new PinEntryCfg();
		detail.mPinKey = pinKey;
		detail.mPinLenTypesList = new byte[] { 4, 6 };
		final CountDownLatch entered = new CountDownLatch(1);
		int ret = PinEntryManager.getInstance().startPinEntryUi(
				new SeniorPinEntryCfg("IPP", detail, SeniorPinEntryCfg.PORTRAIT), new IPinEntryClient.Stub() {
					@Override
					public void onPinEntryFinished(PinEntryResult result) {
						Log.d(TAG, "onPinEntryFinished :");
						result.dump(TAG, 1);
						entered.countDown();
					}
				});
		Log.d(TAG, "startPinEntryUi returned " + ret);
		if (PinpadDevice.SUCCESS == ret && !entered.await(30, TimeUnit.SECONDS))
			Log.d(TAG, "no PIN typed: set -Dpinpad.keys");

		detail.mPinEntryWorkMode = 4;
		final CountDownLatch verified = new CountDownLatch(1);
		ret = PinEntryManager.getInstance().startPinEntryUiAndVerifyWithIic(
				new SeniorPinVerifyCfg(new SeniorPinEntryCfg("IPP", detail, SeniorPinEntryCfg.PORTRAIT),
						new PinVerifyCfg()), new IPinVerifyClient.Stub() {
					@Override
					public void onPinVerifyFinished(PinVerifyResult result) {
						Log.d(TAG, "onPinVerifyFinished :");
						result.dump(TAG, 1);
						verified.countDown();
					}
				});
		Log.d(TAG, "startPinEntryUiAndVerifyWithIic returned " + ret);
		if (PinpadDevice.SUCCESS == ret && !verified.await(30, TimeUnit.SECONDS))
			Log.d(TAG, "no PIN typed: set -Dpinpad.keys");
	}
}
