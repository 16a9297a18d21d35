package com.landicorp.pinpad.pinentry.common;

import com.landicorp.pinpad.pinentry.common.PinVerifyResult;

/**
 * PIN校验过程通知接口，由客户端实现。
 */
interface IPinVerifyClient {
	/** PIN输入并校验流程结束时调用，给出流程的结果。 */
	void onPinVerifyFinished(in PinVerifyResult result);
}
