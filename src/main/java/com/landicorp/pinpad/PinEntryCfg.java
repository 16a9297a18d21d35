/*
 * Describes one PIN entry for startPinEntry and startPinEntryAndVerifyWithIcCard: the PIN block
 * format, the work mode, the timeouts, an optional card number and the KeyHandle that encrypts the
 * block. isReasonable checks the two conditions a request needs, and dump logs every field. The
 * Parcelable pair flattens the object and writes a presence flag, so a null mPinKey comes back as
 * null.
 */
package com.landicorp.pinpad;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.security.common.Utils;

/**
 * 一次PIN输入的配置信息：PIN BLOCK格式、PIN Engine工作模式、超时、卡号与PIN加密密钥等。
 */
public class PinEntryCfg implements Parcelable {

	/** byte型，PIN BLOCK格式，0为ISO 9564格式0。 */
	public byte mPinBlockFormat;
	/** byte型，PIN加密方式。 */
	public byte mPinEncMode;
	/**
	 * byte型，PIN Engine工作模式：0 键盘输密，4 键盘输密后由IC卡脱机验证，5 触屏输密。
	 */
	public byte mPinEntryWorkMode;
	/** byte型，对按键的反应方式。 */
	public byte mReactionMode;
	/** int型，输密的总超时。 */
	public int mPinEntryTimeout;
	/** int型，两次按键之间的超时。 */
	public int mTimeoutBetweenPinKeys;
	/** byte数组，参与PIN BLOCK运算的卡号数据，为null或8字节。 */
	public byte[] mCardNo;
	/** byte数组，可接受的PIN长度列表。 */
	public byte[] mPinLenTypesList;
	/** KeyHandle型，加密PIN的密钥。 */
	public KeyHandle mPinKey;

	// ======================================================================
	public static String convertWorkModeToStr(byte workMode) {
		// Labels the three known work modes; any other value, such as 7, falls through the default
		// and comes back as "unknown : 7".
		switch (workMode) {
		case 0:
			return "keypad";
		case 4:
			return "keypad, verified by IC card";
		case 5:
			return "touch screen";
		default:
			;
		}
		return "unknown : " + workMode;
	}

	/**
	 * 以给定的 {@code tag} 和缩进值 {@code indentNum} 输出本对象中的成员数据，用于除错。
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents + "mPinBlockFormat : " + mPinBlockFormat);
		Log.d(tag, indents + "mPinEncMode : " + mPinEncMode);
		Log.d(tag, indents + "mPinEntryWorkMode : " + convertWorkModeToStr(mPinEntryWorkMode));
		Log.d(tag, indents + "mReactionMode : " + mReactionMode);
		Log.d(tag, indents + "mPinEntryTimeout : " + mPinEntryTimeout);
		Log.d(tag, indents + "mTimeoutBetweenPinKeys : " + mTimeoutBetweenPinKeys);
		// Each array is printed one indent level below its heading line; Utils.dumpByteArray takes
		// the raw indent count, not the indent string.
		Log.d(tag, indents + "mCardNo : ");
		Utils.dumpByteArray(tag, mCardNo, indentNum + 1);
		Log.d(tag, indents + "mPinLenTypesList : ");
		Utils.dumpByteArray(tag, mPinLenTypesList, indentNum + 1);
		// mPinKey may be null here, so it is logged as null instead of having its fields read.
		if (null == mPinKey)
			Log.d(tag, indents + "mPinKey : null");
		else
			Log.d(tag, indents + "mPinKey : kap (" + mPinKey.mKapId.mRegionId + ", " + mPinKey.mKapId.mKapNum
					+ "), key system " + mPinKey.mKeySystem + ", key id " + mPinKey.mKeyId);
	}

	/**
	 * 判断当前对象中的各项值是否可处理：需有PIN加密密钥，卡号为null或8字节。
	 * 
	 * @return true--可处理，false--否则。
	 */
	public boolean isReasonable() {
		// Without a key there is nothing to encrypt the PIN block with.
		if (null == mPinKey)
			return false;
		// PinpadDevice.startPinEntry takes a card number only as 8 bytes.
		if (null != mCardNo && 8 != mCardNo.length)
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
		// The field order here is the wire format: createFromParcel must read the same types in
		// the same order, or every later value shifts.
		dest.writeByte(mPinBlockFormat);
		dest.writeByte(mPinEncMode);
		dest.writeByte(mPinEntryWorkMode);
		dest.writeByte(mReactionMode);
		dest.writeInt(mPinEntryTimeout);
		dest.writeInt(mTimeoutBetweenPinKeys);
		// writeByteArray marks a null array distinctly, so createByteArray returns null again and
		// an unset card number stays unset.
		dest.writeByteArray(mCardNo);
		dest.writeByteArray(mPinLenTypesList);
		// A flag tells whether the four ints of mPinKey follow.
		dest.writeInt(null == mPinKey ? 0 : 1);
		if (null != mPinKey) {
			// Key system and key id come before the partition id, and the reader relies on this
			// order.
			dest.writeInt(mPinKey.mKeySystem);
			dest.writeInt(mPinKey.mKeyId);
			dest.writeInt(mPinKey.mKapId.mRegionId);
			dest.writeInt(mPinKey.mKapId.mKapNum);
		}
	}

	public static final Parcelable.Creator<PinEntryCfg> CREATOR = new Parcelable.Creator<PinEntryCfg>() {

		@Override
		public PinEntryCfg createFromParcel(Parcel in) {
			// Same order as writeToParcel.
			PinEntryCfg cfg = new PinEntryCfg();
			cfg.mPinBlockFormat = in.readByte();
			cfg.mPinEncMode = in.readByte();
			cfg.mPinEntryWorkMode = in.readByte();
			cfg.mReactionMode = in.readByte();
			cfg.mPinEntryTimeout = in.readInt();
			cfg.mTimeoutBetweenPinKeys = in.readInt();
			cfg.mCardNo = in.createByteArray();
			cfg.mPinLenTypesList = in.createByteArray();
			// Java evaluates constructor arguments left to right, so the first readInt becomes
			// mKeySystem and the second mKeyId, as written; the partition id is then built from
			// the last two ints.
			if (0 != in.readInt()) {
				cfg.mPinKey = new KeyHandle(in.readInt(), in.readInt());
				cfg.mPinKey.mKapId = new KapId(in.readInt(), in.readInt());
			}
			return cfg;
		}

		@Override
		public PinEntryCfg[] newArray(int size) {
			return new PinEntryCfg[size];
		}
	};
}
