package com.landicorp.pinpad;

/**
 * AUK认证数据，原样交给设备。
 */
public class AUKAuthData {
}
