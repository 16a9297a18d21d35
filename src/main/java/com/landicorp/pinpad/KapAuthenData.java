/*
 * Partition authentication data; its password pair is allocated up front, so callers fill it
 * directly.
 */
package com.landicorp.pinpad;

/**
 * 密钥分区的认证数据。
 */
public class KapAuthenData {
	public AuthenDataForLoadPlainTextKey mAuthenDataForLoadPlainTextKey = new AuthenDataForLoadPlainTextKey();
}
