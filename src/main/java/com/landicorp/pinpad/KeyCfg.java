/*
 * Working parameters stored with a key when it is loaded or generated, and read back into KeyInfo
 * by checkKey; the fields are plain values the device interprets.
 */
package com.landicorp.pinpad;

/**
 * 密钥的工作参数。
 */
public class KeyCfg {
	// 密钥用途
	public byte mKeyUsage;
	// 密钥算法，'A'为AES，其它为DES或3DES
	public char mKeyAlgorithm;
	// 密钥的使用方式
	public char mModeOfUse;
	// 密钥版本号
	public byte mVersionNumber;
	// 密钥可导出性
	public byte mExportability;

	public KeyCfg(byte keyUsage, char keyAlgorithm, char modeOfUse, byte versionNumber, byte exportability) {
		mKeyUsage = keyUsage;
		mKeyAlgorithm = keyAlgorithm;
		mModeOfUse = modeOfUse;
		mVersionNumber = versionNumber;
		mExportability = exportability;
	}
}
