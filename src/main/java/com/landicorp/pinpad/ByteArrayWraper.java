/*
 * Holds a byte array that the device sets, since it starts null.
 */
package com.landicorp.pinpad;

/**
 * byte数组输出参数的包装类，由设备填写。
 */
public class ByteArrayWraper {
	public byte[] mByteArrayValue;
}
