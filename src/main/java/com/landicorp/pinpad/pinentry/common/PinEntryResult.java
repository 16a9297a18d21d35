package com.landicorp.pinpad.pinentry.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.pinpad.PinEntryCfg;
import com.landicorp.pinpad.PinEntryEvent;
import com.landicorp.security.common.Utils;

/**
 * PinEntryResult是PIN输入流程的执行结果，包括输入结束状态和PIN BLOCK信息。
 */
public class PinEntryResult implements Parcelable {

	// { static fields and methods area
	private static final String TAG = "PinEntryManager";
	/**
	 * Follows the PinEntryManager switch, so both classes log debug output together.
	 */
	private static final boolean DEBUG = PinEntryManager.DEBUG;

	private static void D(String msg) {
		if (DEBUG)
			Log.d(TAG, msg);
	}

	private static void W(String msg) {
		Log.w(TAG, msg);
	}

	// static fields and methods area }

	/**
	 * byte型，PIN输入流程中采用的PIN Engine工作模式。
	 */
	public byte mWorkMode;

	/**
	 * int型，PIN输入流程的结束状态，取值含义见 {@link PinEntryEvent} 。
	 */
	public int mPinEntryEndState;
	/**
	 * byte数组，PIN BLOCK信息，仅当 {@code mPinEntryEndState} 为1时随Parcel传递。
	 */
	public byte[] mPinBlock;

	// -----------------------------------------
	// parcel needed object

	public static final Parcelable.Creator<PinEntryResult> CREATOR = new Parcelable.Creator<PinEntryResult>() {

		@Override
		public PinEntryResult createFromParcel(Parcel in) {
			// The read order (byte, int, then an optional array) must match writeToParcel exactly,
			// or every later field is misread.
			byte workMode = in.readByte();
			int pinEntryEndState = in.readInt();
			byte[] pinBlock = null;
			// Mirrors writeToParcel: the array is on the wire only for end state 1. For any other
			// state nothing is read and the result carries null.
			if (PinEntryEvent.PES_DONE == pinEntryEndState)
				pinBlock = in.createByteArray();
			return new PinEntryResult(workMode, pinEntryEndState, pinBlock);
		}

		@Override
		public PinEntryResult[] newArray(int size) {
			return new PinEntryResult[size];
		}
	};

	// ======================================================================
	// public interfaces

	/**
	 * 根据传入参数，创建一个新结果对象。
	 */
	public PinEntryResult(byte workMode, int pinEntryEndState, byte[] pinBlock) {
		mWorkMode = workMode;
		mPinEntryEndState = pinEntryEndState;
		mPinBlock = pinBlock;
	} // end of contructor PinEntryResult(....)

	/**
	 * 用传入参数的输入结束事件对象，构造一个结果对象。如果 {@code event}
	 * 不是输入流程的结束事件，那么构造的结果对象中字段 {@code mPinEntryEndState}的
	 * 值为-1。
	 */
	public PinEntryResult(PinEntryEvent event) {
		// A non-end event gives state -1. Because -1 is not 1, the PIN block is never parcelled
		// for such a result.
		if (!PinEntryEvent.isPinEntryEndState(event.mState)) {
			PinEntryResult.W("PinEntryResult() : 'event' is NOT an end event.");
			mWorkMode = event.mWorkMode;
			mPinEntryEndState = -1;
			mPinBlock = null;
		} else {
			mWorkMode = event.mWorkMode;
			mPinEntryEndState = event.mState;
			mPinBlock = event.mPinBlock;
		}
	} // end of contructor PinEntryResult(PinEntryEvent event)

	/**
	 * 用给定的 logcat tag , 按照缩进约定输出本对象中的成员值，用于调试。
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents + "mWorkMode : "
				+ PinEntryCfg.convertWorkModeToStr(mWorkMode));
		Log.d(tag, indents + "mPinEntryEndState : "
				+ PinEntryEvent.convertStateToStr(mPinEntryEndState));
		if (null == mPinBlock)
			Log.d(tag, indents + "mPinBlock : null");
		else {
			Log.d(tag, indents + "mPinBlock : length = " + mPinBlock.length
					+ "; content :");
			// Bytes are dumped one level deeper than the field names.
			Utils.dumpByteArray(tag, mPinBlock, indentNum + 1);
		}
	} // end of method 'public void dump(String tag, int indentNum) '

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(mWorkMode);
		dest.writeInt(mPinEntryEndState);
		// For any state other than 1, mPinBlock is dropped even if it is non-null, and the
		// receiving side sees null.
		if (PinEntryEvent.PES_DONE == mPinEntryEndState)
			dest.writeByteArray(mPinBlock);
	}
} // end of public class 'PinEntryResult'
