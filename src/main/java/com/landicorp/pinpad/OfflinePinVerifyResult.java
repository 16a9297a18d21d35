/*
 * Carries the outcome of an IC card offline PIN check: the command's return code and the card's
 * two status bytes. It is handed to OfflinePinVerifyListener and can cross processes as a
 * Parcelable, written as one int followed by two bytes, and createFromParcel must read them back
 * in that order.
 */
package com.landicorp.pinpad;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.security.common.Utils;

/**
 * IC卡脱机密码验证的结果：校验命令的执行结果与卡片应答的状态字。
 */
public class OfflinePinVerifyResult implements Parcelable {

	/** int型，校验命令的执行结果，SUCCESS表示卡片已应答。 */
	public int mAPDURet;
	/** byte型，卡片应答的SW1。 */
	public byte mSW1;
	/** byte型，卡片应答的SW2。 */
	public byte mSW2;

	/**
	 * 用给定的 logcat tag , 按照缩进约定输出本对象中的成员值，用于调试。
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents + "mAPDURet : " + mAPDURet);
		// Bytes print as two hex digits even when negative, because Formatter adds 256 to a
		// negative byte: (byte) 0x90, which is -112, prints as 0x90.
		Log.d(tag, indents + String.format("mSW1 : 0x%02x", mSW1));
		Log.d(tag, indents + String.format("mSW2 : 0x%02x", mSW2));
	}

	// ======================================================================
	// parcel needed object

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAPDURet);
		dest.writeByte(mSW1);
		dest.writeByte(mSW2);
	}

	public static final Parcelable.Creator<OfflinePinVerifyResult> CREATOR = new Parcelable.Creator<OfflinePinVerifyResult>() {

		@Override
		public OfflinePinVerifyResult createFromParcel(Parcel in) {
			OfflinePinVerifyResult result = new OfflinePinVerifyResult();
			result.mAPDURet = in.readInt();
			result.mSW1 = in.readByte();
			result.mSW2 = in.readByte();
			return result;
		}

		@Override
		public OfflinePinVerifyResult[] newArray(int size) {
			return new OfflinePinVerifyResult[size];
		}
	};
}
