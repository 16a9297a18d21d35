/*
 * Per-key-system settings; mdummy is the only field, and it survives createKap to getKapInfo.
 */
package com.landicorp.pinpad;

/**
 * 密钥系统的配置。
 */
public class KeySystemCfg {
	public int mdummy;
}
