/*
 * MAC settings given to macInit together with an ICV, a key type and a key; the fields are raw
 * bytes passed on and not checked here.
 */
package com.landicorp.pinpad;

/**
 * MAC算法的工作模式，由设备解释。
 */
public class MacMode {
	// MAC算法
	public byte mAlgorithm;
	// 数据填充方式
	public byte mPaddingMethod;
	// 输出方式
	public byte mOutputMode;
	// ICV是否加密给出
	public boolean mIsIcvEncrypted;

	public MacMode(byte algorithm, byte paddingMethod, byte outputMode, boolean isIcvEncrypted) {
		mAlgorithm = algorithm;
		mPaddingMethod = paddingMethod;
		mOutputMode = outputMode;
		mIsIcvEncrypted = isIcvEncrypted;
	}
}
