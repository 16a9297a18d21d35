package com.landicorp.pinpad.pinentry.common;

import com.landicorp.pinpad.pinentry.common.PinEntryResult;

/**
 * PIN输入过程通知接口，由客户端实现。
 */
interface IPinEntryClient {
	/** PIN输入流程结束时调用，给出流程的结果。 */
	void onPinEntryFinished(in PinEntryResult result);
}
