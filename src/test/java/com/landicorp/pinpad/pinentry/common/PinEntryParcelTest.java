/*
 * Checks the Parcelables that the PIN entry flows pass across binder. roundTrip writes an object,
 * rewinds the Parcel and rebuilds it with the class's CREATOR; the tests then compare fields one
 * by one. They pin down which fields survive: the PIN block and the card's answer cross only for
 * end state 1, and mCallerUid never crosses. They also check the isReasonable rules of both senior
 * configs.
 */
package com.landicorp.pinpad.pinentry.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landicorp.pinpad.KeyHandle;
import com.landicorp.pinpad.OfflinePinVerifyResult;
import com.landicorp.pinpad.PinEntryCfg;
import com.landicorp.pinpad.PinEntryEvent;
import com.landicorp.pinpad.PinVerifyCfg;

/**
 * What crosses the binder: the Parcelable round trips and the rules of the configs.
 */
@RunWith(RobolectricTestRunner.class)
public class PinEntryParcelTest {

	/**
	 * setDataPosition(0) rewinds after writing; without it, createFromParcel would start reading
	 * at the end of the data. The copy is built before recycle returns the parcel to the pool.
	 */
	private static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		object.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/**
	 * Fills every field with a distinct value, so a field lost or misread in a round trip fails
	 * its assert. The 8-byte card number is a length isReasonable accepts, and mKapNum 5 checks
	 * that the nested KapId crosses too.
	 */
	private static PinEntryCfg entryCfg(int workMode) {
		PinEntryCfg cfg = new PinEntryCfg();
		cfg.mPinEntryWorkMode = (byte) workMode;
		cfg.mPinEntryTimeout = 300;
		cfg.mCardNo = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
		cfg.mPinLenTypesList = new byte[] { 4, 6 };
		cfg.mPinKey = new KeyHandle(2, 23);
		cfg.mPinKey.mKapId.mKapNum = 5;
		return cfg;
	}

	@Test
	public void pinEntryResultCarriesPinBlockOnlyForEndState1() {
		PinEntryResult done = roundTrip(new PinEntryResult((byte) 4, 1, new byte[] { 9, 8 }), PinEntryResult.CREATOR);
		assertEquals(4, done.mWorkMode);
		assertArrayEquals(new byte[] { 9, 8 }, done.mPinBlock);
		// End state 2 drops the PIN block in transit, even though one was given.
		PinEntryResult cancelled = roundTrip(new PinEntryResult((byte) 0, 2, new byte[] { 9, 8 }),
				PinEntryResult.CREATOR);
		assertEquals(2, cancelled.mPinEntryEndState);
		assertNull(cancelled.mPinBlock);

		PinEntryEvent keyPressed = new PinEntryEvent();
		keyPressed.mState = PinEntryEvent.PES_KEY_PRESSED;
		// A key press is not an end state, so the result built from that event reports -1.
		assertEquals(-1, new PinEntryResult(keyPressed).mPinEntryEndState);
	}

	@Test
	public void pinVerifyResultCarriesDetailOnlyForEndState1() {
		OfflinePinVerifyResult detail = new OfflinePinVerifyResult();
		detail.mSW1 = (byte) 0x63;
		detail.mSW2 = (byte) 0xC0;
		PinVerifyResult done = roundTrip(new PinVerifyResult(1, detail), PinVerifyResult.CREATOR);
		assertEquals((byte) 0x63, done.mDetailResult.mSW1);
		assertEquals((byte) 0xC0, done.mDetailResult.mSW2);
		// Same detail with end state 2: the card's answer is not carried.
		assertNull(roundTrip(new PinVerifyResult(2, detail), PinVerifyResult.CREATOR).mDetailResult);
	}

	@Test
	public void seniorConfigsCrossWithTheirDetailsButNotTheCallerUid() {
		SeniorPinEntryCfg entry = new SeniorPinEntryCfg("IPP", entryCfg(4), SeniorPinEntryCfg.LANDSCAPE);
		// Set to 1000 here; the copy's 0 shows the uid is not written to the parcel.
		entry.mCallerUid = 1000;
		PinVerifyCfg verify = new PinVerifyCfg();
		verify.mFmtOfPin = 1;
		verify.mRandom = new byte[] { 7, 8 };
		verify.mPinKey.mIndex = 2;
		verify.mPinKey.mRid = new byte[] { 0xA, 0, 0, 0, 3 };

		SeniorPinVerifyCfg copy = roundTrip(new SeniorPinVerifyCfg(entry, verify), SeniorPinVerifyCfg.CREATOR);
		assertEquals("IPP", copy.mPinEntryCfg.mPinpadName);
		assertEquals(SeniorPinEntryCfg.LANDSCAPE, copy.mPinEntryCfg.mUiOrientation);
		assertEquals(0, copy.mPinEntryCfg.mCallerUid);
		PinEntryCfg detail = copy.mPinEntryCfg.mDetail;
		assertEquals(4, detail.mPinEntryWorkMode);
		assertEquals(300, detail.mPinEntryTimeout);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, detail.mCardNo);
		assertArrayEquals(new byte[] { 4, 6 }, detail.mPinLenTypesList);
		assertEquals(2, detail.mPinKey.mKeySystem);
		assertEquals(23, detail.mPinKey.mKeyId);
		assertEquals(5, detail.mPinKey.mKapId.mKapNum);
		assertEquals(1, copy.mPinVerifyCfg.mFmtOfPin);
		assertArrayEquals(new byte[] { 7, 8 }, copy.mPinVerifyCfg.mRandom);
		assertEquals(2, copy.mPinVerifyCfg.mPinKey.mIndex);
		assertArrayEquals(new byte[] { 0xA, 0, 0, 0, 3 }, copy.mPinVerifyCfg.mPinKey.mRid);

		// A default PinEntryCfg keeps its nulls: mPinKey and mCardNo come back null, not as empty
		// objects.
		PinEntryCfg noKey = roundTrip(new PinEntryCfg(), PinEntryCfg.CREATOR);
		assertNull(noKey.mPinKey);
		assertNull(noKey.mCardNo);
	}

	@Test
	public void seniorPinEntryCfgIsReasonable() {
		assertTrue(new SeniorPinEntryCfg("IPP", entryCfg(0), SeniorPinEntryCfg.PORTRAIT).isReasonable());
		assertFalse(new SeniorPinEntryCfg(null, entryCfg(0), SeniorPinEntryCfg.PORTRAIT).isReasonable());
		assertFalse(new SeniorPinEntryCfg("IPP", null, SeniorPinEntryCfg.PORTRAIT).isReasonable());
		// 2 is refused as an orientation value.
		assertFalse(new SeniorPinEntryCfg("IPP", entryCfg(0), 2).isReasonable());
		PinEntryCfg shortCardNo = entryCfg(0);
		// A 6-byte card number is refused; the 8-byte one above passes.
		shortCardNo.mCardNo = new byte[6];
		assertFalse(new SeniorPinEntryCfg("IPP", shortCardNo, SeniorPinEntryCfg.PORTRAIT).isReasonable());
		PinEntryCfg noKey = entryCfg(0);
		noKey.mPinKey = null;
		assertFalse(new SeniorPinEntryCfg("IPP", noKey, SeniorPinEntryCfg.PORTRAIT).isReasonable());
	}

	@Test
	public void seniorPinVerifyCfgNeedsWorkMode4() {
		PinVerifyCfg verify = new PinVerifyCfg();
		assertTrue(new SeniorPinVerifyCfg(new SeniorPinEntryCfg("IPP", entryCfg(4), 0), verify).isReasonable());
		// The same configs with work mode 0 are refused.
		assertFalse(new SeniorPinVerifyCfg(new SeniorPinEntryCfg("IPP", entryCfg(0), 0), verify).isReasonable());
		assertFalse(new SeniorPinVerifyCfg(new SeniorPinEntryCfg("IPP", entryCfg(4), 0), null).isReasonable());
		assertFalse(new SeniorPinVerifyCfg(new SeniorPinEntryCfg(null, entryCfg(4), 0), verify).isReasonable());
		PinVerifyCfg noCardKey = new PinVerifyCfg();
		// A verify config with no card key is refused.
		noCardKey.mPinKey = null;
		assertFalse(new SeniorPinVerifyCfg(new SeniorPinEntryCfg("IPP", entryCfg(4), 0), noCardKey).isReasonable());
	}
}
