/*
 * Gives callers one cached access point to the PIN entry service. The instance looks up the
 * service binder once when it is built, and each start method validates its client and
 * configuration locally before forwarding the call over the binder. Bad arguments return
 * ERR_INVALID_ARGUMENT, a missing proxy returns ERR_BAD_STATUS, and otherwise the service's own
 * result is returned. A RemoteException from the service propagates to the caller.
 */
package com.landicorp.pinpad.pinentry.common;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.landicorp.pinpad.PinpadDevice;

/**
 * PinEntry服务客户端接口类，通过该类可访问PinEntry服务，发起PIN输入。<br>
 * 客户端可执行2类PIN输入流程：
 * <ol>
 * <li>启动PIN输入界面(startPinEntryUi())；</li>
 * <li>启动PIN输入界面并对输入的PIN进行校验(startPinEntryUiAndVerifyWithIic())。</li>
 * </ol>
 */
public class PinEntryManager {

	/**
	 * Built on the first getInstance() call and reused afterwards, so the service lookup in the
	 * constructor runs only once while this instance is cached.
	 */
	private static PinEntryManager sSelf = null;
	// =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
	private static final String TAG = "PinEntryManager";
	/**
	 * Also read by PinEntryResult, so this flag switches debug logging in both classes.
	 */
	static final boolean DEBUG = true;

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	// 一般用途

	/** PinEntry服务在运行机器上的注册名。 */
	public static final String SERVICE_NAME = "PinEntryService";
	/**
	 * Assigned only in the constructor. If the lookup failed it stays null, and both start methods
	 * then return ERR_BAD_STATUS without calling the service.
	 */
	private IPinEntryService mService = null;

	// ======================================================================
	private static void D(String msg) {
		if (PinEntryManager.DEBUG)
			Log.d(TAG, msg);
	}

	private static void E(String msg) {
		Log.e(TAG, msg);
	}

	// ======================================================================
	// public interfaces

	/**
	 * 获得一个PinEntryManager对象。
	 */
	public static PinEntryManager getInstance() {
		if (null == sSelf)
			sSelf = new PinEntryManager();
		return sSelf;
	}

	// ----------------------------------------------------------------------
	PinEntryManager() {
		// A null binder is logged and leaves mService unset rather than throwing.
		IBinder b = ServiceManager.getService(PinEntryManager.SERVICE_NAME);
		if (null == b) {
			E("fail to get proxy of '" + PinEntryManager.SERVICE_NAME + "'. ");
		} else {
			mService = IPinEntryService.Stub.asInterface(b);
		}
	}

	/**
	 * 启动一个PIN输入过程。
	 * 
	 * @param cfg
	 *            type:{@link SeniorPinEntryCfg}<br>
	 *            SeniorPinEntryCfg类型对象，说明本次PIN输入的所用PINPAD名称、PIN输入配置
	 *            信息和PIN输入界面布局。<br>
	 * @param client
	 *            type:{@link IPinEntryClient}<br>
	 *            PIN输入过程通知接口，客户端需实现并传入本参数对象。<br>
	 * @return 一个int型代码，给出PIN输入过程发起情况：<br>
	 *         <ul>
	 *         <li>参数非法时返回33；</li>
	 *         <li>未获得PinEntry服务代理时返回46；</li>
	 *         <li>否则，返回PinEntry服务给出的结果。</li>
	 *         </ul>
	 * @throws RemoteException
	 * @see {@link SeniorPinEntryCfg}, {@link IPinEntryClient}.
	 */
	public int startPinEntryUi(SeniorPinEntryCfg cfg, IPinEntryClient client)
			throws RemoteException {
		// The client is checked before cfg and before the service, so argument errors are reported
		// even when the service is unavailable.
		if (null == client) {
			E("\'client\' is null.");
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		}
		// Short-circuiting keeps isReasonable() from running on a null cfg. It rejects a missing
		// PINPAD name or detail, an unreasonable detail, and any orientation other than PORTRAIT
		// or LANDSCAPE.
		if (null == cfg || !cfg.isReasonable()) {
			E("invalid SeniorPinEntryCfg arg.");
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		}
		if (null == mService) {
			E("startPinEntryUi() : haven't got proxy of 'PinEntryService'.");
			return PinpadDevice.ERR_BAD_STATUS;
		}
		return mService.startPinEntry(cfg, client);
	}

	/**
	 * 启动一个PIN输入过程，同时将客户端指定的校验选项提交给PinEntry服务，由
	 * 其完成校验。
	 * 
	 * @param cfg
	 *            type：SeniorPinVerifyCfg<br>
	 *            本次PIN输入所用PINPAD名称等参数。本输入信息中含有详细的PIN校验要求。
	 *            mPinEntryCfg.mDetail.mPinEntryWorkMode必须为4。
	 * @param client
	 *            type：{@link IPinVerifyClient}<br>
	 *            PIN校验过程通知接口。
	 * @return 参数非法时返回33，未获得PinEntry服务代理时返回46，否则返回PinEntry服务给出的结果。
	 * @throws RemoteException
	 * @see {@link PinVerifyResult}, {@link IPinVerifyClient}.
	 */
	public int startPinEntryUiAndVerifyWithIic(SeniorPinVerifyCfg cfg,
			IPinVerifyClient client) throws RemoteException {

		if (null == client) {
			E("\'client\' is null.");
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		}
		// Here isReasonable() also requires both nested configurations to be valid and the entry
		// work mode to be 4.
		if (null == cfg || !cfg.isReasonable()) {
			E("invalid SeniorPinVerifyCfg arg.");
			return PinpadDevice.ERR_INVALID_ARGUMENT;
		}
		if (null == mService) {
			E("startPinEntryUiAndVerifyWithIic() : haven't go proxy of 'PinEntryService'.");
			return PinpadDevice.ERR_BAD_STATUS;
		}
		return mService.startPinEntryAndVerifyWithIic(cfg, client);
	}
} // end of public class 'PinEntryManager'
