/*
 * Locates one key by partition, key system and key id; every key operation takes one.
 */
package com.landicorp.pinpad;

/**
 * 密钥句柄：密钥分区内，由密钥系统id与密钥id引用一个密钥。
 */
public class KeyHandle {
	public KapId mKapId = new KapId();
	public int mKeySystem;
	public int mKeyId;

	public KeyHandle() {
	}

	/**
	 * mKapId stays (0, 0); the caller sets it afterwards.
	 */
	public KeyHandle(int keySystem, int keyId) {
		mKeySystem = keySystem;
		mKeyId = keyId;
	}
}
