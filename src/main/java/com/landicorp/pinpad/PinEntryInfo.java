/*
 * Polled state of the current entry; the test waits until mState is PES_DONE.
 */
package com.landicorp.pinpad;

/**
 * 当前或最近一次输密的信息，由getPinEntryInfo填写。
 */
public class PinEntryInfo {
	public int mKeyCode;
	public int mPinNumInputed;
	public int mState;
	public byte mWorkMode;
	public byte[] mPinBlock = new byte[0];
}
