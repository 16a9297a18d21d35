/*
 * Drives PinpadDevice partly by direct calls and partly by running PinpadTest commands through
 * run(), whose stderr text is captured and returned. Each test starts from
 * ShadowPinpadDevice.reset() and a freshly opened "IPP" device, and the system properties a test
 * sets (typed keys, the card's PIN, the product state) are cleared afterwards. Results are mostly
 * checked against the device itself: values are decrypted with calculateDes through des() and keys
 * are compared by KCV, so the test holds no DES code of its own.
 */
package com.landicorp.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.landicorp.security.common.Utils;

/**
 * The jobs of PinpadDevice and PinpadTest on the pinpad stand-in, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PinpadDeviceTest {
	/**
	 * Key usage 12 is the value getExistentKeyIdsInKeySystem filters on below, so keys loaded with
	 * this config are the ones it lists.
	 */
	private static final KeyCfg TDES = new KeyCfg((byte) 12, 'T', 'D', (byte) 0, (byte) 78);
	/**
	 * Sixteen bytes, 1 to 16, loaded as a key and also fed to macLoadData as data.
	 */
	private static final byte[] KEY_VALUE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	private static final DesMode ENCRYPT_ECB = new DesMode((byte) 0, (byte) 0);
	private static final DesMode DECRYPT_ECB = new DesMode((byte) 1, (byte) 0);

	private PinpadDevice mDevice;

	@Before
	public void openIpp() {
		// Reset comes before openDevice so keys, partitions and settings left by an earlier test
		// cannot change the counts asserted here.
		ShadowPinpadDevice.reset();
		mDevice = PinpadDevice.openDevice("IPP");
	}

	@After
	public void clearProperties() {
		// Tests set these properties to script the typed keys, the card's PIN and the product
		// state; clearing them keeps one test's script out of the next.
		System.clearProperty("pinpad.keys");
		System.clearProperty("iccard.pin");
		System.clearProperty("pinpad.productState");
	}

	private static KeyHandle handle(int regionId, int kapNum, int keySystem, int keyId) {
		// The two-argument KeyHandle constructor takes no partition, so the KapId is assigned
		// afterwards.
		KeyHandle handle = new KeyHandle(keySystem, keyId);
		handle.mKapId = new KapId(regionId, kapNum);
		return handle;
	}

	private byte[] des(KeyHandle key, DesMode mode, byte[] icv, byte[] in) {
		// Output is sized to the input because DES keeps the length; any result but SUCCESS fails
		// the test here instead of returning unset bytes.
		byte[] out = new byte[in.length];
		assertEquals(PinpadDevice.SUCCESS, mDevice.calculateDes(key, mode, icv, in, new IntWraper(), out));
		return out;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
		// is reported as a failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static String run(String... args) throws Exception {
		// PinpadTest reports on System.err; the stream is swapped for a buffer and restored in
		// finally even if run throws, so later tests print normally.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			new PinpadTest().run(args);
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	private static PinEntryCfg entryCfg(KeyHandle pinKey) {
		PinEntryCfg cfg = new PinEntryCfg();
		// Only the key is set; the null card number and zero modes and timeouts are accepted in
		// these tests.
		cfg.mPinKey = pinKey;
		return cfg;
	}

	// ======================================================================
	// jobs

	@Test
	public void pinpadInfoReportsConfigAndSerialNumber() throws Exception {
		// PinpadTest's createKap adds partition (1, 1) beside the default one, giving two
		// partitions, and its loadPlainTextKey stores the one symmetric key.
		run("setPinpadCfg", "setPinpadSerialNum", "createKap", "loadPlainTextKey");
		PinpadInfo info = new PinpadInfo();
		assertEquals(PinpadDevice.SUCCESS, mDevice.getPinpadInfo(info));
		assertEquals("IPP", info.mDevName);
		assertTrue(info.mPinpadCfg.mDoesEnterKeyClearDisplay && info.mPinpadCfg.mEnableKeyTone);
		assertEquals("1234567887654321abcdefgh12345678", new String(info.mSerialNum, "US-ASCII"));
		assertEquals(2, info.mPinpadCapacityInfo.mExistentKapsNum);
		assertEquals(1, info.mPinpadCapacityInfo.mStoredSymmetricKeysNum);

		// resetPinpad turns off again the key tone that setPinpadCfg had turned on.
		run("resetPinpad");
		IntWraper devsNum = new IntWraper();
		// An array of MAX_PINPAD_DEVS_NUM slots is accepted; a two-slot array is refused in the
		// rules test.
		PinpadInfo[] all = new PinpadInfo[PinpadDevice.MAX_PINPAD_DEVS_NUM];
		assertEquals(PinpadDevice.SUCCESS, PinpadDevice.getAllPinpadsInfo(devsNum, all));
		assertEquals(1, devsNum.mIntValue);
		assertEquals("IPP", all[0].mDevName);
		assertFalse(all[0].mPinpadCfg.mEnableKeyTone);
	}

	@Test
	public void displayCursorAndBeepReachThePinpad() throws Exception {
		// The display, cursor and beep commands are observed only through the text PinpadTest
		// writes to stderr.
		String out = run("dispPinpad", "locatePinpadLcd", "pinpadBeep");
		assertTrue(out, out.contains("line 10: demo0123456789"));
		assertTrue(out, out.contains("offset 500"));
		assertTrue(out, out.contains("500 ms"));
	}

	@Test
	public void randomFillsTheAskedLength() {
		// Buffers are four bytes longer than asked so the test can see that nothing past byte 16
		// is written; two draws that differ show the bytes are not fixed.
		byte[] first = new byte[20];
		byte[] second = new byte[20];
		assertEquals(PinpadDevice.SUCCESS, mDevice.getRandom(16, first));
		assertEquals(PinpadDevice.SUCCESS, mDevice.getRandom(16, second));
		assertFalse(Arrays.equals(first, second));
		assertArrayEquals(new byte[4], Arrays.copyOfRange(first, 16, 20));
	}

	@Test
	public void keysLoadCheckAndDelete() throws Exception {
		// PinpadTest's loadEncKey decrypts its key under key 16 into key 23.
		run("loadPlainTextKey", "loadEncKey");
		KeyHandle key16 = handle(0, 0, 0, 16);
		KeyHandle key23 = handle(0, 0, 0, 23);
		// Decrypting the encrypted form under key 16 gives key 23's plain value, which is loaded
		// as plain key 24 so the two KCVs can be compared.
		byte[] value23 = des(key16, DECRYPT_ECB, null, new byte[] { 0x0a, 0x0b, 0x0c, 0x0d, 0x0a, 0x0b, 0x0c, 0x0d,
				0x0a, 0x0b, 0x0c, 0x0d, 0x0a, 0x0b, 0x0c, 0x0d });
		KeyHandle plain = handle(0, 0, 0, 24);
		mDevice.loadPlainTextKey(plain, TDES, value23);
		byte[] kcv23 = new byte[4];
		byte[] kcvPlain = new byte[4];
		// Equal KCVs mean key 23 holds exactly the decrypted value.
		assertEquals(PinpadDevice.SUCCESS, mDevice.getKcv(key23, kcv23));
		mDevice.getKcv(plain, kcvPlain);
		assertArrayEquals(kcvPlain, kcv23);

		BooleanWraper isExistent = new BooleanWraper();
		KeyInfo keyInfo = new KeyInfo(true);
		// Key 23's usage 20 and mode 'E' come from how loadEncKey loaded it, not from TDES, and it
		// was not generated on the pinpad.
		assertEquals(PinpadDevice.SUCCESS, mDevice.checkKey(key23, isExistent, keyInfo));
		assertTrue(isExistent.mBooleanValue);
		assertFalse(keyInfo.mCreatedByPinpad);
		assertEquals(20, keyInfo.mCfg.mKeyUsage);
		assertEquals('E', keyInfo.mCfg.mModeOfUse);

		int[] ids = new int[3];
		IntWraper idsNum = new IntWraper();
		// Only usage-12 keys are listed: 16 and 24, not 23 with usage 20, so the count is 2 and
		// the third slot stays 0.
		mDevice.getExistentKeyIdsInKeySystem(new KapId(0, 0), 0, (byte) 12, 3, ids, idsNum);
		assertEquals(2, idsNum.mIntValue);
		assertArrayEquals(new int[] { 16, 24, 0 }, ids);

		// A generated key comes out under its superior key.
		KeyHandle generated = handle(0, 0, 1, 1);
		IntWraper outLen = new IntWraper();
		byte[] outData = new byte[20];
		// The generated key is returned as 16 bytes encrypted under key16; decrypting them and
		// reloading the result as plain key 24 must give the same KCV.
		assertEquals(PinpadDevice.SUCCESS,
				mDevice.generateKey(PinpadDevice.KGM_LAKALA_WK, key16, null, TDES, generated, outLen, outData));
		assertEquals(16, outLen.mIntValue);
		mDevice.loadPlainTextKey(plain, TDES, des(key16, DECRYPT_ECB, null, Arrays.copyOf(outData, 16)));
		mDevice.getKcv(generated, kcv23);
		mDevice.getKcv(plain, kcvPlain);
		assertArrayEquals(kcvPlain, kcv23);
		// Unlike key 23, a generated key reports mCreatedByPinpad as true.
		mDevice.checkKey(generated, isExistent, keyInfo);
		assertTrue(keyInfo.mCreatedByPinpad);

		// After deletion checkKey still succeeds but reports absence, while getKcv fails with
		// ERR_NO_SUCH_KEY; an unknown partition fails earlier, with ERR_NO_SUCH_KAP.
		assertEquals(PinpadDevice.SUCCESS, mDevice.deleteKey(key23));
		assertEquals(PinpadDevice.SUCCESS, mDevice.checkKey(key23, isExistent, keyInfo));
		assertFalse(isExistent.mBooleanValue);
		assertEquals(PinpadDevice.ERR_NO_SUCH_KEY, mDevice.getKcv(key23, kcv23));
		assertEquals(PinpadDevice.ERR_NO_SUCH_KAP, mDevice.getKcv(handle(9, 9, 0, 16), kcv23));
	}

	@Test
	public void macIsGeneratedAndVerified() {
		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		byte[] data = "0123456789abcdefXYZ".getBytes();
		MacMode macMode = new MacMode((byte) 16, (byte) 1, (byte) 1, true);
		// macLoadData before macInit is refused with ERR_BAD_STATUS.
		assertEquals(PinpadDevice.ERR_BAD_STATUS, mDevice.macLoadData(data));

		assertEquals(PinpadDevice.SUCCESS, mDevice.macInit(macMode, null, PinpadDevice.MAC_USING_NORMAL_KEY, key));
		// The 19 bytes are fed as 10 then 9, and the device accumulates them until macGenerate.
		assertEquals(PinpadDevice.SUCCESS, mDevice.macLoadData(Arrays.copyOf(data, 10)));
		assertEquals(PinpadDevice.SUCCESS, mDevice.macLoadData(Arrays.copyOfRange(data, 10, data.length)));
		byte[] mac = new byte[8];
		assertEquals(PinpadDevice.SUCCESS, mDevice.macGenerate(mac));
		// The CBC-MAC of the zero-padded data: the last block of its CBC encryption under a zero ICV.
		byte[] cbc = des(key, new DesMode((byte) 0, (byte) 1), null, Arrays.copyOf(data, 24));
		assertArrayEquals(Arrays.copyOfRange(cbc, 16, 24), mac);

		BooleanWraper isMatch = new BooleanWraper();
		// macVerify after macGenerate still matches, so generating does not end the MAC session;
		// one flipped bit gives no match.
		assertEquals(PinpadDevice.SUCCESS, mDevice.macVerify(mac, isMatch));
		assertTrue(isMatch.mBooleanValue);
		mac[0] ^= 1;
		mDevice.macVerify(mac, isMatch);
		assertFalse(isMatch.mBooleanValue);
	}

	@Test
	public void desEncryptsAndDecryptsInEcbAndCbc() {
		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		byte[] plain = "sixteen bytes!!!".getBytes();
		byte[] icv = { 1, 1, 2, 2, 3, 3, 4, 4 };
		byte[] ecb = des(key, ENCRYPT_ECB, null, plain);
		// The nonzero ICV changes the first CBC block, so ECB and CBC of the same 16 bytes must
		// differ.
		byte[] cbc = des(key, new DesMode((byte) 0, (byte) 1), icv, plain);
		assertFalse(Arrays.equals(plain, ecb));
		// XOR with eight zero bytes leaves the block unchanged, so this checks that the first ECB
		// block equals the first 8 bytes encrypted alone.
		assertArrayEquals(Arrays.copyOf(ecb, 8), des(key, ENCRYPT_ECB, null, xor(Arrays.copyOf(plain, 8), new byte[8])));
		assertNotEquals(Arrays.toString(ecb), Arrays.toString(cbc));
		// Each mode decrypts back to the plaintext, CBC with the same ICV.
		assertArrayEquals(plain, des(key, DECRYPT_ECB, null, ecb));
		assertArrayEquals(plain, des(key, new DesMode((byte) 1, (byte) 1), icv, cbc));

		IntWraper outLen = new IntWraper();
		// Ten bytes are not a whole number of 8-byte blocks, so calculateDes refuses them.
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT,
				mDevice.calculateDes(key, ENCRYPT_ECB, null, new byte[10], outLen, new byte[10]));
	}

	private static byte[] xor(byte[] a, byte[] b) {
		// Works on a copy and loops over a's length, so b must be at least as long as a.
		byte[] out = a.clone();
		for (int i = 0; i < out.length; ++i)
			out[i] ^= b[i];
		return out;
	}

	@Test
	public void trackDataIsPaddedAndEncrypted() {
		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		// Ten bytes zero-pad to 16, two blocks, so outLen is 16 and ECB decryption returns the
		// track followed by six zero bytes.
		byte[] track = "9876543201".getBytes();
		IntWraper outLen = new IntWraper();
		byte[] outData = new byte[16];
		assertEquals(PinpadDevice.SUCCESS,
				mDevice.encryptMagTrackData(key, PinpadDevice.MTEM_DEFAULT, false, track, outLen, outData));
		assertEquals(16, outLen.mIntValue);
		assertArrayEquals(Arrays.copyOf(track, 16), des(key, DECRYPT_ECB, null, outData));
		// A 10-byte output buffer is too small for the 16 padded bytes.
		assertEquals(PinpadDevice.ERR_NO_ENOUGH_SPACE,
				mDevice.encryptMagTrackData(key, PinpadDevice.MTEM_DEFAULT, false, track, outLen, new byte[10]));
	}

	@Test
	public void keyPartitionsAreCreatedConfiguredAndDeleted() throws Exception {
		// PinpadTest's createKap makes partition (1, 1) with label "12345", simplest format 3 and
		// DUKPT config value 2, all read back below.
		run("createKap");
		KapId kap = new KapId(1, 1);
		assertEquals(PinpadDevice.ERR_KAP_ALREADY_EXIST, mDevice.createKap(kap, "again", null));
		// A 16-character label is refused, while "12345" was accepted.
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.createKap(new KapId(1, 2), "a label of 16 ch", null));
		KapInfo info = new KapInfo();
		assertEquals(PinpadDevice.SUCCESS, mDevice.getKapInfo(kap, info));
		assertEquals("12345", info.mLabel);
		assertEquals(3, info.mCfg.mSimplestEncKeyFmt);
		assertEquals(2, info.mDukptInfo.mCfg.mBase.mdummy);

		KapId[] ids = new KapId[3];
		IntWraper idsNum = new IntWraper();
		// Two partitions exist, with (1, 1) in the second slot.
		assertEquals(PinpadDevice.SUCCESS, mDevice.getExistentKapIds(3, ids, idsNum));
		assertEquals(2, idsNum.mIntValue);
		assertEquals(1, ids[1].mKapNum);

		IntWraper mode = new IntWraper();
		// The new partition reads mode 0 and reads 1 after switchKapToWorkMode.
		mDevice.getKapMode(kap, mode);
		assertEquals(0, mode.mIntValue);
		assertEquals(PinpadDevice.SUCCESS, mDevice.switchKapToWorkMode(kap));
		mDevice.getKapMode(kap, mode);
		assertEquals(1, mode.mIntValue);

		// Keys load with authentication only once the partition's passwords are set and given.
		KapAuthenData authen = new KapAuthenData();
		authen.mAuthenDataForLoadPlainTextKey.mPassWord1 = "123456";
		authen.mAuthenDataForLoadPlainTextKey.mPassWord2 = "234567";
		KeyHandle key = handle(1, 1, 0, 1);
		// Loading with passwords fails while the partition has none set; once setKapAuthenData
		// succeeds, repeating it is refused, and the same passwords then load the key.
		assertEquals(PinpadDevice.ERR_FAIL_TO_AUTH, mDevice.loadPlainTextKeyWithAuthen(key, TDES, KEY_VALUE,
				authen.mAuthenDataForLoadPlainTextKey));
		assertEquals(PinpadDevice.SUCCESS, mDevice.setKapAuthenData(kap, null, authen));
		assertEquals(PinpadDevice.ERR_FAIL_TO_AUTH, mDevice.setKapAuthenData(kap, null, authen));
		assertEquals(PinpadDevice.SUCCESS, mDevice.loadPlainTextKeyWithAuthen(key, TDES, KEY_VALUE,
				authen.mAuthenDataForLoadPlainTextKey));
		mDevice.getKapInfo(kap, info);
		assertEquals(1, info.mKeysNum);

		// Erasing the keys keeps the partition; deleteKap removes it, after which getKapInfo
		// reports ERR_NO_SUCH_KAP.
		assertEquals(PinpadDevice.SUCCESS, mDevice.eraseAllKeysWithinKap(kap));
		mDevice.getKapInfo(kap, info);
		assertEquals(0, info.mKeysNum);
		assertEquals(PinpadDevice.SUCCESS, mDevice.deleteKap(kap));
		assertEquals(PinpadDevice.ERR_NO_SUCH_KAP, mDevice.getKapInfo(kap, info));
		mDevice.createKap(kap, null, null);
		// deleteAllKaps leaves one partition, and the later loads into (0, 0) show it is the
		// default one.
		assertEquals(PinpadDevice.SUCCESS, mDevice.deleteAllKaps());
		mDevice.getExistentKapIds(3, ids, idsNum);
		assertEquals(1, idsNum.mIntValue);

		KapId defaultKap = new KapId(0, 0);
		byte[] ksn = new byte[PinpadDevice.DUKPT_KSN_LEN];
		// The call names key 5 and fails with ERR_NO_SUCH_KEY until that key is loaded.
		assertEquals(PinpadDevice.ERR_NO_SUCH_KEY, mDevice.loadDukptInitialKeyFromKap(defaultKap, 5, ksn));
		mDevice.loadPlainTextKey(handle(0, 0, 0, 5), TDES, KEY_VALUE);
		assertEquals(PinpadDevice.SUCCESS, mDevice.loadDukptInitialKeyFromKap(defaultKap, 5, ksn));
	}

	@Test
	public void pinEntryEventsReachPinpadTestsListener() throws Exception {
		// The property scripts the keys the device reads: four digits and then Enter, which makes
		// five events.
		System.setProperty("pinpad.keys", "1234E");
		// Cleared so that only this test's listener log lines are counted.
		ShadowLog.clear();
		// PinpadTest runs on its own thread while this one polls getPinEntryInfo until the entry
		// is done; the thread is then interrupted and joined so it cannot outlive the test.
		Thread program = new Thread(() -> {
			try {
				run("testPinEntryCallback");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		program.start();
		PinEntryInfo info = new PinEntryInfo();
		await(() -> PinpadDevice.SUCCESS == mDevice.getPinEntryInfo(info) && PinEntryEvent.PES_DONE == info.mState);
		program.interrupt();
		program.join();

		// Each listener call logs one line under tag PinpadTest, so five lines mean four digit
		// presses plus Enter.
		long events = ShadowLog.getLogsForTag("PinpadTest").stream()
				.filter(log -> log.msg.equals("PinEntryEventListenerTest: onPinEntryEvent!")).count();
		assertEquals(5, events);
		assertEquals(4, info.mPinNumInputed);
		assertEquals(PinpadDevice.KEY_ENTER, info.mKeyCode);
		// ISO 9564 format 0 with PinpadTest's card number, under key 23.
		byte[] pinField = { 0x04, 0x12, 0x34, -1, -1, -1, -1, -1 };
		byte[] cardNo = { 18, 19, 20, 21, 25, 24, 23, 22 };
		assertArrayEquals(xor(pinField, cardNo), des(handle(0, 0, 0, 23), DECRYPT_ECB, null, info.mPinBlock));
	}

	@Test
	public void pinEntryIsClearedCancelledAndBusy() throws Exception {
		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		// With no entry running, a function key is refused with ERR_BAD_STATUS.
		assertEquals(PinpadDevice.ERR_BAD_STATUS, mDevice.injectPinEntryFuncKey(PinpadDevice.KEY_CLEAR));
		// Typed script: 1, 2, then the clear key, which wipes both digits, as the zero count below
		// shows.
		System.setProperty("pinpad.keys", "12B");
		// A one-slot array lets the lambda store the latest event, since captured locals must be
		// effectively final.
		PinEntryEvent[] last = new PinEntryEvent[1];
		PinEntryEventListener listener = event -> {
			last[0] = event;
			return 0;
		};
		// A missing PIN key fails at once, and a second start while one is running gets ERR_BUSY.
		assertEquals(PinpadDevice.ERR_NO_SUCH_KEY, mDevice.startPinEntry(listener, entryCfg(handle(0, 0, 0, 2))));
		assertEquals(PinpadDevice.SUCCESS, mDevice.startPinEntry(listener, entryCfg(key)));
		assertEquals(PinpadDevice.ERR_BUSY, mDevice.startPinEntry(listener, entryCfg(key)));
		await(() -> null != last[0] && PinpadDevice.KEY_CLEAR == last[0].mKeyCode);
		assertEquals(0, last[0].mPinNumInputed);

		// KEY_1 is not a function key and is refused; cancelling has delivered the final
		// PES_CANCELLED event by the time it returns, since last[0] is checked right after.
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.injectPinEntryFuncKey(PinpadDevice.KEY_1));
		assertEquals(PinpadDevice.SUCCESS, mDevice.cancelPinEntry(PinpadDevice.PECR_CANCELLED_BY_USER));
		assertEquals(PinEntryEvent.PES_CANCELLED, last[0].mState);
		assertTrue(PinEntryEvent.isPinEntryEndState(last[0].mState));
		assertFalse(PinEntryEvent.isPinEntryEndState(PinEntryEvent.PES_KEY_PRESSED));
		// After cancelling no entry runs, so injecting Enter is again ERR_BAD_STATUS.
		assertEquals(PinpadDevice.ERR_BAD_STATUS, mDevice.injectPinEntryFuncKey(PinpadDevice.KEY_ENTER));
	}

	@Test
	public void icCardVerifyReachesItsListener() throws Exception {
		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		// The card's PIN is 1234; the loop types it right first, then wrong.
		System.setProperty("iccard.pin", "1234");
		for (String typed : new String[] { "1234E", "4321E" }) {
			System.setProperty("pinpad.keys", typed);
			// Made fresh each round so that await waits for this round's listener call.
			OfflinePinVerifyResult[] verified = new OfflinePinVerifyResult[1];
			// A bare PinVerifyCfg passes isReasonable because its key object is preallocated.
			assertEquals(PinpadDevice.SUCCESS, mDevice.startPinEntryAndVerifyWithIcCard(null, result -> {
				verified[0] = result;
				return 0;
			}, entryCfg(key), new PinVerifyCfg()));
			await(() -> null != verified[0]);
			// mAPDURet is SUCCESS both times because the card answered; only the status word tells
			// the match, 90 00 for the right PIN and 63 C0 for the wrong one.
			assertEquals(PinpadDevice.SUCCESS, verified[0].mAPDURet);
			boolean match = typed.startsWith("1234");
			assertEquals(match ? (byte) 0x90 : (byte) 0x63, verified[0].mSW1);
			assertEquals(match ? (byte) 0x00 : (byte) 0xC0, verified[0].mSW2);
		}
	}

	@Test
	public void aukAuthenticationEncryptsTheDeviceData() {
		KeyHandle auk = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(auk, TDES, KEY_VALUE);
		ByteArrayWraper data = new ByteArrayWraper();
		// The device hands out 16 bytes to authenticate, and aukAuthenData returns them
		// ECB-encrypted under the AUK, which decrypting recovers.
		assertEquals(PinpadDevice.SUCCESS, mDevice.getDataForAUKAuth(0, 16, data));
		assertEquals(16, data.mByteArrayValue.length);
		ByteArrayWraper authen = new ByteArrayWraper();
		assertEquals(PinpadDevice.SUCCESS,
				mDevice.aukAuthenData(0, auk, new AUKAuthData(), new AUKAuthDataIn(), authen));
		assertArrayEquals(data.mByteArrayValue, des(auk, DECRYPT_ECB, null, authen.mByteArrayValue));
		// The new variant reports ERR_NO_SUCH_KEY for an absent key; an empty RemoteKeyData is
		// refused with ERR_KEYBUNDLE_ERR.
		assertEquals(PinpadDevice.ERR_NO_SUCH_KEY,
				mDevice.aukAuthenDataNew(0, handle(0, 0, 0, 2), new AUKAuthData(), new AUKAuthDataIn(), authen));
		assertEquals(PinpadDevice.ERR_KEYBUNDLE_ERR,
				mDevice.loadRemoteEncKey(0, auk, handle(0, 0, 0, 3), TDES, new RemoteKeyData()));
	}

	@Test
	public void productStateComesFromTheSecurityLibrary() {
		// With the property unset the state is PS_NORMAL; setting pinpad.productState to a state's
		// number changes what getProductState returns.
		assertEquals(Utils.PS_NORMAL, Utils.getProductState());
		System.setProperty("pinpad.productState", String.valueOf(Utils.PS_REPAIR));
		assertEquals(Utils.PS_REPAIR, Utils.getProductState());
		assertEquals("repair", Utils.convertProductStateToStr(Utils.getProductState()));
	}

	// ======================================================================
	// rules

	@Test
	public void badArgumentsStopBeforeTheDevice() {
		// A valid 32-byte serial is stored first, so the refused 31-byte one can be seen to leave
		// it untouched.
		byte[] serialNum = new byte[32];
		Arrays.fill(serialNum, (byte) '7');
		mDevice.setPinpadSerialNum(serialNum);
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.setPinpadSerialNum(new byte[31]));
		PinpadInfo info = new PinpadInfo();
		mDevice.getPinpadInfo(info);
		assertArrayEquals(serialNum, info.mSerialNum);

		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		// Each call breaks one size or null rule and must return ERR_INVALID_ARGUMENT: too few
		// slots, a length past the buffer, 1025 random bytes, a 3-byte KCV buffer, a 9-byte KSN, a
		// 7-byte ICV, 1025 bytes of MAC data, a 9-byte MAC, a 10-byte ICV, 16 bytes into an 8-byte
		// output, a count above the array, a 513-byte third argument to generateKey, and null
		// inputs or outputs.
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, PinpadDevice.getAllPinpadsInfo(new IntWraper(), new PinpadInfo[2]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.getRandom(21, new byte[20]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.getRandom(1025, new byte[1025]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.getKcv(key, new byte[3]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.loadDukptInitialKeyFromKap(new KapId(), 1, new byte[9]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.macInit(new MacMode((byte) 0, (byte) 0, (byte) 0, false),
				new byte[7], PinpadDevice.MAC_USING_NORMAL_KEY, key));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.macLoadData(new byte[1025]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.macVerify(new byte[9], new BooleanWraper()));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT,
				mDevice.calculateDes(key, ENCRYPT_ECB, new byte[10], new byte[8], new IntWraper(), new byte[8]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT,
				mDevice.calculateDes(key, ENCRYPT_ECB, null, new byte[16], new IntWraper(), new byte[8]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.getExistentKapIds(3, new KapId[2], new IntWraper()));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.generateKey(PinpadDevice.KGM_LAKALA_WK, null,
				new byte[513], TDES, handle(0, 0, 0, 9), new IntWraper(), new byte[20]));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.setKapAuthenData(new KapId(), null, null));
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.getDataForAUKAuth(0, 8, null));

		// A card number that is not 8 bytes starts no entry.
		PinEntryCfg cfg = entryCfg(key);
		cfg.mCardNo = new byte[6];
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.startPinEntry(event -> 0, cfg));
		// ERR_BAD_STATUS from cancelPinEntry confirms that nothing was left running.
		assertEquals(PinpadDevice.ERR_BAD_STATUS, mDevice.cancelPinEntry(PinpadDevice.PECR_CANCELLED_BY_USER));
	}

	@Test
	public void nullConfigsAndIcvFallBackToDefaults() {
		// The key tone is switched on so resetPinpad(null) has something to undo; null falls back
		// to DEFAULT_PINPAD_CFG, whose key tone is false.
		mDevice.setPinpadCfg(new PinpadCfg());
		PinpadCfg keyTone = new PinpadCfg();
		keyTone.mEnableKeyTone = true;
		mDevice.setPinpadCfg(keyTone);
		assertEquals(PinpadDevice.SUCCESS, mDevice.resetPinpad(null));
		PinpadInfo info = new PinpadInfo();
		mDevice.getPinpadInfo(info);
		assertEquals(PinpadCfg.DEFAULT_PINPAD_CFG.mEnableKeyTone, info.mPinpadCfg.mEnableKeyTone);
		// setPinpadCfg itself has no null fallback.
		assertEquals(PinpadDevice.ERR_INVALID_ARGUMENT, mDevice.setPinpadCfg(null));

		KapId kap = new KapId(2, 2);
		// Created with simplest format 3 so that formatKap(null) visibly resets it to
		// DEFAULT_KAP_CFG's 0.
		mDevice.createKap(kap, "kap", new KapCfg(3));
		assertEquals(PinpadDevice.SUCCESS, mDevice.formatKap(kap, null));
		KapInfo kapInfo = new KapInfo();
		mDevice.getKapInfo(kap, kapInfo);
		assertEquals(KapCfg.DEFAULT_KAP_CFG.mSimplestEncKeyFmt, kapInfo.mCfg.mSimplestEncKeyFmt);

		KeyHandle key = handle(0, 0, 0, 1);
		mDevice.loadPlainTextKey(key, TDES, KEY_VALUE);
		MacMode macMode = new MacMode((byte) 16, (byte) 1, (byte) 1, true);
		// A null ICV and eight zero bytes give the same MAC over KEY_VALUE, so null acts as a zero
		// ICV.
		byte[] withNull = new byte[8];
		byte[] withZeros = new byte[8];
		mDevice.macInit(macMode, null, PinpadDevice.MAC_USING_NORMAL_KEY, key);
		mDevice.macLoadData(KEY_VALUE);
		mDevice.macGenerate(withNull);
		mDevice.macInit(macMode, new byte[8], PinpadDevice.MAC_USING_NORMAL_KEY, key);
		mDevice.macLoadData(KEY_VALUE);
		mDevice.macGenerate(withZeros);
		assertArrayEquals(withZeros, withNull);
	}

	@Test
	public void openDeviceGivesNullForAnUnknownName() throws Exception {
		// An unknown name gives null instead of a device; closing makes isValid false and the name
		// null.
		assertNull(PinpadDevice.openDevice("XYZ"));
		mDevice.closeDevice();
		assertFalse(mDevice.isValid());
		assertNull(mDevice.getName());
	}

	@Test
	public void labelsForKeyCodesProductStatesAndIndents() {
		// Digits have their own labels, and codes outside the table, such as 3, read "unknown".
		assertEquals("key 5", PinpadDevice.convertKeyCodeToStr(PinpadDevice.KEY_5));
		assertEquals("key digit", PinpadDevice.convertKeyCodeToStr(PinpadDevice.PINPAD_KEY_DIGIT));
		assertEquals("no key", PinpadDevice.convertKeyCodeToStr(PinpadDevice.PINPAD_NO_KEY));
		assertEquals("unknown", PinpadDevice.convertKeyCodeToStr(3));
		assertEquals("unknown state : -1", Utils.convertProductStateToStr(-1));
		assertEquals("manu", Utils.convertProductStateToStr(Utils.PS_MANU));
		// Twenty levels give 16 characters, and a negative count gives an empty string.
		assertEquals(16, Utils.getIndentStr(20).length());
		assertEquals("", Utils.getIndentStr(-1));
		assertEquals("unknown : 7", PinEntryCfg.convertWorkModeToStr((byte) 7));
		assertEquals("unknown : -1", PinEntryEvent.convertStateToStr(-1));
	}
}
