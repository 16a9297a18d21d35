/*
 * Wraps a native pinpad library and exposes its device, key, key-area, MAC, DES, track-encryption
 * and PIN-entry operations. When the class is first loaded it loads the library and runs an
 * external package-info command to record a version string. Callers list devices with the static
 * getAllPinpadsInfo, then get an instance from openDevice; that instance stays valid while mName
 * is non-null. Most instance methods check their Java arguments and return ERR_INVALID_ARGUMENT
 * without reaching the device, or else forward to a matching _native method and return its int
 * status. Results come back through caller-supplied arrays and wrapper objects, and the PIN-entry
 * start methods store their listeners in fields before the native start.
 */
package com.landicorp.pinpad;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PinpadDevice {
	/**
	 * Selects where D and E send their text.
	 */
	private enum LogWay {
		LOGCAT,
		STDIO
	};
	
	private static final String TAG = "PinpadDevice";
	
	/**
	 * Not final, but only LOGCAT is assigned here, so output goes to logcat; with STDIO a debug
	 * line would read "D/PinpadDevice: msg" on standard error.
	 */
	private static LogWay LOG_OUTPUT = LogWay.LOGCAT;
	private final static boolean DEBUG = true;
	
	/**
	 * Writes only when LOG_OUTPUT matches one of the two enum values; any other value drops the
	 * message.
	 */
	private static void D(String msg) {
		if (LOG_OUTPUT == LogWay.LOGCAT)
			Log.d(TAG, msg);
		else if (LOG_OUTPUT == LogWay.STDIO)
			System.err.println("D/" + TAG + ": " + msg);
	}
	
	/**
	 * Same routing as D, but at error level and with an "E/" prefix for STDIO.
	 */
	private static void E(String msg) {
		if (LOG_OUTPUT == LogWay.LOGCAT)
			Log.e(TAG, msg);
		else if (LOG_OUTPUT == LogWay.STDIO)
			System.err.println("E/" + TAG + ": " + msg);
	}


	/**
	 * The constructor treats a zero result from openDevice_native as success, which matches this
	 * value.
	 */
	public static final int SUCCESS = 0;
	/**
	 * Returned only by the catch blocks of the AUK and remote-key methods. It lies below
	 * PINPAD_ERR_BASE, so it cannot collide with an ERR_ code: those run from 32
	 * (ERR_NO_SUCH_PINPAD) to 92 (ERR_SERVER_DIED = 32 + 60), with gaps in between.
	 */
	public static final int ERROR = 1;

	// 错误码基数
	private static final int PINPAD_ERR_BASE = 32;
	
	// 设备不存在
	public static final int ERR_NO_SUCH_PINPAD = PINPAD_ERR_BASE + 0;

	// 非法参数
	public static final int ERR_INVALID_ARGUMENT = PINPAD_ERR_BASE + 1;

	// 缓冲区或存储空间溢出
	public static final int ERR_NO_ENOUGH_SPACE = PINPAD_ERR_BASE + 2;

	// 超时
	public static final int ERR_TIME_OUT = PINPAD_ERR_BASE + 3;

	// 通信错误
	public static final int ERR_COMM_ERR = PINPAD_ERR_BASE + 4;

	// 不支持或未实现的功能
	public static final int ERR_UNSUPPORTED_FUNC = PINPAD_ERR_BASE + 5;

	// 设备忙
	public static final int ERR_BUSY = PINPAD_ERR_BASE + 6;

	// 非法或不存在的密钥句柄
	public static final int ERR_NO_SUCH_KEY = PINPAD_ERR_BASE + 7;

	// 校验失败
	public static final int ERR_FAIL_TO_AUTH = PINPAD_ERR_BASE + 9;

	// 无密码输入
	public static final int ERR_NO_PIN_ENTERED = PINPAD_ERR_BASE + 11;

	// DUKPT计数器达到上限
	public static final int ERR_DUKPT_COUNTER_OVERFLOW = PINPAD_ERR_BASE + 12;

	// 模块状态错误
	public static final int ERR_BAD_STATUS = PINPAD_ERR_BASE + 14;

	// 密钥的使用方式非法
	public static final int ERR_BAD_KEY_USAGE = PINPAD_ERR_BASE + 15;

	// 密钥的工作模式非法
	public static final int ERR_BAD_MODE_OF_KEY_USE = PINPAD_ERR_BASE + 16;

	// 非法或不存在的密钥分区
	public static final int ERR_NO_SUCH_KAP = PINPAD_ERR_BASE + 18;

	// 密钥分区已存在
	public static final int ERR_KAP_ALREADY_EXIST = PINPAD_ERR_BASE + 19;

	// 参数冲突
	public static final int ERR_ARGUMENT_CONFLICT = PINPAD_ERR_BASE + 20;

	// 密钥分区内的密钥句柄，引用了密钥分区外的密钥
	public static final int ERR_REFER_TO_KEY_OUTSIDE_KAP = PINPAD_ERR_BASE + 22;

	// 权限不足
	public static final int ERR_PERMISSION_DENY = PINPAD_ERR_BASE + 30;

	// 访问密钥分区被拒绝
	public static final int ERR_ACCESSING_KAP_DENY = PINPAD_ERR_BASE + 31;

	// 密钥分区工作模式非法
	public static final int ERR_WRONG_KAP_MODE = PINPAD_ERR_BASE + 32;

	// 密码输入太频繁
	public static final int ERR_PIN_ENTRY_TOO_FREQUENTLY = PINPAD_ERR_BASE + 40;

	// DUKPT未初始化
	public static final int ERR_DUKPT_NOT_INITED = PINPAD_ERR_BASE + 41;

	// 加密密钥格式过于简单
	public static final int ERR_ENC_KEY_FMT_TOO_SIMPLE = PINPAD_ERR_BASE + 43;

	// 装载密钥时，检测到合法的重复值
	public static final int ERR_SAME_KEY_VALUE_DETECTED = PINPAD_ERR_BASE + 44;

	// 密钥包错误
	public static final int ERR_KEYBUNDLE_ERR = PINPAD_ERR_BASE + 45;

	// 两次加密磁道数据之间的时间间隔太短
	public static final int ERR_ENCRYPT_MAG_TRACK_TOO_FREQUENTLY = PINPAD_ERR_BASE + 46;

	// 服务端异常终止
	public static final int ERR_SERVER_DIED = PINPAD_ERR_BASE + 60;
	
	/**
	 * Each KEY_ constant has the same value as a PINPAD_KEY_ constant below, so a code from either
	 * set gives the same string in convertKeyCodeToStr.
	 */
	public static final int KEY_0 = 48;
	public static final int KEY_1 = 49;
	public static final int KEY_2 = 50;
	public static final int KEY_3 = 51;
	public static final int KEY_4 = 52;
	public static final int KEY_5 = 53;
	public static final int KEY_6 = 54;
	public static final int KEY_7 = 55;
	public static final int KEY_8 = 56;
	public static final int KEY_9 = 57;
	public static final int KEY_ENTER = 13;
	public static final int KEY_CANCEL = 27;
	public static final int KEY_CLEAR = 101;
	public static final int KEY_MUL = 42;

	/**
	 * Maps a key code to a label by switching on its value. For example, 50 gives "key 2", 0xFFFF
	 * gives "no key", and any other value, such as 100, falls to "unknown". Case labels must be
	 * distinct constants, so a new key constant that reuses an existing value cannot be added as a
	 * case without a compile error.
	 */
	public static String convertKeyCodeToStr(int keyCode) {
		switch (keyCode) {
			case PinpadDevice.KEY_0: {
				return "key 0";
			}

			case PinpadDevice.KEY_1: {
				return "key 1";
			}

			case PinpadDevice.KEY_2: {
				return "key 2";
			}

			case PinpadDevice.KEY_3: {
				return "key 3";
			}

			case PinpadDevice.KEY_4: {
				return "key 4";
			}

			case PinpadDevice.KEY_5: {
				return "key 5";
			}

			case PinpadDevice.KEY_6: {
				return "key 6";
			}

			case PinpadDevice.KEY_7: {
				return "key 7";
			}

			case PinpadDevice.KEY_8: {
				return "key 8";
			}

			case PinpadDevice.KEY_9: {
				return "key 9";
			}

			case PinpadDevice.KEY_ENTER: {
				return "key enter";
			}

			case PinpadDevice.KEY_CANCEL: {
				return "key cancel";
			}

			case PinpadDevice.KEY_CLEAR: {
				return "key clear";
			}

			// KEY_MUL shares its value 42 with PINPAD_KEY_DIGIT, and that value maps to the label
			// "key digit".
			case PinpadDevice.KEY_MUL: {
				return "key digit";
			}

			// Can be used as a case label before its declaration because it is a static final
			// compile-time constant.
			case PinpadDevice.PINPAD_NO_KEY: {
				return "no key";
			}

			default: {
				return "unknown";
			}
		}
	}

	// 按键
	public static final int PINPAD_KEY_0 = 48;
	/**
	 * These repeat the KEY_ values one for one; ENTER, CANCEL, CLEAR and DIGIT use the same
	 * numbers as their KEY_ counterparts.
	 */
	public static final int PINPAD_KEY_1 = 49;
	public static final int PINPAD_KEY_2 = 50;
	public static final int PINPAD_KEY_3 = 51;
	public static final int PINPAD_KEY_4 = 52;
	public static final int PINPAD_KEY_5 = 53;
	public static final int PINPAD_KEY_6 = 54;
	public static final int PINPAD_KEY_7 = 55;
	public static final int PINPAD_KEY_8 = 56;
	public static final int PINPAD_KEY_9 = 57;
	public static final int PINPAD_KEY_ENTER = 13;
	public static final int PINPAD_KEY_CANCEL = 27;
	public static final int PINPAD_KEY_CLEAR = 101;
	public static final int PINPAD_KEY_DIGIT = 42;
	/**
	 * 0xFFFF is 65535, far above every other key value, so it stays distinct from them in the
	 * switch.
	 */
	public static final int PINPAD_NO_KEY = 0xFFFF;

	// 最多可以有多少个pinpad设备。
	public static final int MAX_PINPAD_DEVS_NUM = 3;

	// 生成随机而能接受的长度，最多不超过多少。
	public static final int MAX_LEN_OF_GENERATE_RANDOM_NUM = 1024;

	// 生成密钥时，输入数据可接受的最大长度。
	public static final int GENERATE_KEY_INPUT_DATA_MAX_LEN = 512;

	// 生成密钥时，输出的数据可能的最大长度。
	public static final int GENERATE_KEY_OUTPUT_DATA_MAX_LEN = 512;

	// 密钥生成规则，工作密钥算法。
	public static final char KGM_LAKALA_WK = 1;

	// DUKPT的KSN长度。
	public static final int DUKPT_KSN_LEN = 10;

	// KCV 数据的长度。
	public static final int KCV_LEN = 4;

	// MAC ICV 数据长度。
	public static final int MAC_ICV_LEN = 8;

	// MAC时，指定使用普通密钥。
	public static final char MAC_USING_NORMAL_KEY = 0;

	// MAC时，指定使用DUKPT密钥。
	public static final char MAC_USING_DUKPT = 1;

	// MAC时，每次可以MAC多少的数据。
	public static final int MAX_MAC_INPUT_EACH_LOAD = 1024;

	// MAC算法的输出数据长度，最大。
	public static final int MAC_OUTPUT_LEN = 8;

	// DES ICV 数据长度。
	public static final int DES_ICV_LEN = 8;

	// DES算法时，可能的最大的输入数据长度。
	public static final int MAX_DES_INPUT_LEN = 1024;

	// 加密磁道数据时，可能的最大的输入数据长度。
	public static final int MAG_TRACK_DATA_MAX_LEN = 1024;

	// 加密磁道数据时，指定使用默认的模式。
	public static final char MTEM_DEFAULT = 0;

	// 密钥分区的名字，最大的长度。
	public static final int KAP_LABEL_MAX_LEN = 15;

	/**
	 * Holds "" until the static block finds a version line; it keeps that value if no such line
	 * exists or the command fails.
	 */
	private static String PINPAD_JNI_VERSION = "";

	static {
		// Runs first so the native methods are bound. If loading fails, an Error leaves the
		// initializer, the class cannot be used, and the version lookup below never runs.
		System.loadLibrary("pinpad_jni");

		String versionPrefix = "Version: ";

		String pkgname = "pinpad";

		// Runtime.exec splits this single string on whitespace, so "info" and the package name
		// reach the command as separate arguments.
		String cmd = "/usr/bin/PackageManager info " + pkgname;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			// Only the command's standard output is read, and it is decoded as GB2312.
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "GB2312"));
			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				} else {
					// Takes the first matching line and strips the prefix; for example, "Version:
					// 2.1.0" gives "2.1.0". Later lines are not read after the break.
					if (line.startsWith(versionPrefix)) {
						String version = line.substring(versionPrefix.length());
						PINPAD_JNI_VERSION = version;

						D("PinpadDevice get pinpad jni version :" + version);

						break;
					}
				}
			}
		} catch (IOException e) {
			// An IOException from exec or readLine is only printed, so class loading still
			// succeeds with the version left as it was.
			e.printStackTrace();
		} finally {
			// Releases the command's pipes and ends it, also after an early break or a read error.
			if (null != process) {
				process.destroy();
			}
		}

	}

	private int mPinpadContext;
	/**
	 * Non-null only between a successful native open and closeDevice; isValid and getName read it.
	 */
	private String mName;
	/**
	 * Both listener fields are replaced by each PIN-entry start call that sets them and are never
	 * cleared in this class.
	 */
	private PinEntryEventListener mPinEntryEventListener;
	private OfflinePinVerifyListener mOfflinePinVerifyListener;

	/**
	 * @brief 获取pinpad设备的相关信息
	 * @param[out] devsNum 存放PINPAD 设备的个数,如果为空则返回错误码
	 * @param[in, MAX_PINPAD_DEVS_NUM] pinpadInfoList 长度不小于MAX_PINPAD_DEVS_NUM，为空的元素会被自动创建。
	 *             pinpadInfoList存放从当前系统中选择的PINPAD 设备信息
	 * @note pinpadInfoList中的项，一般不全部填充满；而个数由devsNum指定。
	 */
	public static int getAllPinpadsInfo(IntWraper devsNum, PinpadInfo[] pinpadInfoList) {
		// Both arguments are rejected before any native work, returning ERR_INVALID_ARGUMENT (33).
		if (null == pinpadInfoList || null == devsNum) {
			return ERR_INVALID_ARGUMENT;			
		}
		
		// The array must hold at least MAX_PINPAD_DEVS_NUM (3) entries; a 2-element array is
		// rejected.
		if (pinpadInfoList.length < MAX_PINPAD_DEVS_NUM) {
			return ERR_INVALID_ARGUMENT;
		}

		// Fills every null slot, including any beyond the first three, so the native code gets
		// existing objects to write into. For example, [null, info, null] becomes three objects
		// with only slots 0 and 2 newly created.
		for (int i = 0; i < pinpadInfoList.length; ++i) {
			if (null == pinpadInfoList[i]) {
				pinpadInfoList[i] = new PinpadInfo();
			}
		}
		
		// devsNum receives how many leading entries were filled; the remaining entries are left as
		// they are.
		return getAllPinpadsInfo_native(devsNum, pinpadInfoList);
	}

	/**
	 * @brief 根据pinpad名称获取PINPAD设备对象
	 * @param[in] devName pinpad设备名称
	 * 
	 *            返回值：PINPAD 设备对象，失败时返回null
	 */
	public static PinpadDevice openDevice(String devName) {
		// Returns null instead of throwing when the native open fails, so callers must check for
		// null.
		PinpadDevice dev = new PinpadDevice(devName);
		
		if (dev.isValid()) {
			// OK!
			return dev;
		}
		else {
			// fail.
			Log.e(TAG, "openDevice() : failed to create PinpadDevice instance.");
		}				

		return null;
	}
	
	private PinpadDevice(String devName) {
		// Any non-zero native result counts as failure; the early return leaves mName null, so
		// isValid reports false.
		if (0 != openDevice_native(devName)) {
			E("PinpadDevice() : failed to init pinpad device with name '" + devName + "'.");
			return;
		}
		
		mName = devName;
	}

	public void closeDevice() {
		// Clearing mName makes isValid false afterwards. The other instance methods do not consult
		// isValid, so calls after close still go to the native layer.
		closeDevice_native();
		mName = null;
	}

	public boolean isValid() {
		return null != mName;
	}
	
	public String getName() {
		return mName;
	}

	/**
	 * @brief 设置pinpad设备的工作参数
	 * @param[in] pinpadCfg 用于指定工作参数
	 */
	public int setPinpadCfg(PinpadCfg pinpadCfg) {
		// A null config is rejected here, whereas resetPinpad replaces null with a default.
		if (null == pinpadCfg) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return setPinpadCfg_native(pinpadCfg);
	}

	/**
	 * @brief 初始化安全模块
	 * @param[in] pinpadcfg 用于指定其它工作参数，为null时使用默认配置
	 */
	public int resetPinpad(PinpadCfg pinpadcfg) {
		// Null falls back to PinpadCfg.DEFAULT_PINPAD_CFG, so the native reset always receives a
		// config.
		if (null == pinpadcfg) {
			pinpadcfg = PinpadCfg.DEFAULT_PINPAD_CFG;
		}
		
		return resetPinpad_native(pinpadcfg);
	}

	/**
	 * @brief 格式化设备模块，即恢复出厂设置
	 */
	public int formatPinpad() {
		// Takes no arguments and returns the native status without any Java-side check.
		return formatPinpad_native();
	}

	public int getPinpadInfo(PinpadInfo pinpadInfo) {
		// The caller supplies the object that the native call fills in.
		if (null == pinpadInfo) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return getPinpadInfo_native(pinpadInfo);
	}

	/**
	 * @brief 写入pinpad设备序列号
	 * @note 序列号必须为32字节。
	 */
	public int setPinpadSerialNum(byte[] serialNum) {
		// Requires exactly 32 bytes; 31 or 33 bytes returns ERR_INVALID_ARGUMENT.
		if (null == serialNum || serialNum.length != 32) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return setPinpadSerialNum_native(serialNum);
	}

	public int dispPinpad(int line, String dispBuf) {
		if (null == dispBuf) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// line is passed through unchecked; only the text is checked for null.
		return dispPinpad_native(line, dispBuf);
	}

	/**
	 * @brief 移动文字光标
	 * param[in] offset 坐标
	 */
	public int locatePinpadLcd(int offset) {
		// Passes the offset straight through; its range is not checked here.
		return locatePinpadLcd_native(offset);
	}

	/**
	 * @brief 蜂鸣
	 * param[in] beepTimeInMs 蜂鸣时间，单位为毫秒
	 */
	public int pinpadBeep(int beepTimeInMs) {
		// The duration is not range-checked here; zero or negative values go to the native layer
		// unchanged.
		return pinpadBeep_native(beepTimeInMs);
	}

	/**
	 * @brief 生成随机数
	 * param[in] len 随机数长度, <= 1024
	 * param[out] randomBuf 存放随机数
	 */
	public int getRandom(int len, byte[] randomBuf) {
		// len must fit both the 1024 cap and the buffer; for example, len 16 with an 8-byte buffer
		// is rejected, as is len 1025. A negative len passes these checks and reaches the native
		// call.
		if (null == randomBuf || len > MAX_LEN_OF_GENERATE_RANDOM_NUM || len > randomBuf.length) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return getRandom_native(len, randomBuf);
	}

	/**
	 * @brief 装载加密保护的工作密钥
	 * param[in] srcKeyHandle 用于加密工作密钥的密钥句柄
	 * param[in] dstKeyHandle 用于存放工作密钥的密钥句柄
	 * param[in] encKeyFmt 加密保护格式
	 * param[in] keyCfg 对工作密钥的工作参数进行配置
	 * param[in] encKey 被加密保护的工作密钥
	 */
	public int loadEncKey(KeyHandle srcKeyHandle, KeyHandle dstKeyHandle, int encKeyFmt, KeyCfg keyCfg, byte[] encKey) {
		// encKeyFmt and the length of encKey are not checked here; only null references are
		// rejected.
		if (null == srcKeyHandle || null == dstKeyHandle || null == keyCfg || null == encKey) {
			return ERR_INVALID_ARGUMENT;
		}
			
		return loadEncKey_native(srcKeyHandle, dstKeyHandle, encKeyFmt, keyCfg, encKey);
	}

	/**
	 * @brief 生成密钥
	 * param[in] mode 指定密钥生成规则，如 KGM_LAKALA_WK（用于工作密钥操作）
	 * param[in] superiorKeyHandle 引用上级密钥以保护生成密钥，为空时表示不使用上级密钥保护
	 * param[in] inData 输入数据，长度不超过GENERATE_KEY_INPUT_DATA_MAX_LEN
	 * param[in] keyCfg 密钥工作参数配置
	 * param[in] expectedHandle 生成的密钥（成功后可用于引用该密钥）
	 * param[out] outLen 返回输出密钥的实际长度
	 * param[out] outData 获取工作密钥数据
	 */
	public int generateKey(char mode, KeyHandle superiorKeyHandle, byte[] inData, KeyCfg keyCfg,
			KeyHandle expectedHandle, IntWraper outLen, byte[] outData) {
		// keyCfg and expectedHandle are required. superiorKeyHandle, outLen and outData are not
		// checked and can reach the native call as null.
		if (null == keyCfg || null == expectedHandle) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// inData may be null; when present it may hold at most 512 bytes, so 513 bytes is
		// rejected.
		if (null != inData && inData.length > GENERATE_KEY_INPUT_DATA_MAX_LEN) {
			return ERR_INVALID_ARGUMENT;
		}

		return generateKey_native(mode, superiorKeyHandle, inData, keyCfg, expectedHandle, outLen, outData);
	}

	/**
	 * @brief 校验密钥是否存在
	 * param[in] keyHandle 密钥句柄
	 * param[out] isExistent 输出密钥是否存在
	 * param[out] keyInfo 输出配置信息
	 * @note 可以通过KeyInfo对象获取密钥的属性信息
	 */
	public int checkKey(KeyHandle keyHandle, BooleanWraper isExistent, KeyInfo keyInfo) {
		// keyInfo is optional here and is passed on even when null.
		if (null == keyHandle || null == isExistent) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return checkKey_native(keyHandle, isExistent, keyInfo);
	}

	/**
	 * @brief 加载dukpt初始密钥
	 * param[in] kapId 密钥分区标识
	 * param[in] srcKeyId 源密钥id
	 * param[in] ksnData 初始密钥序列号，长度为DUKPT_KSN_LEN
	 */
	public int loadDukptInitialKeyFromKap(KapId kapId, int srcKeyId, byte[] ksnData) {
		// The KSN must be exactly DUKPT_KSN_LEN (10) bytes; srcKeyId is not checked.
		if (null == kapId || null == ksnData || ksnData.length != DUKPT_KSN_LEN) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return loadDukptInitialKeyFromKap_native(kapId, srcKeyId, ksnData);
	}

	/**
	 * @brief 删除密钥
	 * param[in] keyHandle 密钥句柄
	 */
	public int deleteKey(KeyHandle keyHandle) {
		if (null == keyHandle) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return deleteKey_native(keyHandle);
	}

	/**
	 * @brief 获取KCV值
	 * param[in] keyHandle 密钥句柄
	 * param[out] kcvVal [KCV_LEN] 存放检验码
	 */
	public int getKcv(KeyHandle keyHandle, byte[] kcvVal) {
		// The buffer needs at least KCV_LEN (4) bytes; a longer buffer is accepted.
		if (null == keyHandle || null == kcvVal || kcvVal.length < KCV_LEN) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return getKcv_native(keyHandle, kcvVal);
	}

	/**
	 * MAC运算
	 */

	/**
	 * @brief 开始MAC运算
	 * param[in] macMode MAC算法工作模式
	 * param[in] icvData 存放ICV初始向量，为null时使用全0
	 * param[in] macKeyType 用于指定MAC工作密钥类型为普通密钥或DUKPT密钥
	 * param[in] keyHandle 用于存放普通密钥的密钥句柄或DUKPT的当前密钥句柄
	 */
	public int macInit(MacMode macMode, byte[] icvData, char macKeyType, KeyHandle keyHandle) {
		// These MAC methods form a sequence: macInit sets the ICV, key type and key handle,
		// macLoadData submits the data in pieces, and macGenerate or macVerify produce or check
		// the result.
		if (null == macMode || null == keyHandle) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// With no ICV supplied, an 8-byte all-zero array is built so the native call always gets
		// MAC_ICV_LEN bytes.
		if (null == icvData) {
			icvData = new byte[MAC_ICV_LEN];
			for (int i = 0; i < icvData.length; ++i)
				icvData[i] = 0;
		}
		else if (MAC_ICV_LEN != icvData.length) {
			E("bad icvData.length = " + icvData.length);
			return ERR_INVALID_ARGUMENT;
		}

		// macKeyType is not compared against MAC_USING_NORMAL_KEY or MAC_USING_DUKPT here.
		return macInit_native(macMode, icvData, macKeyType, keyHandle);
	}

	/**
	 * @brief 提交待MAC的数据
	 * param[in] data MAC数据
	 * 1024字节以内
	 */
	public int macLoadData(byte[] data) {
		// Each call takes at most 1024 bytes and an empty array is accepted, so a 3000-byte
		// message needs three calls (1024, 1024, 952).
		if (null == data || data.length > MAX_MAC_INPUT_EACH_LOAD) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return macLoadData_native(data);
	}

	/**
	 * @brief 获取MAC运算结果
	 * param[out] macData 存放输出MAC
	 */
	public int macGenerate(byte[] macData) {
		// The output buffer needs at least MAC_OUTPUT_LEN (8) bytes; a longer one is accepted.
		if (null == macData || macData.length < MAC_OUTPUT_LEN) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return macGenerate_native(macData);
	}

	/**
	 * @brief 验证MAC
	 * param[in] toBeVerified 待验证的MAC
	 * param[out] isMatch 比较结果
	 */
	public int macVerify(byte[] toBeVerified, BooleanWraper isMatch) {
		// Unlike macGenerate, this requires exactly 8 bytes for the MAC being checked.
		if (null == toBeVerified || null == isMatch || toBeVerified.length != MAC_OUTPUT_LEN) {
			return ERR_INVALID_ARGUMENT;
		}
			
		return macVerify_native(toBeVerified, isMatch);
	}

	/**
	 * @brief DES算法
	 * param[in] keyHandle 密钥句柄
	 * param[in] desMode DES算法模式
	 * param[in] icvData ICV初始向量
	 * param[in] inData 输入数据
	 * param[out] outLen 保存输出数据长度
	 * param[in/out] outData 保存输出结果
	 * 返回值：成功返回SUCCESS，否则返回错误码
	 */
	public int calculateDes(KeyHandle keyHandle, DesMode desMode, byte[] icvData, byte[] inData, IntWraper outLen,
			byte[] outData) {
		// Every reference except icvData is required.
		if (null == keyHandle || null == desMode || null == inData || null == outLen || null == outData) {			
			return ERR_INVALID_ARGUMENT;
		}
		
		// Unlike macInit, a null ICV is passed to the native call as null instead of being
		// replaced by zeros; a non-null ICV must be 8 bytes.
		if (null != icvData && icvData.length != DES_ICV_LEN) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// Input is capped at 1024 bytes.
		if (inData.length > MAX_DES_INPUT_LEN) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// The output must be at least as long as the input; for example, 16 input bytes with a
		// 12-byte output is rejected, while 16 with 16 passes.
		if (outData.length < inData.length) {
			return ERR_INVALID_ARGUMENT;
		}

		return calculateDes_native(keyHandle, desMode, icvData, inData, outLen, outData);
	}

	/**
	 * @brief 加密磁道数据
	 * param[in] keyHandle 加密密钥句柄
	 * param[in] mode 加密模式，默认用MTEM_DEFAULT
	 * param[in] useRouteEnc 是否路由加密
	 * param[in] inData 输入数据（原始的磁道数据）
	 * param[out] outLen 保存输出密文数据长度
	 * param[out] outData 保存输出密文数据
	 * 返回值：成功返回SUCCESS，否则返回错误码
	 */
	public int encryptMagTrackData(KeyHandle keyHandle, char mode, boolean useRouteEnc, byte[] inData,
			IntWraper outLen, byte[] outData) {
		// mode and useRouteEnc are not validated here.
		if (null == keyHandle || null == inData || null == outLen || null == outData) {
			return ERR_INVALID_ARGUMENT;			
		}		
		
		// Input is capped at 1024 bytes, and the size of outData is not compared with the input
		// here.
		if (inData.length > MAG_TRACK_DATA_MAX_LEN) {
			return ERR_INVALID_ARGUMENT;
		}

		return encryptMagTrackData_native(keyHandle, mode, useRouteEnc, inData, outLen, outData);
	}

	/**
	 * @brief 获取已存在的密钥分区列表
	 * param[in] expectedKapsNum 期望获取的密钥分区数目
	 * param[in/out] kapIdsList 存放密钥分区标识，为空的元素会被自动创建
	 * param[out] actualKapsNum 实际获取的密钥分区数目
	 * @note kapIdsList的长度不小于expectedKapsNum
	 */
	public int getExistentKapIds(int expectedKapsNum, KapId[] kapIdsList, IntWraper actualKapsNum) {
		// The list must hold at least expectedKapsNum entries; for example, expecting 4 with a
		// 3-element array is rejected.
		if (null == kapIdsList || null == actualKapsNum || kapIdsList.length < expectedKapsNum) {
			return ERR_INVALID_ARGUMENT;
		}
			
		// Creates a KapId(0, 0) for every null slot across the whole array, so the native call
		// writes into existing objects.
		for (int i = 0; i < kapIdsList.length; ++i) {
			if (null == kapIdsList[i]) {
				kapIdsList[i] = new KapId(0, 0);
			}
		}
		return getExistentKapIds_native(expectedKapsNum, kapIdsList, actualKapsNum);
	}

	/**
	 * @brief 创建密钥分区
	 * param[in] kapId 密钥分区标识
	 * param[in] label 密钥分区名字
	 * param[in] kapCfg 密钥分区配置
	 */
	public int createKap(KapId kapId, String label, KapCfg kapCfg) {
		// label and kapCfg are passed without checks, so either may be null, and KAP_LABEL_MAX_LEN
		// is not enforced here.
		if (null == kapId) {
			return ERR_INVALID_ARGUMENT;			
		}
		else {
			return createKap_native(kapId, label, kapCfg);
		}			
	}

	/**
	 * @brief 删除密钥分区
	 * param[in] kapId 密钥分区标识
	 */
	public int deleteKap(KapId kapId) {
		if (null == kapId) {
			return ERR_INVALID_ARGUMENT;
		}

		return deleteKap_native(kapId);
	}

	public int deleteAllKaps() {
		// Takes no argument and returns the native status directly.
		return deleteAllKaps_native();
	}

	/**
	 * 擦除指定密钥分区内的所有密钥
	 * param[in] kapId 密钥分区id
	 */
	public int eraseAllKeysWithinKap(KapId kapId) {
		// Only the KapId reference is checked here.
		if (null == kapId) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return eraseAllKeysWithinKap_native(kapId);
	}

	/**
	 * @brief 格式化指定密钥分区
	 * param[in] kapId 密钥分区标识
	 * param[in] kapCfg 密钥分区新配置，如果为null使用默认配置
	 */
	public int formatKap(KapId kapId, KapCfg kapCfg) {
		if (null == kapId) {
			return ERR_INVALID_ARGUMENT;
		}

		// Null falls back to KapCfg.DEFAULT_KAP_CFG, whereas setKapCfg rejects a null config.
		if (null == kapCfg) {
			kapCfg = KapCfg.DEFAULT_KAP_CFG;
		}
			
		return formatKap_native(kapId, kapCfg);
	}

	/**
	 * @brief 配置密钥分区
	 * param[in] kapId 密钥分区标识
	 * param[in] kapCfg 密钥分区配置
	 */
	public int setKapCfg(KapId kapId, KapCfg kapCfg) {
		// Both the id and the config are required.
		if (null == kapId || null == kapCfg) {
			return ERR_INVALID_ARGUMENT;
		}
			
		return setKapCfg_native(kapId, kapCfg);
	}

	/**
	 * @brief 设置密钥分区的认证数据
	 * param[in] kapId 密钥分区标识
	 * param[in] toBeAuthenticated 旧的认证数据
	 * param[in] newAuthenData 新的认证数据，不能为null
	 */
	public int setKapAuthenData(KapId kapId, KapAuthenData toBeAuthenticated, KapAuthenData newAuthenData) {
		// toBeAuthenticated may be null and is passed through; only the new data is required.
		if (null == kapId || null == newAuthenData) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return setKapAuthenData_native(kapId, toBeAuthenticated, newAuthenData);
	}

	/**
	 * @brief 切换密钥分区至工作模式
	 * param[in] kapId 密钥分区标识
	 */
	public int switchKapToWorkMode(KapId kapId) {
		// Only the KapId reference is checked here.
		if (null == kapId) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return switchKapToWorkMode_native(kapId);
	}

	/**
	 * @brief 获取密钥分区的当前模式
	 * param[in] kapId 密钥分区标识
	 * param[out] mode 模式
	 */
	public int getKapMode(KapId kapId, IntWraper mode) {
		// mode receives the result, so it must be a non-null wrapper.
		if (null == kapId || null == mode) {
			return ERR_INVALID_ARGUMENT;
		}			
		
		return getKapMode_native(kapId, mode);
	}

	/**
	 * @brief 载入明文密钥（不加密保护）
	 * param[in] desiredHandle 指定待载入的密钥句柄
	 * param[in] keyCfg 配置密钥属性
	 * param[in] clrKeyData 明文密钥
	 */
	public int loadPlainTextKey(KeyHandle desiredHandle, KeyCfg keyCfg, byte[] clrKeyData) {
		// The length of the key bytes is not checked here.
		if (null == desiredHandle || null == keyCfg || null == clrKeyData) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return loadPlainTextKey_native(desiredHandle, keyCfg, clrKeyData);
	}

	/**
	 * @brief 带认证数据的密钥加载
	 * param[in] desiredHandle 指定待载入的密钥句柄
	 * param[in] keyCfg 配置密钥属性
	 * param[in] clrKeyData 依据认证数据明文或密文密钥
	 * param[in] toBeAuthenticated 认证数据
	 */
	public int loadPlainTextKeyWithAuthen(KeyHandle desiredHandle, KeyCfg keyCfg, byte[] clrKeyData,
			AuthenDataForLoadPlainTextKey toBeAuthenticated) {
		// All four arguments are required, including the authentication data.
		if (null == desiredHandle || null == keyCfg || null == clrKeyData || null == toBeAuthenticated) {
			return ERR_INVALID_ARGUMENT;
		}

		return loadPlainTextKeyWithAuthen_native(desiredHandle, keyCfg, clrKeyData, toBeAuthenticated);
	}

	/**
	 * @brief 获取指定密钥分区的相关信息
	 * param[in] kapId 密钥分区标识
	 * param[out] kapInfo 密钥分区信息
	 */
	public int getKapInfo(KapId kapId, KapInfo kapInfo) {
		// kapInfo is filled by the native call, so it must not be null.
		if (null == kapId || null == kapInfo) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return getKapInfo_native(kapId, kapInfo);
	}

	/**
	 * @brief 获取已存在的密钥ID列表
	 * param[in] kapId 密钥分区标识
	 * param[in] keySystem 密钥系统id
	 * param[in] keyUsage 密钥用途
	 * param[in] expectedKeysNum 获取的密钥id数目
	 * param[out] keyIdsList 存放密钥id
	 * param[out] actualKeysNum 存放实际获取的密钥id数目
	 * @note keyIdsList的长度不小于expectedKeysNum，由调用方分配
	 */
	public int getExistentKeyIdsInKeySystem(KapId kapId, int keySystem, byte keyUsage, int expectedKeysNum,
			int[] keyIdsList, IntWraper actualKeysNum) {
		// keyIdsList is allocated by the caller and must hold at least expectedKeysNum ints;
		// keySystem and keyUsage are not checked.
		if (null == kapId || null == keyIdsList || null == actualKeysNum || keyIdsList.length < expectedKeysNum) {
			return ERR_INVALID_ARGUMENT;
		}

		return getExistentKeyIdsInKeySystem_native(kapId, keySystem, keyUsage, expectedKeysNum, keyIdsList,
				actualKeysNum);
	}

	/**
	 * @brief 开始输密
	 * param[in] entryEventListener 指定回调接口
	 * param[in] pinEntryCfg 指定输密参数
	 */
	public int startPinEntry(PinEntryEventListener entryEventListener, PinEntryCfg pinEntryCfg) {
		// This non-touch variant requires a listener, unlike the touch-screen and IC-card
		// variants.
		if (null == entryEventListener || null == pinEntryCfg ) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// A card number, when present, must be exactly 8 elements long; null skips this check.
		if (null != pinEntryCfg.mCardNo && pinEntryCfg.mCardNo.length != 8) {
			return ERR_INVALID_ARGUMENT;
		}
		
		// The listener is stored before the native start and stays in place even if that start
		// returns an error.
		mPinEntryEventListener = entryEventListener;
		return startPinEntry_native(pinEntryCfg);
	}
	
	
	public int startTouchScreenPinEntry(PinEntryEventListener entryEventListener, SoftPinpadLayout layout,
			PinEntryCfg pinEntryCfg) {
		// The listener is not checked here, so null is stored, and the card-number length check of
		// startPinEntry is not applied.
		if (null == layout || null == pinEntryCfg) {
			return ERR_INVALID_ARGUMENT;
		}

		mPinEntryEventListener = entryEventListener;
		
		return startTouchScreenPinEntry_native(layout, pinEntryCfg);
	}
	

	/**
	 * Values that can be passed as the reason to cancelPinEntry.
	 */
	public static final char PECR_CANCELLED_BY_USER = 0x01; /* pin entry cancelled by user. */
	public static final char PECR_LOSE_FOREGROUND = 0x02; /* lose the foreground while pin entry. */

	/**
	 * @brief 取消输密
	 * param[in] reason 原因
	 */
	public int cancelPinEntry(char reason) {
		// reason is passed through without being compared with the PECR_ values.
		return cancelPinEntry_native(reason);
	}

	public int injectPinEntryFuncKey(int funcKey) {
		// funcKey is passed through without being checked against the key constants.
		return injectPinEntryFuncKey_native(funcKey);
	}

	/**
	 * @brief 获取输密信息
	 * param[out] pinEntryInfo 存放密码输入信息
	 */
	public int getPinEntryInfo(PinEntryInfo pinEntryInfo) {
		// The caller-supplied object receives the entry information.
		if (null == pinEntryInfo) {
			return ERR_INVALID_ARGUMENT;
		}
		
		return getPinEntryInfo_native(pinEntryInfo);
	}

	/**
	 * @brief 输密与ic卡脱机密码鉴别一体化
	 * param[in] entryEventListener PIN 输入事件监听接口
	 * param[in] pinVerifyListener 脱机验证的事件监听接口
	 * param[in] pinEntryCfg 输密参数
	 * param[in] pinVerifyCfg 脱机验证参数
	 */
	public int startPinEntryAndVerifyWithIcCard(PinEntryEventListener entryEventListener,
			OfflinePinVerifyListener pinVerifyListener, PinEntryCfg pinEntryCfg, PinVerifyCfg pinVerifyCfg) {
		// Neither listener is checked, so nulls are stored; only the two config objects are
		// required.
		if (null == pinEntryCfg || null == pinVerifyCfg) {
			return ERR_INVALID_ARGUMENT;
		}
			
		// Both fields are overwritten before the native start, replacing any listeners from an
		// earlier call.
		mPinEntryEventListener = entryEventListener;
		mOfflinePinVerifyListener = pinVerifyListener;
		
		return startPinEntryAndVerifyWithIcCard_native(pinEntryCfg, pinVerifyCfg);
	}

	/**
	 * @brief 输密与ic卡脱机密码鉴别一体化
	 * param[in] entryEventListener PIN 输入事件监听接口
	 * param[in] pinVerifyListener 脱机验证的事件监听接口
	 * param[in] pinEntryCfg 输密参数
	 * param[in] layout 软键盘布局
	 * param[in] pinVerifyCfg 脱机验证参数
	 * @note
	 *       1、触屏
	 */
	public int startTouchScreenPinEntryAndVerifyWithIcCard(PinEntryEventListener entryEventListener,
			OfflinePinVerifyListener pinVerifyListener, PinEntryCfg pinEntryCfg, SoftPinpadLayout layout,
			PinVerifyCfg pinVerifyCfg) {
		// Same checks as the non-touch variant, plus a required layout.
		if (null == pinEntryCfg || null == layout || null == pinVerifyCfg) {
			return ERR_INVALID_ARGUMENT;
		}
			
		mPinEntryEventListener = entryEventListener;
		mOfflinePinVerifyListener = pinVerifyListener;

		return startTouchScreenPinEntryAndVerifyWithIcCard_native(pinEntryCfg, layout, pinVerifyCfg);
	}
	
	
	public int getDataForAUKAuth(int mode, int datalen, ByteArrayWraper outData) {
		// Any Exception thrown inside, including one raised by the native call, is printed and
		// turned into ERROR (1), which is distinct from ERR_INVALID_ARGUMENT (33).
		try {
			if (null == outData) {
				return ERR_INVALID_ARGUMENT;
			}

			// mode and datalen are passed without range checks.
			return getDataForAUKAuth_native(mode, datalen, outData);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR;
		}
	}
	
	public int aukAuthenData(int mode, KeyHandle aukKeyHandle, AUKAuthData authData, AUKAuthDataIn authDataIn,
			ByteArrayWraper outData) {
		try {
			// All object arguments must be non-null; mode is not checked.
			if (null == aukKeyHandle || null == authData || null == authDataIn || null == outData) {
				return ERR_INVALID_ARGUMENT;
			}

			return aukAuthenData_native(mode, aukKeyHandle, authData, authDataIn, outData);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR;
		}
	}
	
	public int aukAuthenDataNew(int mode, KeyHandle aukKeyHandle, AUKAuthData authData, AUKAuthDataIn authDataIn, 
			ByteArrayWraper outData) {
		try {
			// Same checks and exception handling as aukAuthenData, forwarding to a separate native
			// entry point.
			if (null == aukKeyHandle || null == authData || null == authDataIn || null == outData) {
				return ERR_INVALID_ARGUMENT;
			}

			return aukAuthenDataNew_native(mode, aukKeyHandle, authData, authDataIn, outData);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR;
		}
	}
	
	public int loadRemoteEncKey(int mode, KeyHandle srcKeyHandle, KeyHandle dstKeyHandle, KeyCfg keyCfg,
			RemoteKeyData remoteKeyData) {
		try {
			// All object arguments must be non-null; mode is not checked, and exceptions become
			// ERROR as in the AUK methods.
			if (null == srcKeyHandle || null == dstKeyHandle || null == keyCfg || null == remoteKeyData) {
				return ERR_INVALID_ARGUMENT;
			}

			return loadRemoteEncKey_native(mode, srcKeyHandle, dstKeyHandle, keyCfg, remoteKeyData);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR;
		}
	}
	
	/********************* 一些语义和JNI函数名字完全匹配的函数的native声明（大多数以此种形式存在） *************************/
	
	private final static native int getAllPinpadsInfo_native(IntWraper devsNum, PinpadInfo[] pinpadInfoList);

	/**
	 * The constructor reads a zero result as success and any other value as failure.
	 */
	private final native int openDevice_native(String devName);

	/**
	 * Returns nothing, so closeDevice cannot report a failure to close.
	 */
	private final native void closeDevice_native();

	private final native int setPinpadCfg_native(PinpadCfg pinpadCfg);

	private final native int resetPinpad_native(PinpadCfg pinpadcfg);

	private final native int formatPinpad_native();

	private final native int getPinpadInfo_native(PinpadInfo pinpadInfo);

	private final native int setPinpadSerialNum_native(byte[] serialNum);

	private final native int dispPinpad_native(int line, String dispBuf);

	private final native int locatePinpadLcd_native(int offset);

	private final native int pinpadBeep_native(int beepTimeInMs);

	private final native int getRandom_native(int len, byte[] randomBuf);

	private final native int loadEncKey_native(KeyHandle srcKeyHandle, KeyHandle dstKeyHandle, int encKeyFmt,
			KeyCfg keyCfg, byte[] encKey);

	private final native int generateKey_native(char mode, KeyHandle superiorKeyHandle, byte[] inData, KeyCfg keyCfg,
			KeyHandle expectedHandle, IntWraper outLen, byte[] outData);

	private final native int checkKey_native(KeyHandle keyHandle, BooleanWraper isExistent, KeyInfo keyInfo);

	private final native int loadDukptInitialKeyFromKap_native(KapId kapId, int srcKeyId, byte[] ksnData);

	private final native int deleteKey_native(KeyHandle keyHandle);

	private final native int getKcv_native(KeyHandle keyHandle, byte[] kcvVal);

	/**
	 * Receives the ICV after macInit has substituted zeros for null, so it always gets an array
	 * here.
	 */
	private final native int macInit_native(MacMode macMode, byte[] icvDataOfMac, char macKeyType, KeyHandle keyHandle);

	private final native int macLoadData_native(byte[] data);

	private final native int macGenerate_native(byte[] macData);

	private final native int macVerify_native(byte[] toBeVerified, BooleanWraper isMatch);

	/**
	 * Unlike macInit_native, it may receive a null icvData.
	 */
	private final native int calculateDes_native(KeyHandle keyHandle, DesMode desMode, byte[] icvData, byte[] inData,
			IntWraper outLen, byte[] outData);

	private final native int encryptMagTrackData_native(KeyHandle keyHandle, char mtem, boolean useRouteEnc,
			byte[] inData, IntWraper outLen, byte[] outData);

	private final native int getExistentKapIds_native(int expectedKapsNum, KapId[] kapIdsList, IntWraper actualKapsNum);

	private final native int createKap_native(KapId kapId, String kapName, KapCfg kapCfg);

	private final native int deleteKap_native(KapId kapId);

	private final native int deleteAllKaps_native();

	private final native int eraseAllKeysWithinKap_native(KapId kapId);

	private final native int formatKap_native(KapId kapId, KapCfg kapCfg);

	private final native int setKapCfg_native(KapId kapId, KapCfg kapCfg);

	private final native int setKapAuthenData_native(KapId kapId, KapAuthenData toBeAuthenticated,
			KapAuthenData newAuthenData);

	private final native int switchKapToWorkMode_native(KapId kapId);

	private final native int getKapMode_native(KapId kapId, IntWraper mode);

	private final native int loadPlainTextKey_native(KeyHandle desiredHandle, KeyCfg keyCfg, byte[] clrKeyData);

	private final native int loadPlainTextKeyWithAuthen_native(KeyHandle desiredHandle, KeyCfg keyCfg,
			byte[] clrKeyData, AuthenDataForLoadPlainTextKey toBeAuthenticated);

	private final native int getKapInfo_native(KapId kapId, KapInfo kapInfo);

	private final native int getExistentKeyIdsInKeySystem_native(KapId kapId, int keySystem, byte keyUsage,
			int expectedKeysNum, int[] keyIdsList, IntWraper actualKeysNum);

	/**
	 * Receives only the config; the listener is held in mPinEntryEventListener.
	 */
	private final native int startPinEntry_native(PinEntryCfg pinEntryCfg);

	private final native int startTouchScreenPinEntry_native(SoftPinpadLayout layout, PinEntryCfg pinEntryCfg);
	
	private final native int cancelPinEntry_native(char reason);

	private final native int injectPinEntryFuncKey_native(int funcKey);

	private final native int getPinEntryInfo_native(PinEntryInfo pinEntryInfo);

	private final native int startPinEntryAndVerifyWithIcCard_native(PinEntryCfg pinEntryCfg,PinVerifyCfg pinVerifyCfg);
			
	private final native int startTouchScreenPinEntryAndVerifyWithIcCard_native(PinEntryCfg pinEntryCfg,
			SoftPinpadLayout layout,PinVerifyCfg pinVerifyCfg);

	/**
	 * outData is a wrapper that the native call fills with the resulting bytes.
	 */
	private final native int getDataForAUKAuth_native(int mode, int datalen, ByteArrayWraper outData);

	private final native int aukAuthenData_native(int mode, KeyHandle aukKeyHandle, AUKAuthData authData,
			AUKAuthDataIn authDataIn, ByteArrayWraper outData);

	private final native int aukAuthenDataNew_native(int mode, KeyHandle aukKeyHandle, AUKAuthData authData,
			AUKAuthDataIn authDataIn, ByteArrayWraper outData);

	private final native int loadRemoteEncKey_native(int mode, KeyHandle srcKeyHandle, KeyHandle dstKeyHandle,
			KeyCfg keyCfg, RemoteKeyData remoteKeyData);
	
}
