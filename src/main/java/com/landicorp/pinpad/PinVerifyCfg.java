/*
 * Holds what offline PIN verification by the IC card needs besides the entry itself: the PIN
 * format for the card, the verify command format, the card's random number and the card public
 * key. It goes to startPinEntryAndVerifyWithIcCard next to a PinEntryCfg. dump, isReasonable and
 * the Parcelable pair all reach into mPinKey, whose fields are laid out flat on the wire after
 * mRandom.
 */
package com.landicorp.pinpad;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.security.common.Utils;

/**
 * IC卡脱机密码验证的配置信息：送卡的PIN格式、校验命令格式、卡片随机数与IC卡公钥。
 */
public class PinVerifyCfg implements Parcelable {

	/**
	 * IC卡公钥。
	 */
	public static class IccPublicKey {
		/** byte数组，RID。 */
		public byte[] mRid;
		/** int型，公钥索引。 */
		public int mIndex;
		/** byte数组，模。 */
		public byte[] mMod;
		/** byte数组，指数。 */
		public byte[] mExp;
		/** byte数组，有效期。 */
		public byte[] mExpiredDate;
		/** int型，是否带有哈希值。 */
		public int mHasHash;
		/** byte数组，哈希值。 */
		public byte[] mHash;
	}

	/** byte型，送给IC卡的PIN格式。 */
	public byte mFmtOfPin;
	/** byte型，IC卡标识。 */
	public byte mIcCardToken;
	/** byte型，校验命令格式。 */
	public byte mVerifyCmdFmt;
	/** byte数组，IC卡给出的随机数。 */
	public byte[] mRandom;
	/** IccPublicKey型，加密PIN所用的IC卡公钥。 */
	public IccPublicKey mPinKey = new IccPublicKey();

	// ======================================================================
	/**
	 * 以给定的 {@code tag} 和缩进值 {@code indentNum} 输出本对象中的成员数据，用于除错。
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents + "mFmtOfPin : " + mFmtOfPin);
		Log.d(tag, indents + "mIcCardToken : " + mIcCardToken);
		Log.d(tag, indents + "mVerifyCmdFmt : " + mVerifyCmdFmt);
		Log.d(tag, indents + "mRandom : ");
		Utils.dumpByteArray(tag, mRandom, indentNum + 1);
		// Key field headings sit one level deeper than this object's headings, and their arrays
		// two levels deeper.
		Log.d(tag, indents + "mPinKey : ");
		// A null key ends the dump early; its null line is written with a literal tab after the
		// indent.
		if (null == mPinKey) {
			Log.d(tag, indents + "\t" + "null");
			return;
		}
		String keyIndents = Utils.getIndentStr(indentNum + 1);
		Log.d(tag, keyIndents + "mRid : ");
		Utils.dumpByteArray(tag, mPinKey.mRid, indentNum + 2);
		Log.d(tag, keyIndents + "mIndex : " + mPinKey.mIndex);
		Log.d(tag, keyIndents + "mMod : ");
		Utils.dumpByteArray(tag, mPinKey.mMod, indentNum + 2);
		Log.d(tag, keyIndents + "mExp : ");
		Utils.dumpByteArray(tag, mPinKey.mExp, indentNum + 2);
		Log.d(tag, keyIndents + "mExpiredDate : ");
		Utils.dumpByteArray(tag, mPinKey.mExpiredDate, indentNum + 2);
		Log.d(tag, keyIndents + "mHasHash : " + mPinKey.mHasHash);
		Log.d(tag, keyIndents + "mHash : ");
		Utils.dumpByteArray(tag, mPinKey.mHash, indentNum + 2);
	}

	/**
	 * 判断当前对象中的各项值是否可处理：需有IC卡公钥。
	 * 
	 * @return true--可处理，false--否则。
	 */
	public boolean isReasonable() {
		// Only the key object's presence is checked; null or empty arrays inside it still pass.
		return null != mPinKey;
	}

	// ======================================================================
	// parcel needed object

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * mPinKey must not be null here, as isReasonable() requires.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unlike PinEntryCfg, no presence flag comes before the key, so the reader always expects
		// all seven key fields after mRandom.
		dest.writeByte(mFmtOfPin);
		dest.writeByte(mIcCardToken);
		dest.writeByte(mVerifyCmdFmt);
		// Null arrays survive the trip: createByteArray returns null where writeByteArray was
		// given null.
		dest.writeByteArray(mRandom);
		dest.writeByteArray(mPinKey.mRid);
		dest.writeInt(mPinKey.mIndex);
		dest.writeByteArray(mPinKey.mMod);
		dest.writeByteArray(mPinKey.mExp);
		dest.writeByteArray(mPinKey.mExpiredDate);
		dest.writeInt(mPinKey.mHasHash);
		dest.writeByteArray(mPinKey.mHash);
	}

	public static final Parcelable.Creator<PinVerifyCfg> CREATOR = new Parcelable.Creator<PinVerifyCfg>() {

		@Override
		public PinVerifyCfg createFromParcel(Parcel in) {
			// Same order as writeToParcel.
			PinVerifyCfg cfg = new PinVerifyCfg();
			// new PinVerifyCfg() already holds an IccPublicKey, so the key fields are read
			// straight into it and an unparcelled config always passes isReasonable.
			cfg.mFmtOfPin = in.readByte();
			cfg.mIcCardToken = in.readByte();
			cfg.mVerifyCmdFmt = in.readByte();
			cfg.mRandom = in.createByteArray();
			cfg.mPinKey.mRid = in.createByteArray();
			cfg.mPinKey.mIndex = in.readInt();
			cfg.mPinKey.mMod = in.createByteArray();
			cfg.mPinKey.mExp = in.createByteArray();
			cfg.mPinKey.mExpiredDate = in.createByteArray();
			cfg.mPinKey.mHasHash = in.readInt();
			cfg.mPinKey.mHash = in.createByteArray();
			return cfg;
		}

		@Override
		public PinVerifyCfg[] newArray(int size) {
			return new PinVerifyCfg[size];
		}
	};
}
