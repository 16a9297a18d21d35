/*
 * Receives the outcome of an offline PIN check by the card.
 */
package com.landicorp.pinpad;

/**
 * IC卡脱机密码验证的结果监听接口。
 */
public interface OfflinePinVerifyListener {
	int onOfflinePinVerified(OfflinePinVerifyResult result);
}
