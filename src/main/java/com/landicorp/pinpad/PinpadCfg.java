package com.landicorp.pinpad;

/**
 * pinpad设备的工作参数。
 */
public class PinpadCfg {
	// 按确认键时是否清屏
	public boolean mDoesEnterKeyClearDisplay;
	// 是否开启按键音
	public boolean mEnableKeyTone;

	// 默认配置，resetPinpad在参数为null时使用
	public static final PinpadCfg DEFAULT_PINPAD_CFG = new PinpadCfg();
}
