/*
 * Output of getKapInfo: label, mode, key counts and the partition's config. Each key system pairs
 * a key count with that system's config, reusing KapCfg's nested types, and every member is
 * preallocated so the device only fills fields. The test reads mode 0 before switchKapToWorkMode
 * and 1 after it.
 */
package com.landicorp.pinpad;

/**
 * 密钥分区的相关信息，由getKapInfo填写。
 */
public class KapInfo {
	/**
	 * 密钥系统内的密钥个数
	 */
	public static class KeySystemInfo {
		public int mKeysNum;
	}

	public static class MkSkInfo {
		public KeySystemInfo mBase = new KeySystemInfo();
		public KapCfg.MkSkCfg mCfg = new KapCfg.MkSkCfg();
	}

	public static class DukptInfo {
		public KeySystemInfo mBase = new KeySystemInfo();
		public KapCfg.DukptCfg mCfg = new KapCfg.DukptCfg();
	}

	public static class FixedKeyInfo {
		public KeySystemInfo mBase = new KeySystemInfo();
		public KapCfg.FixedKeyCfg mCfg = new KapCfg.FixedKeyCfg();
	}

	public String mLabel;
	// 分区模式：装载模式或工作模式
	public int mKapMode;
	public int mKeysNum;
	public int mSavedSymmetricKeysNum;
	public int mSavedAsymmetricKeysNum;
	public MkSkInfo mMkSkInfo = new MkSkInfo();
	public DukptInfo mDukptInfo = new DukptInfo();
	public FixedKeyInfo mFixedKeyInfo = new FixedKeyInfo();
	public KapCfg mCfg = new KapCfg(0);
}
