package com.landicorp.pinpad;

/**
 * AUK认证的输入数据，原样交给设备。
 */
public class AUKAuthDataIn {
}
