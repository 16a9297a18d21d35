/*
 * Touch-screen keypad geometry: the keypad rectangle, plus a rectangle and key code for each
 * button.
 */
package com.landicorp.pinpad;

/**
 * 触屏输密时软键盘的布局：键盘区域及其中每个按键的位置与键值。
 */
public class SoftPinpadLayout {
	/**
	 * 一个按键的区域与键值
	 */
	public static class PinButtonLayout {
		public int mX;
		public int mY;
		public int mWidth;
		public int mHeight;
		public byte mKeyCode;
	}

	public int mX;
	public int mY;
	public int mWidth;
	public int mHeight;
	public PinButtonLayout[] mPinButtonLayoutList;

	/**
	 * Creates buttonsNum button entries, all ready to be filled.
	 */
	public SoftPinpadLayout(int x, int y, int width, int height, int buttonsNum) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		// buttonsNum 0 gives an empty list, and a negative count makes this allocation throw
		// NegativeArraySizeException.
		mPinButtonLayoutList = new PinButtonLayout[buttonsNum];
		for (int i = 0; i < buttonsNum; ++i) {
			mPinButtonLayoutList[i] = new PinButtonLayout();
		}
	}
}
