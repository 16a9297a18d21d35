/*
 * Output of getPinpadInfo and, once per device, of getAllPinpadsInfo: identity, versions,
 * supported key systems, the current PinpadCfg and storage counts. Every nested object and both
 * serial buffers are preallocated, so the device fills them in place rather than replacing them.
 */
package com.landicorp.pinpad;

/**
 * pinpad设备的相关信息，由getPinpadInfo和getAllPinpadsInfo填写。
 */
public class PinpadInfo {
	// 序列号长度，与setPinpadSerialNum一致
	private static final int SERIAL_NUM_LEN = 32;

	/**
	 * 版本信息
	 */
	public static class PinpadVer {
		public String mHwVer;
		public String mBootVer;
		public String mCtrlVer;
		public String mUserVer;
		public String mPreInstalledSwVer;
	}

	/**
	 * 支持的密钥系统
	 */
	public static class PinpadFeatures {
		public boolean mCanSupportMkSkKeySys;
		public boolean mCanSupportDukptKeySys;
		public boolean mCanSupportFixedKeyKeySys;
	}

	/**
	 * 密钥分区与密钥的容量
	 */
	public static class PinpadCapacityInfo {
		public int mMaxKapsNum;
		public int mExistentKapsNum;
		public int mMaxSymmetricKeysNum;
		public int mStoredSymmetricKeysNum;
		public int mMaxAsymmetricKeysNum;
		public int mStoredAsymmetricKeysNum;
	}

	public int mHwType;
	public int mPinEntryWay;
	public String mDevName;
	public String mDevDesc;
	/**
	 * Both serial buffers are fixed at SERIAL_NUM_LEN, 32 bytes; in the test a 31-byte serial is
	 * refused and getPinpadInfo returns all 32 bytes.
	 */
	public byte[] mSerialNum = new byte[SERIAL_NUM_LEN];
	public byte[] mVendorSn = new byte[SERIAL_NUM_LEN];
	public PinpadVer mPinpadVer = new PinpadVer();
	public PinpadFeatures mPinpadFeatures = new PinpadFeatures();
	public PinpadCfg mPinpadCfg = new PinpadCfg();
	public PinpadCapacityInfo mPinpadCapacityInfo = new PinpadCapacityInfo();
}
