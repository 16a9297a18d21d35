/*
 * Holds an int result set by the device, such as output lengths or counts.
 */
package com.landicorp.pinpad;

/**
 * int型输出参数的包装类，由设备填写。
 */
public class IntWraper {
	public int mIntValue;
}
