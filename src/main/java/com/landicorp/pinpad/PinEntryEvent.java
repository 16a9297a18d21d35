/*
 * Snapshot handed to PinEntryEventListener on each key press and when entry ends. mPinBlock starts
 * as an empty array, not null, so readers can take its length in any state.
 */
package com.landicorp.pinpad;

/**
 * 输密事件：输密过程中每次按键及输密结束时，由设备交给 {@link PinEntryEventListener}。
 */
public class PinEntryEvent {
	/** 输密状态：有键按下，输密继续。 */
	public static final int PES_KEY_PRESSED = 0;
	/** 输密状态：已确认，输密结束，mPinBlock中为PIN BLOCK。 */
	public static final int PES_DONE = 1;
	/** 输密状态：已取消，输密结束。 */
	public static final int PES_CANCELLED = 2;

	/** byte型，PIN Engine工作模式，见 {@link PinEntryCfg}。 */
	public byte mWorkMode;
	/** int型，输密状态。 */
	public int mState;
	/** int型，已输入的PIN位数。 */
	public int mPinNumInputed;
	/** int型，按键键值；数字键报告为PINPAD_KEY_DIGIT。 */
	public int mKeyCode;
	/** byte数组，PIN BLOCK，仅在状态PES_DONE时有内容。 */
	public byte[] mPinBlock = new byte[0];

	/**
	 * 判断给定状态是否为输密结束状态。
	 */
	public static boolean isPinEntryEndState(int state) {
		// Only DONE and CANCELLED end an entry; KEY_PRESSED, or any unknown value, counts as still
		// running.
		return PES_DONE == state || PES_CANCELLED == state;
	}

	public static String convertStateToStr(int state) {
		switch (state) {
		case PES_KEY_PRESSED:
			return "key pressed";
		case PES_DONE:
			return "done";
		case PES_CANCELLED:
			return "cancelled";
		default:
			;
		}
		return "unknown : " + state;
	}
}
