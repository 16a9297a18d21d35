/*
 * Holds a boolean result, such as checkKey's existence flag or macVerify's match.
 */
package com.landicorp.pinpad;

/**
 * boolean型输出参数的包装类，由设备填写。
 */
public class BooleanWraper {
	public boolean mBooleanValue;
}
