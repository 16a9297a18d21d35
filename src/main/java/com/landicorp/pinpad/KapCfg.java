/*
 * Configures a key partition for createKap and formatKap: a simplest encrypted-key format plus one
 * wrapper per key system, each holding a KeySystemCfg. The nested configs are allocated on
 * construction, so only mSimplestEncKeyFmt needs setting, and DEFAULT_KAP_CFG is the case where it
 * is 0.
 */
package com.landicorp.pinpad;

/**
 * 密钥分区的配置。
 */
public class KapCfg {
	/**
	 * MK/SK密钥系统的配置
	 */
	public static class MkSkCfg {
		public KeySystemCfg mBase = new KeySystemCfg();
	}

	/**
	 * DUKPT密钥系统的配置
	 */
	public static class DukptCfg {
		public KeySystemCfg mBase = new KeySystemCfg();
	}

	/**
	 * 固定密钥系统的配置
	 */
	public static class FixedKeyCfg {
		public KeySystemCfg mBase = new KeySystemCfg();
	}

	// 可接受的最简单的加密密钥格式
	public int mSimplestEncKeyFmt;
	public MkSkCfg mMkSkCfg = new MkSkCfg();
	public DukptCfg mDukptCfg = new DukptCfg();
	public FixedKeyCfg mFixedKeyCfg = new FixedKeyCfg();

	// 默认配置，formatKap在参数为null时使用
	public static final KapCfg DEFAULT_KAP_CFG = new KapCfg(0);

	public KapCfg(int simplestEncKeyFmt) {
		mSimplestEncKeyFmt = simplestEncKeyFmt;
	}
}
