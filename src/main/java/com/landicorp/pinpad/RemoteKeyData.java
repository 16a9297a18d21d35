package com.landicorp.pinpad;

/**
 * 远程密钥数据，原样交给设备。
 */
public class RemoteKeyData {
}
