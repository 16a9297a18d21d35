/*
 * Bundles what one PIN entry run needs, a PINPAD name, the entry configuration and a screen
 * orientation, and moves it between processes as a Parcelable. isReasonable() is the check the
 * manager applies before forwarding a request, while dump() and convertUiOrientationToStr() serve
 * debug logging. The parcel layout is string, nested parcelable, then int, and the creator reads
 * in that same order. mCallerUid is not part of the parcel, so on the receiving side it is 0.
 */
package com.landicorp.pinpad.pinentry.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.landicorp.pinpad.PinEntryCfg;
import com.landicorp.security.common.Utils;

/**
 * 启动一次PIN输入过程所需信息的载体类。SeniorPinEntryCfg包含 PIN输入所用的 PINPAD名称 、
 * PIN输入配置信息PinEntryCfg 和 PIN输入过程的界面布局信息 等三部分内容。
 * @see PinEntryCfg
 */
public class SeniorPinEntryCfg implements Parcelable {

	/** String型，被要求使用的PINPAD名称 */
	public String mPinpadName;
	/** PinEntryCfg型，PIN输入配置信息 */
	public PinEntryCfg mDetail;
	/**
	 * int型，PIN输入界面的方向，只能取值为LANDSCAPE或PORTRAIT 中的一种。
	 */
	public int mUiOrientation;
	/**
	 * int型，<p>
	 * 发起客户端的调用者UID ，该域值不随Parcel传递。
	 * </p>
	 */
	public int mCallerUid;
	/** 取值常量：表示使用横屏界面。 */
	public static final int LANDSCAPE = 1;
	/** 取值常量：表示使用竖屏界面。 */
	public static final int PORTRAIT = 0;

	// ======================================================================
	public String convertUiOrientationToStr(int uiOrientation) {
		// Unknown values fall through the empty default to the trailing return; for example 7
		// gives "unknown : 7".
		switch (uiOrientation) {
		case PORTRAIT:
			return "portrait";
		case LANDSCAPE:
			return "landscape";
		default:
			;
		}
		return "unknown : " + uiOrientation;
	}

	/**
	 * 以给定的 {@code tag} 和缩进值 {@code indentNum} 输出 SeniorPinEntryCfg 对象中
	 * 的成员数据，用于除错。
	 * 
	 * @param tag
	 * @param indentNum
	 */
	public void dump(String tag, int indentNum) {
		String indents = Utils.getIndentStr(indentNum);
		Log.d(tag, indents + "mPinpadName : " + mPinpadName);
		Log.d(tag, indents + "mDetail : ");
		if (null == mDetail)
			Log.d(tag, indents + "\t" + "null");
		else
			mDetail.dump(tag, indentNum + 1);
		Log.d(tag, indents + "mUiOrientation : "
				+ convertUiOrientationToStr(mUiOrientation));
	}

	/**
	 * 判断当前对象中的各项值是否可处理。
	 * 
	 * @return true--可处理，false--否则。
	 */
	public boolean isReasonable() {
		// The null checks come first so that mDetail.isReasonable() is never called on null.
		if (null == this.mPinpadName || null == this.mDetail)
			return false;
		if (!this.mDetail.isReasonable())
			return false;
		// Only 0 (PORTRAIT) and 1 (LANDSCAPE) pass; for example, 2 is rejected.
		if (!(PORTRAIT == this.mUiOrientation || LANDSCAPE == this.mUiOrientation))
			return false;
		return true;
	}

	// ======================================================================
	public SeniorPinEntryCfg(String pinpadName, PinEntryCfg detail,
			int uiOrientation) {
		mPinpadName = pinpadName;
		mDetail = detail;
		mUiOrientation = uiOrientation;
	} // end of constructor

	// ======================================================================
	// parcel needed object
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPinpadName);
		// Nested write that sits between the name and the orientation; createFromParcel() must
		// read it back in that same position.
		dest.writeParcelable(mDetail, flags);
		dest.writeInt(mUiOrientation);
	}

	public static final Parcelable.Creator<SeniorPinEntryCfg> CREATOR = new Parcelable.Creator<SeniorPinEntryCfg>() {

		@Override
		public SeniorPinEntryCfg createFromParcel(Parcel in) {
			String pinpadName = in.readString();
			// Uses the creator's class loader to resolve the nested PinEntryCfg class.
			PinEntryCfg detail = in.readParcelable(getClass().getClassLoader());
			int uiOrientation = in.readInt();

			return new SeniorPinEntryCfg(pinpadName, detail, uiOrientation);
		}

		@Override
		public SeniorPinEntryCfg[] newArray(int size) {
			return new SeniorPinEntryCfg[size];
		}
	};

} // end of public class 'SeniorPinEntryCfg'
