/*
 * Called by the device for every entry event, including the final one.
 */
package com.landicorp.pinpad;

/**
 * 输密事件监听接口，设备在每个输密事件时调用。
 */
public interface PinEntryEventListener {
	int onPinEntryEvent(PinEntryEvent event);
}
