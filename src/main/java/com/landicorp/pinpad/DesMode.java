/*
 * Operation and chaining mode passed to calculateDes, e.g. (1, 1) for CBC decryption.
 */
package com.landicorp.pinpad;

/**
 * DES算法的模式。
 */
public class DesMode {
	// 0 加密，1 解密
	public byte mOperation;
	// 0 ECB，1 CBC
	public byte mChainMode;

	public DesMode(byte operation, byte chainMode) {
		mOperation = operation;
		mChainMode = chainMode;
	}
}
