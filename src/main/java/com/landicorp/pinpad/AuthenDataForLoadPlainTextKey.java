/*
 * Two passwords, used by loadPlainTextKeyWithAuthen and held in KapAuthenData.
 */
package com.landicorp.pinpad;

/**
 * 载入明文密钥时的认证数据：两个口令。
 */
public class AuthenDataForLoadPlainTextKey {
	public String mPassWord1;
	public String mPassWord2;
}
