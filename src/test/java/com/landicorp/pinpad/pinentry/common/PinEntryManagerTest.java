/*
 * Runs PinEntryManager's two flows end to end, then its argument checks. setUp wipes the pinpad
 * and registers PinEntryService. It also loads the PIN key at the handle that entryCfg names, and
 * sets the typed keys and the card's PIN as system properties. Each flow test then starts an entry
 * and blocks for up to five seconds on the one-slot queue that the binder client callbacks fill.
 */
package com.landicorp.pinpad.pinentry.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import com.landicorp.pinpad.KeyCfg;
import com.landicorp.pinpad.KeyHandle;
import com.landicorp.pinpad.PinEntryCfg;
import com.landicorp.pinpad.PinVerifyCfg;
import com.landicorp.pinpad.PinpadDevice;
import com.landicorp.pinpad.ShadowPinpadDevice;

/**
 * Both PIN entry flows through PinEntryManager and the PIN entry service stand-in, then the
 * manager's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PinEntryManagerTest {
	/**
	 * One slot: add throws when the queue is already full, rather than queueing a second result.
	 */
	private final BlockingQueue<Object> mResults = new ArrayBlockingQueue<>(1);

	private final IPinEntryClient mEntryClient = new IPinEntryClient.Stub() {
		@Override
		public void onPinEntryFinished(PinEntryResult result) {
			mResults.add(result);
		}
	};

	private final IPinVerifyClient mVerifyClient = new IPinVerifyClient.Stub() {
		@Override
		public void onPinVerifyFinished(PinVerifyResult result) {
			mResults.add(result);
		}
	};

	@Before
	public void setUp() {
		// Must run first: a PIN entry left running by an earlier test would make the start return
		// ERR_BUSY.
		ShadowPinpadDevice.reset();
		PinEntryService.register();
		PinpadDevice device = PinpadDevice.openDevice("IPP");
		// Same handle as entryCfg's mPinKey. Sixteen bytes with algorithm 'T' run as triple DES
		// with 8-byte blocks, so the PIN block comes out as 8 bytes.
		device.loadPlainTextKey(new KeyHandle(0, 1), new KeyCfg((byte) 12, 'T', 'D', (byte) 0, (byte) 78),
				new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
		// Four digits, then enter. The digits equal iccard.pin, so the verify flow answers 90 00.
		System.setProperty("pinpad.keys", "1234E");
		System.setProperty("iccard.pin", "1234");
	}

	@After
	public void clearProperties() {
		System.clearProperty("pinpad.keys");
		System.clearProperty("iccard.pin");
	}

	private static SeniorPinEntryCfg entryCfg(int workMode) {
		PinEntryCfg detail = new PinEntryCfg();
		detail.mPinEntryWorkMode = (byte) workMode;
		detail.mPinKey = new KeyHandle(0, 1);
		return new SeniorPinEntryCfg("IPP", detail, SeniorPinEntryCfg.PORTRAIT);
	}

	@Test
	public void pinEntryFlowEndsInTheClientCallback() throws Exception {
		assertEquals(PinpadDevice.SUCCESS, PinEntryManager.getInstance().startPinEntryUi(entryCfg(0), mEntryClient));
		// Keys arrive 100 ms apart, so the five presses finish in about half a second; null here
		// means no callback came.
		PinEntryResult result = (PinEntryResult) mResults.poll(5, TimeUnit.SECONDS);
		assertNotNull(result);
		assertEquals(1, result.mPinEntryEndState);
		assertEquals(8, result.mPinBlock.length);
	}

	@Test
	public void verifyFlowDeliversTheCardsAnswer() throws Exception {
		assertEquals(PinpadDevice.SUCCESS, PinEntryManager.getInstance().startPinEntryUiAndVerifyWithIic(
				new SeniorPinVerifyCfg(entryCfg(4), new PinVerifyCfg()), mVerifyClient));
		PinVerifyResult result = (PinVerifyResult) mResults.poll(5, TimeUnit.SECONDS);
		assertNotNull(result);
		assertEquals(1, result.mPinEntryEndState);
		assertEquals((byte) 0x90, result.mDetailResult.mSW1);
		assertEquals((byte) 0x00, result.mDetailResult.mSW2);
	}

	@Test
	public void badArgumentsGive33AndNoServiceGives46() throws Exception {
		PinEntryManager manager = PinEntryManager.getInstance();
		assertEquals(33, manager.startPinEntryUi(entryCfg(0), null));
		assertEquals(33, manager.startPinEntryUi(new SeniorPinEntryCfg(null, null, 0), mEntryClient));
		assertEquals(33, manager.startPinEntryUiAndVerifyWithIic(
				new SeniorPinVerifyCfg(entryCfg(4), new PinVerifyCfg()), null));
		// Work mode 0 is refused by the verify call, which needs 4.
		assertEquals(33, manager.startPinEntryUiAndVerifyWithIic(
				new SeniorPinVerifyCfg(entryCfg(0), new PinVerifyCfg()), mVerifyClient));
		assertTrue(mResults.isEmpty());

		ShadowServiceManager.setServiceAvailability(PinEntryManager.SERVICE_NAME, false);
		// Built after the service is marked unavailable; the shared getInstance manager is not
		// used for these checks.
		PinEntryManager withoutService = new PinEntryManager();
		assertEquals(46, withoutService.startPinEntryUi(entryCfg(0), mEntryClient));
		assertEquals(46, withoutService.startPinEntryUiAndVerifyWithIic(
				new SeniorPinVerifyCfg(entryCfg(4), new PinVerifyCfg()), mVerifyClient));
	}
}
