/*
 * Filled by checkKey; mCfg is preallocated so the device can fill it in place.
 */
package com.landicorp.pinpad;

/**
 * 密钥的属性信息，由checkKey填写。
 */
public class KeyInfo {
	// 密钥是否由pinpad生成
	public boolean mCreatedByPinpad;
	public KeyCfg mCfg = new KeyCfg((byte) 0, (char) 0, (char) 0, (byte) 0, (byte) 0);

	public KeyInfo(boolean createdByPinpad) {
		mCreatedByPinpad = createdByPinpad;
	}
}
