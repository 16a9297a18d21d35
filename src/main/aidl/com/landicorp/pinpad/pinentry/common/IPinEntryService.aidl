package com.landicorp.pinpad.pinentry.common;

import com.landicorp.pinpad.pinentry.common.SeniorPinEntryCfg;
import com.landicorp.pinpad.pinentry.common.SeniorPinVerifyCfg;
import com.landicorp.pinpad.pinentry.common.IPinEntryClient;
import com.landicorp.pinpad.pinentry.common.IPinVerifyClient;

/**
 * PinEntry服务的接口：发起PIN输入流程，流程结束时经客户端的通知接口告知结果。
 */
interface IPinEntryService {
	int startPinEntry(in SeniorPinEntryCfg cfg, IPinEntryClient client);

	int startPinEntryAndVerifyWithIic(in SeniorPinVerifyCfg cfg, IPinVerifyClient client);
}
