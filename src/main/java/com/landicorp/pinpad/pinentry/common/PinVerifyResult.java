/*
 * Carries the outcome of a PIN entry-and-verify run across a binder call: an end state plus
 * optional verification detail. writeToParcel() and createFromParcel() share one layout, an int
 * end state followed by the detail object only when that state is PES_DONE, so both sides must
 * change together.
 */
package com.landicorp.pinpad.pinentry.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.pinpad.OfflinePinVerifyResult;
import com.landicorp.pinpad.PinEntryEvent;
import com.landicorp.security.common.Utils;

/**
 * 描述PIN输入并校验流程的结果的类。
 */
public class PinVerifyResult implements Parcelable {

	/**
	 * PIN输入并校验流程的结束状态。该字段的取值含义见
	 * {@link PinEntryEvent}。
	 */
	public int mPinEntryEndState;
	/**
	 * 校验结果的详细信息，仅当mPinEntryEndState为1时随Parcel传递。
	 */
	public OfflinePinVerifyResult mDetailResult;

	// ======================================================================
	// parcel needed object

	public static final Parcelable.Creator<PinVerifyResult> CREATOR = new Parcelable.Creator<PinVerifyResult>() {

		@Override
		public PinVerifyResult createFromParcel(Parcel in) {
			// The end state is read first because it decides whether a detail object follows. For
			// any other state the detail is left null, even if the sender's object had one.
			int pinEntryEndState = in.readInt();
			OfflinePinVerifyResult detailResult = null;
			if (PinEntryEvent.PES_DONE == pinEntryEndState)
				detailResult = in.readParcelable(getClass().getClassLoader());
			return new PinVerifyResult(pinEntryEndState, detailResult);
		}

		@Override
		public PinVerifyResult[] newArray(int size) {
			return new PinVerifyResult[size];
		}
	};

	// ======================================================================
	// interface area

	/**
	 * 用给定的pinEntryEndState和detailResult创建一个PinVerifyResult对象。
	 */
	public PinVerifyResult(int pinEntryEndState,
			OfflinePinVerifyResult detailResult) {
		mPinEntryEndState = pinEntryEndState;
		mDetailResult = detailResult;
	} // end of constructor PinVerifyResult(int, OfflinePinVerifyResult)

	/**
	 * 用给定的 logcat tag , 按照缩进约定输出本对象中成员值，供调试使用。
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents
				+ "mPinEntryEndState : "
				+ PinEntryEvent.convertStateToStr(this.mPinEntryEndState));
		Log.d(tag, indents + "mDetailResult : ");
		// A null detail prints as an indented null line, so the dump keeps the same shape either
		// way.
		if (null == this.mDetailResult)
			Log.d(tag, indents + "\t" + "null");
		else
			mDetailResult.dump(tag, indentNum + 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPinEntryEndState);
		// Detail for any state other than PES_DONE is not written, matching the reader, so after a
		// round trip mDetailResult is null for every other state.
		if (PinEntryEvent.PES_DONE == mPinEntryEndState)
			dest.writeParcelable(mDetailResult, flags);
	}
}
