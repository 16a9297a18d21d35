/*
 * Pairs the entry settings with the verification settings for a PIN entry-and-verify run. It
 * parcels them as two nested objects in a fixed order and validates them together before the
 * manager forwards the request. isReasonable() delegates to both parts and then adds the
 * requirement that the entry work mode be 4.
 */
package com.landicorp.pinpad.pinentry.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.pinpad.PinVerifyCfg;
import com.landicorp.security.common.Utils;

/**
 * 启动一次PIN输入并校验过程所需信息的载体类。SeniorPinVerifyCfg 由两部分内容组成： PIN输入部分
 * 的SeniorPinEntryCfg和校验部分的PinVerifyCfg。
 * @see SeniorPinEntryCfg
 */
public class SeniorPinVerifyCfg implements Parcelable {

	/** SeniorPinEntryCfg类型，PIN输入部分的控制信息 */
	public SeniorPinEntryCfg mPinEntryCfg;
	/** PinVerifyCfg类型，PIN校验部分的控制信息 */
	public PinVerifyCfg mPinVerifyCfg;

	// ======================================================================
	public SeniorPinVerifyCfg(SeniorPinEntryCfg pinEntryCfg,
			PinVerifyCfg pinVerifyCfg) {
		mPinEntryCfg = pinEntryCfg;
		mPinVerifyCfg = pinVerifyCfg;
	} // end of constructor

	/**
	 * 以给定的 {@code tag} 和 {@code indentNum} 输出本对象中所含的成员数据，
	 * 用于除错。
	 * 
	 * @param tag
	 * @param indentNum
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents + "mPinEntryCfg : ");
		// Each missing part prints as an indented null line instead of being skipped.
		if (null == mPinEntryCfg)
			Log.d(tag, indents + "\t" + "null");
		else
			mPinEntryCfg.dump(tag, indentNum + 1);
		Log.d(tag, indents + "mPinVerifyCfg : ");
		if (null == mPinVerifyCfg)
			Log.d(tag, indents + "\t" + "null");
		else
			mPinVerifyCfg.dump(tag, indentNum + 1);
	}

	/**
	 * 判断本对象中的各项值是否可处理。
	 * 
	 * @return true--可处理，false--否则。
	 */
	public boolean isReasonable() {
		// Both parts are null-checked first. Because SeniorPinEntryCfg.isReasonable() has already
		// rejected a null mDetail, the work-mode read below cannot hit a null.
		if (null == mPinEntryCfg || null == mPinVerifyCfg)
			return false;
		if (!mPinEntryCfg.isReasonable())
			return false;
		if (!mPinVerifyCfg.isReasonable())
			return false;
		// 'SeniorPinVerifyCfg' object is used for PIN verification: work mode must be 4.
		if (4 != mPinEntryCfg.mDetail.mPinEntryWorkMode)
			return false;
		return true;
	}

	// ======================================================================
	// parcel needed object

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The entry part is written first and the verify part second, and createFromParcel() reads
		// them back in the same order.
		dest.writeParcelable(mPinEntryCfg, flags);
		dest.writeParcelable(mPinVerifyCfg, flags);
	}

	public static final Parcelable.Creator<SeniorPinVerifyCfg> CREATOR = new Parcelable.Creator<SeniorPinVerifyCfg>() {

		@Override
		public SeniorPinVerifyCfg createFromParcel(Parcel in) {
			SeniorPinEntryCfg pinEntryCfg = in.readParcelable(getClass().getClassLoader());
			PinVerifyCfg pinVerifyCfg = in.readParcelable(getClass().getClassLoader());

			return new SeniorPinVerifyCfg(pinEntryCfg, pinVerifyCfg);
		}

		@Override
		public SeniorPinVerifyCfg[] newArray(int size) {
			return new SeniorPinVerifyCfg[size];
		}
	};
}
