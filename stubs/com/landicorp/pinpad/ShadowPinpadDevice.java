package com.landicorp.pinpad;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the pinpad device and its JNI driver (library pinpad_jni), which only the terminal
 * has: a Robolectric shadow of PinpadDevice's native methods. It keeps one pinpad, IPP, in memory,
 * shared by every PinpadDevice object, and does its crypto with the JDK. Key presses for a PIN
 * entry come from the system property pinpad.keys (digits; E enter, C cancel, B clear), the IC
 * card's PIN from iccard.pin.
 */
@Implements(PinpadDevice.class)
public class ShadowPinpadDevice {
	private static final String NAME = "IPP";
	private static final List<Integer> DEFAULT_KAP = List.of(0, 0);
	private static final int KAP_MODE_LOAD = 0;
	private static final int KAP_MODE_WORK = 1;
	private static final int PIN_MAX_DIGITS = 12;
	private static final long KEY_PRESS_INTERVAL_MS = 100;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A key partition. */
	private static class Kap {
		String mLabel;
		KapCfg mCfg;
		int mMode = KAP_MODE_LOAD;
		List<String> mAuthenData;
		byte[] mKsn;
		final Map<List<Integer>, Key> mKeys = new LinkedHashMap<>();

		Kap(String label, KapCfg cfg) {
			mLabel = label;
			mCfg = null == cfg ? KapCfg.DEFAULT_KAP_CFG : cfg;
		}
	}

	/** A key within a partition. */
	private static class Key {
		final KeyCfg mCfg;
		final byte[] mValue;
		final boolean mCreatedByPinpad;

		Key(KeyCfg cfg, byte[] value, boolean createdByPinpad) {
			mCfg = copy(cfg);
			mValue = value.clone();
			mCreatedByPinpad = createdByPinpad;
		}
	}

	private static final Map<List<Integer>, Kap> sKaps = new LinkedHashMap<>();
	private static PinpadCfg sPinpadCfg;
	private static byte[] sSerialNum;
	private static Key sMacKey;
	private static byte[] sMacIcv;
	private static ByteArrayOutputStream sMacData;
	private static byte[] sAukData;

	// PIN entry: the device whose listeners get the events, the entry's config and state.
	private static PinpadDevice sEntryDevice;
	private static PinEntryCfg sEntryCfg;
	private static Key sEntryKey;
	private static boolean sEntryVerifies;
	private static boolean sEntryRunning;
	private static StringBuilder sDigits;
	private static PinEntryEvent sLastEvent;

	@RealObject
	private PinpadDevice mRealDevice;

	static {
		reset();
	}

	/** Back to a new pinpad; tests call it first, as the state outlives each test. */
	public static synchronized void reset() {
		formatPinpad();
		sSerialNum = new byte[32];
		sMacKey = null;
		sAukData = new byte[0];
		sEntryRunning = false;
		sDigits = new StringBuilder();
		sLastEvent = new PinEntryEvent();
	}

	private static void formatPinpad() {
		deleteAllKaps();
		sPinpadCfg = copy(PinpadCfg.DEFAULT_PINPAD_CFG);
	}

	// ======================================================================
	// helpers

	private static KeyCfg copy(KeyCfg c) {
		return new KeyCfg(c.mKeyUsage, c.mKeyAlgorithm, c.mModeOfUse, c.mVersionNumber, c.mExportability);
	}

	private static PinpadCfg copy(PinpadCfg c) {
		PinpadCfg cfg = new PinpadCfg();
		cfg.mDoesEnterKeyClearDisplay = c.mDoesEnterKeyClearDisplay;
		cfg.mEnableKeyTone = c.mEnableKeyTone;
		return cfg;
	}

	private static Kap kap(KapId id) {
		return sKaps.get(List.of(id.mRegionId, id.mKapNum));
	}

	/** A device call on one partition; an unknown partition is ERR_NO_SUCH_KAP. */
	private interface KapCall {
		int run(Kap kap);
	}

	private static int onKap(KapId id, KapCall call) {
		Kap kap = kap(id);
		return null == kap ? PinpadDevice.ERR_NO_SUCH_KAP : call.run(kap);
	}

	private static Key key(KeyHandle h) {
		Kap kap = kap(h.mKapId);
		return null == kap ? null : kap.mKeys.get(List.of(h.mKeySystem, h.mKeyId));
	}

	/** The code for a handle that key() found nothing at. */
	private static int missing(KeyHandle h) {
		return null == kap(h.mKapId) ? PinpadDevice.ERR_NO_SUCH_KAP : PinpadDevice.ERR_NO_SUCH_KEY;
	}

	private static int store(KeyHandle h, KeyCfg cfg, byte[] value, boolean createdByPinpad) {
		return onKap(h.mKapId, kap -> {
			kap.mKeys.put(List.of(h.mKeySystem, h.mKeyId), new Key(cfg, value, createdByPinpad));
			return PinpadDevice.SUCCESS;
		});
	}

	/** The passwords to compare, or null for no data. */
	private static List<String> authenData(AuthenDataForLoadPlainTextKey data) {
		return null == data ? null : Arrays.asList(data.mPassWord1, data.mPassWord2);
	}

	private static int blockSize(Key key) {
		return 'A' == key.mCfg.mKeyAlgorithm ? 16 : 8;
	}

	/** data zero-padded to whole blocks, at least one. */
	private static byte[] pad(byte[] data, int blockSize) {
		int len = (data.length + blockSize - 1) / blockSize * blockSize;
		return Arrays.copyOf(data, Math.max(len, blockSize));
	}

	/** AES for algorithm 'A', else DES or triple DES by the key's length; a null ICV is zeros. */
	private static byte[] crypt(Key key, boolean encrypt, boolean cbc, byte[] icv, byte[] data)
			throws GeneralSecurityException {
		String alg = 'A' == key.mCfg.mKeyAlgorithm ? "AES" : 8 == key.mValue.length ? "DES" : "DESede";
		byte[] value = key.mValue;
		if (16 == value.length && "DESede".equals(alg)) {
			value = Arrays.copyOf(value, 24);
			System.arraycopy(value, 0, value, 16, 8);
		}
		Cipher cipher = Cipher.getInstance(alg + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		SecretKeySpec spec = new SecretKeySpec(value, alg);
		if (cbc)
			cipher.init(mode, spec, new IvParameterSpec(null == icv ? new byte[blockSize(key)] : icv));
		else
			cipher.init(mode, spec);
		return cipher.doFinal(data);
	}

	/** A device call that does crypto; a key or data the cipher refuses is an invalid argument. */
	private interface CryptoCall {
		int run() throws GeneralSecurityException;
	}

	private static int guard(CryptoCall call) {
		try {
			return call.run();
		} catch (GeneralSecurityException e) {
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		}
	}

	/** Copies out to outData and, when given, its length to outLen. */
	private static int output(byte[] out, IntWraper outLen, byte[] outData) {
		if (null == outData || outData.length < out.length)
			return PinpadDevice.ERR_NO_ENOUGH_SPACE;
		System.arraycopy(out, 0, outData, 0, out.length);
		if (null != outLen)
			outLen.mIntValue = out.length;
		return PinpadDevice.SUCCESS;
	}

	// ======================================================================
	// device

	@Implementation
	protected static int getAllPinpadsInfo_native(IntWraper devsNum, PinpadInfo[] pinpadInfoList) {
		fillInfo(pinpadInfoList[0]);
		devsNum.mIntValue = 1;
		return PinpadDevice.SUCCESS;
	}

	private static void fillInfo(PinpadInfo info) {
		info.mDevName = NAME;
		info.mDevDesc = "in-memory pinpad stand-in";
		info.mSerialNum = sSerialNum.clone();
		info.mPinpadVer.mHwVer = "1.0";
		info.mPinpadVer.mBootVer = "1.0";
		info.mPinpadVer.mCtrlVer = "1.0";
		info.mPinpadVer.mUserVer = "1.0";
		info.mPinpadVer.mPreInstalledSwVer = "1.0";
		info.mPinpadFeatures.mCanSupportMkSkKeySys = true;
		info.mPinpadFeatures.mCanSupportDukptKeySys = true;
		info.mPinpadFeatures.mCanSupportFixedKeyKeySys = true;
		info.mPinpadCfg = copy(sPinpadCfg);
		// No limits are kept, so the maximums stay 0.
		info.mPinpadCapacityInfo.mExistentKapsNum = sKaps.size();
		for (Kap kap : sKaps.values())
			info.mPinpadCapacityInfo.mStoredSymmetricKeysNum += kap.mKeys.size();
	}

	@Implementation
	protected int openDevice_native(String devName) {
		return NAME.equals(devName) ? PinpadDevice.SUCCESS : PinpadDevice.ERR_NO_SUCH_PINPAD;
	}

	/**
	 * Does nothing here, whereas the device's driver closes the pinpad it opened; the in-memory
	 * pinpad stays as it was.
	 */
	@Implementation
	protected void closeDevice_native() {
	}

	@Implementation
	protected int setPinpadCfg_native(PinpadCfg pinpadCfg) {
		sPinpadCfg = copy(pinpadCfg);
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int resetPinpad_native(PinpadCfg pinpadcfg) {
		return setPinpadCfg_native(pinpadcfg);
	}

	@Implementation
	protected int formatPinpad_native() {
		formatPinpad();
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int getPinpadInfo_native(PinpadInfo pinpadInfo) {
		fillInfo(pinpadInfo);
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int setPinpadSerialNum_native(byte[] serialNum) {
		sSerialNum = serialNum.clone();
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int dispPinpad_native(int line, String dispBuf) {
		// Writes the text to standard error instead of showing it on the pinpad's display.
		System.err.println(NAME + " display, line " + line + ": " + dispBuf);
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int locatePinpadLcd_native(int offset) {
		System.err.println(NAME + " cursor at offset " + offset);
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int pinpadBeep_native(int beepTimeInMs) {
		// Prints a line instead of sounding the pinpad's buzzer.
		System.err.println(NAME + " beeps for " + beepTimeInMs + " ms");
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int getRandom_native(int len, byte[] randomBuf) {
		// The bytes come from the JDK's SecureRandom, not from the pinpad's own generator.
		byte[] random = new byte[len];
		RANDOM.nextBytes(random);
		System.arraycopy(random, 0, randomBuf, 0, len);
		return PinpadDevice.SUCCESS;
	}

	// ======================================================================
	// keys

	@Implementation
	protected int loadEncKey_native(KeyHandle srcKeyHandle, KeyHandle dstKeyHandle, int encKeyFmt, KeyCfg keyCfg,
			byte[] encKey) {
		Key src = key(srcKeyHandle);
		if (null == src)
			return missing(srcKeyHandle);
		return guard(() -> store(dstKeyHandle, keyCfg, crypt(src, false, false, null, encKey), false));
	}

	@Implementation
	protected int generateKey_native(char mode, KeyHandle superiorKeyHandle, byte[] inData, KeyCfg keyCfg,
			KeyHandle expectedHandle, IntWraper outLen, byte[] outData) {
		if (null == kap(expectedHandle.mKapId))
			return PinpadDevice.ERR_NO_SUCH_KAP;
		byte[] value = new byte[16];
		RANDOM.nextBytes(value);
		Key superior = null == superiorKeyHandle ? null : key(superiorKeyHandle);
		if (null != superiorKeyHandle && null == superior)
			return missing(superiorKeyHandle);
		// Without a superior key nothing is written out, and outLen is 0.
		int ret = null == superior ? output(new byte[0], outLen, new byte[0])
				: guard(() -> output(crypt(superior, true, false, null, value), outLen, outData));
		return PinpadDevice.SUCCESS == ret ? store(expectedHandle, keyCfg, value, true) : ret;
	}

	@Implementation
	protected int checkKey_native(KeyHandle keyHandle, BooleanWraper isExistent, KeyInfo keyInfo) {
		if (null == kap(keyHandle.mKapId))
			return PinpadDevice.ERR_NO_SUCH_KAP;
		Key key = key(keyHandle);
		isExistent.mBooleanValue = null != key;
		if (null != key && null != keyInfo) {
			keyInfo.mCfg = copy(key.mCfg);
			keyInfo.mCreatedByPinpad = key.mCreatedByPinpad;
		}
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int loadDukptInitialKeyFromKap_native(KapId kapId, int srcKeyId, byte[] ksnData) {
		return onKap(kapId, kap -> {
			for (List<Integer> id : kap.mKeys.keySet()) {
				if (srcKeyId == id.get(1)) {
					kap.mKsn = ksnData.clone();
					return PinpadDevice.SUCCESS;
				}
			}
			return PinpadDevice.ERR_NO_SUCH_KEY;
		});
	}

	@Implementation
	protected int deleteKey_native(KeyHandle keyHandle) {
		if (null == key(keyHandle))
			return missing(keyHandle);
		kap(keyHandle.mKapId).mKeys.remove(List.of(keyHandle.mKeySystem, keyHandle.mKeyId));
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int getKcv_native(KeyHandle keyHandle, byte[] kcvVal) {
		Key key = key(keyHandle);
		if (null == key)
			return missing(keyHandle);
		return guard(() -> {
			System.arraycopy(crypt(key, true, false, null, new byte[blockSize(key)]), 0, kcvVal, 0, PinpadDevice.KCV_LEN);
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int getExistentKeyIdsInKeySystem_native(KapId kapId, int keySystem, byte keyUsage, int expectedKeysNum,
			int[] keyIdsList, IntWraper actualKeysNum) {
		return onKap(kapId, kap -> {
			int n = 0;
			for (Map.Entry<List<Integer>, Key> e : kap.mKeys.entrySet()) {
				if (n < expectedKeysNum && keySystem == e.getKey().get(0) && keyUsage == e.getValue().mCfg.mKeyUsage)
					keyIdsList[n++] = e.getKey().get(1);
			}
			actualKeysNum.mIntValue = n;
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int loadPlainTextKey_native(KeyHandle desiredHandle, KeyCfg keyCfg, byte[] clrKeyData) {
		return store(desiredHandle, keyCfg, clrKeyData, false);
	}

	@Implementation
	protected int loadPlainTextKeyWithAuthen_native(KeyHandle desiredHandle, KeyCfg keyCfg, byte[] clrKeyData,
			AuthenDataForLoadPlainTextKey toBeAuthenticated) {
		return onKap(desiredHandle.mKapId, kap -> {
			if (!authenData(toBeAuthenticated).equals(kap.mAuthenData))
				return PinpadDevice.ERR_FAIL_TO_AUTH;
			return store(desiredHandle, keyCfg, clrKeyData, false);
		});
	}

	// ======================================================================
	// MAC, DES, track data

	@Implementation
	protected int macInit_native(MacMode macMode, byte[] icvDataOfMac, char macKeyType, KeyHandle keyHandle) {
		// macMode and macKeyType are ignored here, whereas the device takes them into account;
		// every MAC this stub gives is the CBC-MAC of mac().
		Key key = key(keyHandle);
		if (null == key)
			return missing(keyHandle);
		sMacKey = key;
		sMacIcv = icvDataOfMac.clone();
		sMacData = new ByteArrayOutputStream();
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int macLoadData_native(byte[] data) {
		if (null == sMacKey)
			return PinpadDevice.ERR_BAD_STATUS;
		sMacData.write(data, 0, data.length);
		return PinpadDevice.SUCCESS;
	}

	/** The CBC-MAC of the loaded data, zero-padded: the first 8 bytes of the last block. */
	private static byte[] mac() throws GeneralSecurityException {
		int blockSize = blockSize(sMacKey);
		byte[] enc = crypt(sMacKey, true, true, sMacIcv, pad(sMacData.toByteArray(), blockSize));
		return Arrays.copyOfRange(enc, enc.length - blockSize, enc.length - blockSize + PinpadDevice.MAC_OUTPUT_LEN);
	}

	@Implementation
	protected int macGenerate_native(byte[] macData) {
		if (null == sMacKey)
			return PinpadDevice.ERR_BAD_STATUS;
		return guard(() -> output(mac(), null, macData));
	}

	@Implementation
	protected int macVerify_native(byte[] toBeVerified, BooleanWraper isMatch) {
		if (null == sMacKey)
			return PinpadDevice.ERR_BAD_STATUS;
		return guard(() -> {
			isMatch.mBooleanValue = Arrays.equals(mac(), toBeVerified);
			return PinpadDevice.SUCCESS;
		});
	}

	/** DesMode.mOperation: 0 encrypts, 1 decrypts; mChainMode: 0 ECB, 1 CBC. */
	@Implementation
	protected int calculateDes_native(KeyHandle keyHandle, DesMode desMode, byte[] icvData, byte[] inData,
			IntWraper outLen, byte[] outData) {
		Key key = key(keyHandle);
		if (null == key)
			return missing(keyHandle);
		return guard(() -> output(crypt(key, 0 == desMode.mOperation, 1 == desMode.mChainMode, icvData, inData),
				outLen, outData));
	}

	@Implementation
	protected int encryptMagTrackData_native(KeyHandle keyHandle, char mtem, boolean useRouteEnc, byte[] inData,
			IntWraper outLen, byte[] outData) {
		Key key = key(keyHandle);
		if (null == key)
			return missing(keyHandle);
		// mtem and useRouteEnc are ignored here, whereas the device takes them into account; track
		// data is always ECB-encrypted after zero padding.
		return guard(() -> output(crypt(key, true, false, null, pad(inData, blockSize(key))), outLen, outData));
	}

	// ======================================================================
	// key partitions

	@Implementation
	protected int getExistentKapIds_native(int expectedKapsNum, KapId[] kapIdsList, IntWraper actualKapsNum) {
		int n = 0;
		for (List<Integer> id : sKaps.keySet()) {
			if (n == expectedKapsNum)
				break;
			kapIdsList[n].mRegionId = id.get(0);
			kapIdsList[n++].mKapNum = id.get(1);
		}
		actualKapsNum.mIntValue = n;
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int createKap_native(KapId kapId, String kapName, KapCfg kapCfg) {
		if (null != kap(kapId))
			return PinpadDevice.ERR_KAP_ALREADY_EXIST;
		if (null != kapName && kapName.length() > PinpadDevice.KAP_LABEL_MAX_LEN)
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		sKaps.put(List.of(kapId.mRegionId, kapId.mKapNum), new Kap(kapName, kapCfg));
		return PinpadDevice.SUCCESS;
	}

	/** (0,0) always exists: deleting it leaves it new and empty. */
	@Implementation
	protected int deleteKap_native(KapId kapId) {
		if (null == sKaps.remove(List.of(kapId.mRegionId, kapId.mKapNum)))
			return PinpadDevice.ERR_NO_SUCH_KAP;
		sKaps.putIfAbsent(DEFAULT_KAP, new Kap(null, null));
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int deleteAllKaps_native() {
		deleteAllKaps();
		return PinpadDevice.SUCCESS;
	}

	/** All partitions go but (0,0), which is left new and empty. */
	private static void deleteAllKaps() {
		sKaps.clear();
		sKaps.put(DEFAULT_KAP, new Kap(null, null));
	}

	@Implementation
	protected int eraseAllKeysWithinKap_native(KapId kapId) {
		return onKap(kapId, kap -> {
			kap.mKeys.clear();
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int formatKap_native(KapId kapId, KapCfg kapCfg) {
		return onKap(kapId, kap -> {
			kap.mKeys.clear();
			kap.mCfg = kapCfg;
			kap.mMode = KAP_MODE_LOAD;
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int setKapCfg_native(KapId kapId, KapCfg kapCfg) {
		return onKap(kapId, kap -> {
			kap.mCfg = kapCfg;
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int setKapAuthenData_native(KapId kapId, KapAuthenData toBeAuthenticated, KapAuthenData newAuthenData) {
		return onKap(kapId, kap -> {
			if (!Objects.equals(kap.mAuthenData,
					authenData(null == toBeAuthenticated ? null : toBeAuthenticated.mAuthenDataForLoadPlainTextKey)))
				return PinpadDevice.ERR_FAIL_TO_AUTH;
			kap.mAuthenData = authenData(newAuthenData.mAuthenDataForLoadPlainTextKey);
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int switchKapToWorkMode_native(KapId kapId) {
		return onKap(kapId, kap -> {
			kap.mMode = KAP_MODE_WORK;
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int getKapMode_native(KapId kapId, IntWraper mode) {
		return onKap(kapId, kap -> {
			mode.mIntValue = kap.mMode;
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int getKapInfo_native(KapId kapId, KapInfo kapInfo) {
		return onKap(kapId, kap -> {
			kapInfo.mLabel = kap.mLabel;
			kapInfo.mKapMode = kap.mMode;
			kapInfo.mKeysNum = kap.mKeys.size();
			kapInfo.mSavedSymmetricKeysNum = kap.mKeys.size();
			kapInfo.mCfg = kap.mCfg;
			kapInfo.mMkSkInfo.mCfg = kap.mCfg.mMkSkCfg;
			kapInfo.mDukptInfo.mCfg = kap.mCfg.mDukptCfg;
			kapInfo.mFixedKeyInfo.mCfg = kap.mCfg.mFixedKeyCfg;
			return PinpadDevice.SUCCESS;
		});
	}

	// ======================================================================
	// PIN entry

	private int startEntry(PinEntryCfg cfg, boolean verifies) {
		synchronized (ShadowPinpadDevice.class) {
			if (sEntryRunning)
				return PinpadDevice.ERR_BUSY;
			if (null == cfg.mPinKey)
				return PinpadDevice.ERR_NO_SUCH_KEY;
			sEntryKey = key(cfg.mPinKey);
			if (null == sEntryKey)
				return missing(cfg.mPinKey);
			sEntryDevice = mRealDevice;
			sEntryCfg = cfg;
			sEntryVerifies = verifies;
			sEntryRunning = true;
			sDigits = new StringBuilder();
			sLastEvent = new PinEntryEvent();
			sLastEvent.mWorkMode = cfg.mPinEntryWorkMode;
			sLastEvent.mKeyCode = PinpadDevice.PINPAD_NO_KEY;
		}
		String keys = System.getProperty("pinpad.keys");
		if (null != keys) {
			new Thread(() -> {
				for (char c : keys.toCharArray()) {
					try {
						Thread.sleep(KEY_PRESS_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
					int code = Character.isDigit(c) ? PinpadDevice.KEY_0 + c - '0'
							: 'E' == c ? PinpadDevice.KEY_ENTER
							: 'C' == c ? PinpadDevice.KEY_CANCEL : PinpadDevice.KEY_CLEAR;
					if (PinpadDevice.SUCCESS != press(code) || !sEntryRunning)
						return;
				}
			}, NAME + " keys").start();
		}
		return PinpadDevice.SUCCESS;
	}

	/** ISO 9564 format 0, XOR the card number when given, encrypted under the PIN key. */
	private static byte[] pinBlock() throws GeneralSecurityException {
		StringBuilder field = new StringBuilder("0").append(Integer.toHexString(sDigits.length())).append(sDigits);
		while (field.length() < 16)
			field.append('F');
		byte[] block = new byte[8];
		for (int i = 0; i < 8; ++i) {
			block[i] = (byte) Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
			if (null != sEntryCfg.mCardNo)
				block[i] ^= sEntryCfg.mCardNo[i];
		}
		return crypt(sEntryKey, true, false, null, pad(block, blockSize(sEntryKey)));
	}

	/** A key press, by a person or injected; the listeners are called outside the lock. */
	private static int press(int code) {
		PinEntryEvent event = new PinEntryEvent();
		PinpadDevice device;
		boolean verifies;
		String digits;
		synchronized (ShadowPinpadDevice.class) {
			if (!sEntryRunning)
				return PinpadDevice.ERR_BAD_STATUS;
			event.mState = PinEntryEvent.PES_KEY_PRESSED;
			event.mKeyCode = code;
			if (PinpadDevice.KEY_0 <= code && code <= PinpadDevice.KEY_9) {
				if (sDigits.length() < PIN_MAX_DIGITS)
					sDigits.append((char) code);
				// Digits are not told to the listener.
				event.mKeyCode = PinpadDevice.PINPAD_KEY_DIGIT;
			} else if (PinpadDevice.KEY_CLEAR == code) {
				sDigits.setLength(0);
			} else if (PinpadDevice.KEY_CANCEL == code) {
				event.mState = PinEntryEvent.PES_CANCELLED;
			} else {
				try {
					event.mPinBlock = pinBlock();
				} catch (GeneralSecurityException e) {
					return PinpadDevice.ERR_INVALID_ARGUMENT;
				}
				event.mState = PinEntryEvent.PES_DONE;
			}
			event.mWorkMode = sEntryCfg.mPinEntryWorkMode;
			event.mPinNumInputed = sDigits.length();
			sEntryRunning = !PinEntryEvent.isPinEntryEndState(event.mState);
			sLastEvent = event;
			device = sEntryDevice;
			verifies = sEntryVerifies;
			digits = sDigits.toString();
		}
		PinEntryEventListener listener = ReflectionHelpers.getField(device, "mPinEntryEventListener");
		if (null != listener)
			listener.onPinEntryEvent(event);
		if (verifies && PinEntryEvent.PES_DONE == event.mState) {
			// The stand-in IC card checks the PIN against its own.
			OfflinePinVerifyResult result = new OfflinePinVerifyResult();
			boolean match = digits.equals(System.getProperty("iccard.pin"));
			result.mAPDURet = PinpadDevice.SUCCESS;
			result.mSW1 = (byte) (match ? 0x90 : 0x63);
			result.mSW2 = (byte) (match ? 0x00 : 0xC0);
			OfflinePinVerifyListener verifyListener = ReflectionHelpers.getField(device, "mOfflinePinVerifyListener");
			if (null != verifyListener)
				verifyListener.onOfflinePinVerified(result);
		}
		return PinpadDevice.SUCCESS;
	}

	@Implementation
	protected int startPinEntry_native(PinEntryCfg pinEntryCfg) {
		return startEntry(pinEntryCfg, false);
	}

	@Implementation
	protected int startTouchScreenPinEntry_native(SoftPinpadLayout layout, PinEntryCfg pinEntryCfg) {
		return startEntry(pinEntryCfg, false);
	}

	@Implementation
	protected int startPinEntryAndVerifyWithIcCard_native(PinEntryCfg pinEntryCfg, PinVerifyCfg pinVerifyCfg) {
		return startEntry(pinEntryCfg, true);
	}

	@Implementation
	protected int startTouchScreenPinEntryAndVerifyWithIcCard_native(PinEntryCfg pinEntryCfg,
			SoftPinpadLayout layout, PinVerifyCfg pinVerifyCfg) {
		return startEntry(pinEntryCfg, true);
	}

	@Implementation
	protected int cancelPinEntry_native(char reason) {
		return press(PinpadDevice.KEY_CANCEL);
	}

	@Implementation
	protected int injectPinEntryFuncKey_native(int funcKey) {
		if (PinpadDevice.KEY_ENTER != funcKey && PinpadDevice.KEY_CANCEL != funcKey
				&& PinpadDevice.KEY_CLEAR != funcKey)
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		return press(funcKey);
	}

	@Implementation
	protected int getPinEntryInfo_native(PinEntryInfo pinEntryInfo) {
		synchronized (ShadowPinpadDevice.class) {
			pinEntryInfo.mWorkMode = sLastEvent.mWorkMode;
			pinEntryInfo.mState = sLastEvent.mState;
			pinEntryInfo.mPinNumInputed = sLastEvent.mPinNumInputed;
			pinEntryInfo.mKeyCode = sLastEvent.mKeyCode;
			pinEntryInfo.mPinBlock = sLastEvent.mPinBlock.clone();
		}
		return PinpadDevice.SUCCESS;
	}

	// ======================================================================
	// AUK, remote keys

	@Implementation
	protected int getDataForAUKAuth_native(int mode, int datalen, ByteArrayWraper outData) {
		sAukData = new byte[datalen];
		RANDOM.nextBytes(sAukData);
		outData.mByteArrayValue = sAukData.clone();
		return PinpadDevice.SUCCESS;
	}

	/** The data of getDataForAUKAuth, encrypted under the AUK key. */
	private static int aukAuthen(KeyHandle aukKeyHandle, ByteArrayWraper outData) {
		Key key = key(aukKeyHandle);
		if (null == key)
			return missing(aukKeyHandle);
		return guard(() -> {
			outData.mByteArrayValue = crypt(key, true, false, null, pad(sAukData, blockSize(key)));
			return PinpadDevice.SUCCESS;
		});
	}

	@Implementation
	protected int aukAuthenData_native(int mode, KeyHandle aukKeyHandle, AUKAuthData authData,
			AUKAuthDataIn authDataIn, ByteArrayWraper outData) {
		return aukAuthen(aukKeyHandle, outData);
	}

	@Implementation
	protected int aukAuthenDataNew_native(int mode, KeyHandle aukKeyHandle, AUKAuthData authData,
			AUKAuthDataIn authDataIn, ByteArrayWraper outData) {
		return aukAuthen(aukKeyHandle, outData);
	}

	/** RemoteKeyData carries no key bundle, so none can be read. */
	@Implementation
	protected int loadRemoteEncKey_native(int mode, KeyHandle srcKeyHandle, KeyHandle dstKeyHandle, KeyCfg keyCfg,
			RemoteKeyData remoteKeyData) {
		if (null == key(srcKeyHandle))
			return missing(srcKeyHandle);
		return PinpadDevice.ERR_KEYBUNDLE_ERR;
	}
}
