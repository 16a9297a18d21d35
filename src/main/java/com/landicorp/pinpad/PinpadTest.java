/*
 * A command-line harness drives a PIN pad device through one test routine per device operation.
 * main builds an instance and calls run(args) directly, not through Thread.start, so everything
 * runs on the calling thread. run opens the device named IPP into the static mPinpadDevice and
 * then maps each argument to a routine with matching name. Each routine fills request objects with
 * fixed values, calls one PinpadDevice method and logs the output objects through the dump_
 * helpers. Several routines share the key at KAP region 0, number 0 (ids 16 and 23), so their
 * order matters, as testPinEntryCallback shows.
 */
package com.landicorp.pinpad;

import android.util.Log;

/**
 * Extends Thread only so sleep can be called unqualified in testPinEntryCallback; run(String[]) is
 * an overload, and the inherited no-argument run is not used here.
 */
public class PinpadTest extends Thread {
	private static final String TAG = "PinpadTest";
	/**
	 * Starts at 0 and becomes 1 the first time the pin-entry listener receives an event; later
	 * events leave it at 1.
	 */
	private int  isGetEvent = 0;
	/**
	 * Static, so every instance shares the one device reference that openPinpadDevice stores and
	 * that each routine calls through.
	 */
	private static PinpadDevice mPinpadDevice;
	/**
	 * Created once per instance and passed to startPinEntry and every other start* routine, so all
	 * pin-entry events of a run reach this one listener.
	 */
	private final PinEntryEventListenerTest mPinEntryEventListener=new PinEntryEventListenerTest();
	/**
	 * Used only by the two routines that verify with an IC card; it receives the offline
	 * verification result.
	 */
	private final OfflinePinVerifyListenerTest mOfflinePinVerifyListener=new OfflinePinVerifyListenerTest();
	private static final String IPP_DEV_NAME="IPP";
	
	/**
	 * A non-static inner class, so its callback can write isGetEvent on the PinpadTest that
	 * created it.
	 */
	private final class PinEntryEventListenerTest implements PinEntryEventListener {
		@Override
        public int onPinEntryEvent(PinEntryEvent event) {
			int ret=0;
			Log.v(TAG,"PinEntryEventListenerTest: onPinEntryEvent!");
			dump_PinEntryEvent(event);
			isGetEvent=1;
            return ret;
        }
	}
	
	/**
	 * Receives the offline PIN verification result, logs its APDU return value and the two status
	 * bytes, and returns 0.
	 */
	private final class OfflinePinVerifyListenerTest implements OfflinePinVerifyListener {
		@Override
        public int onOfflinePinVerified(OfflinePinVerifyResult result) {
			int ret=0;
			Log.v(TAG,"OfflinePinVerifyListenerTest: onOfflinePinVerified!");
			dump_OfflinePinVerifyResult(result);
            return ret;
        }
	}
	
	/**
	 * D, I, E and W print to standard error with a level prefix, not to Log.v, so their output
	 * shows on the console that started the program.
	 */
	private static void D(String string) {
	    System.err.println("D/PinpadTest: " + string);
	}

	private static void I(String string) {
	    System.err.println("I/PinpadTest: " + string);
	}

	private static void E(String string) {
	    System.err.println("E/PinpadTest: " + string);
	}

	private static void W(String string) {
	    System.err.println("W/PinpadTest: " + string);
	}

	/**
	 * Printed when no arguments are given and when run throws IllegalArgumentException.
	 */
	private static void showUsage() {
	    System.err.println("please specify a valid test item!");
	}
	
	private static void dump_OfflinePinVerifyResult(OfflinePinVerifyResult result){
		Log.v(TAG, "dump_OfflinePinVerifyResult:mAPDURet = " + result.mAPDURet);
		Log.v(TAG, "dump_OfflinePinVerifyResult:mSW1 = " + result.mSW1);
		Log.v(TAG, "dump_OfflinePinVerifyResult:mSW2 = " + result.mSW2);
	}
	
	/**
	 * Logs each PIN block byte on its own line as a char. A byte 0x41 logs as A, while a negative
	 * byte such as -128 sign-extends to the char 0xFF80 before printing.
	 */
	private static void dump_PinEntryEvent(PinEntryEvent event){
		Log.v(TAG, "dump_PinEntryEvent:mWorkMode = " + event.mWorkMode);
		Log.v(TAG, "dump_PinEntryEvent:mState = " + event.mState);
		Log.v(TAG, "dump_PinEntryEvent:mPinNumInputed = " + event.mPinNumInputed);
		Log.v(TAG, "dump_PinEntryEvent:mKeyCode = " + event.mKeyCode);
		for(int i=0;i<event.mPinBlock.length;i++)
		{
			Log.v(TAG, "dump_PinEntryEvent:mPinBlock = " + (char)event.mPinBlock[i]);
		}
	}
	
	/**
	 * Logs only the first devsNum.mIntValue entries, so that count must be no greater than
	 * pinpadInfoList.length; getAllPinpadInfo passes an array of 3.
	 */
	private static void dump_getAllPinpadInfo(IntWraper devsNum,PinpadInfo[] pinpadInfoList){
		Log.v(TAG, "dump_getAllPinpadInfo:devsNum = " + devsNum.mIntValue);
		int i=0;
		for(i = 0;i < devsNum.mIntValue;i++){
			dump_getPinpadInfo(pinpadInfoList[i]);
		}
	}
	
	/**
	 * Logs whatever the object holds, whether or not the device call that filled it succeeded,
	 * then goes into the nested version, feature, config and capacity objects.
	 */
	private static void dump_getPinpadInfo(PinpadInfo pinpadInfo){
		Log.v(TAG, "dump_getPinpadInfo:mHwType = " + pinpadInfo.mHwType);
		Log.v(TAG, "dump_getPinpadInfo:mPinEntryWay = " + pinpadInfo.mPinEntryWay);
		Log.v(TAG, "dump_getPinpadInfo:mDevName = " + pinpadInfo.mDevName);
		Log.v(TAG, "dump_getPinpadInfo:mDevDesc = " + pinpadInfo.mDevDesc);
		// Serial number and vendor SN elements are logged one per line without a char cast, so
		// each appears in its plain numeric or string form.
		for(int i = 0; i <pinpadInfo.mSerialNum.length; i++){
			Log.v(TAG, "dump_getPinpadInfo:mSerialNum = " + pinpadInfo.mSerialNum[i]);
		}
		for(int i = 0; i <pinpadInfo.mVendorSn.length; i++){
			Log.v(TAG, "dump_getPinpadInfo:mVendorSn = " + pinpadInfo.mVendorSn[i]);
		}
		dump_getPinpadVer(pinpadInfo.mPinpadVer);
		dump_getPinpadFeatures(pinpadInfo.mPinpadFeatures);
		dump_getPinpadCfg(pinpadInfo.mPinpadCfg);
		dump_getPinpadCapacityInfo(pinpadInfo.mPinpadCapacityInfo);
	}
	
	private static void dump_getPinpadVer(PinpadInfo.PinpadVer pinpadVer){
		Log.v(TAG, "dump_getPinpadVer:mHwVer = " + pinpadVer.mHwVer);
		Log.v(TAG, "dump_getPinpadVer:mBootVer = " + pinpadVer.mBootVer);
		Log.v(TAG, "dump_getPinpadVer:mCtrlVer = " + pinpadVer.mCtrlVer);
		Log.v(TAG, "dump_getPinpadVer:mUserVer = " + pinpadVer.mUserVer);
		Log.v(TAG, "dump_getPinpadVer:mPreInstalledSwVer = " + pinpadVer.mPreInstalledSwVer);
	}
	
	private static void dump_getPinpadFeatures(PinpadInfo.PinpadFeatures pinpadFeatures){
		Log.v(TAG, "dump_getPinpadFeatures:mCanSupportMkSkKeySys = " + pinpadFeatures.mCanSupportMkSkKeySys);
		Log.v(TAG, "dump_getPinpadFeatures:mCanSupportDukptKeySys = " + pinpadFeatures.mCanSupportDukptKeySys);
		Log.v(TAG, "dump_getPinpadFeatures:mCanSupportFixedKeyKeySys = " + pinpadFeatures.mCanSupportFixedKeyKeySys);
	}
	
	private static void dump_getPinpadCfg(PinpadCfg pinpadCfg){
		Log.v(TAG, "dump_getPinpadCfg:mDoesEnterKeyClearDisplay = " + pinpadCfg.mDoesEnterKeyClearDisplay);
		Log.v(TAG, "dump_getPinpadCfg:mEnableKeyTone = " + pinpadCfg.mEnableKeyTone);
	}
	
	private static void dump_getPinpadCapacityInfo(PinpadInfo.PinpadCapacityInfo pinpadCapacityInfo){
		Log.v(TAG, "dump_getPinpadCapacityInfo:mMaxKapsNum = " + pinpadCapacityInfo.mMaxKapsNum);
		Log.v(TAG, "dump_getPinpadCapacityInfo:mExistentKapsNum = " + pinpadCapacityInfo.mExistentKapsNum);
		Log.v(TAG, "dump_getPinpadCapacityInfo:mMaxSymmetricKeysNum = " + pinpadCapacityInfo.mMaxSymmetricKeysNum);
		Log.v(TAG, "dump_getPinpadCapacityInfo:mStoredSymmetricKeysNum = " + pinpadCapacityInfo.mStoredSymmetricKeysNum);
		Log.v(TAG, "dump_getPinpadCapacityInfo:mMaxAsymmetricKeysNum = " + pinpadCapacityInfo.mMaxAsymmetricKeysNum);
		Log.v(TAG, "dump_getPinpadCapacityInfo:mStoredAsymmetricKeysNum = " + pinpadCapacityInfo.mStoredAsymmetricKeysNum);
	}
	
	/**
	 * Logs outLen and then every byte of outData, not just the first outLen bytes. With the
	 * 20-byte buffer that generateKey prefills with '0', any bytes past outLen still print as 0.
	 */
	private static void dump_generateKey(IntWraper outLen,byte[] outData){
		Log.v(TAG, "dump_generateKey:outLen = " + outLen.mIntValue);
		for(int i = 0; i < outData.length; i++){
			Log.v(TAG, "dump_generateKey:outData = " + (char)outData[i]);
		}
	}
	
	/**
	 * Logs the existence flag, then the handle that was queried, then the key info the device
	 * filled in.
	 */
	private static void dump_checkKey(KeyHandle keyhandle,BooleanWraper isExistent,KeyInfo keyInfo){
		Log.v(TAG, "dump_checkKey:isExistent = " + isExistent.mBooleanValue);
		dump_KeyHandle(keyhandle);
		dump_KeyInfo(keyInfo);
	}
	
	private static void dump_KeyHandle(KeyHandle keyhandle){
		Log.v(TAG, "dump_KeyHandle:mKeySystem = " + keyhandle.mKeySystem);
		Log.v(TAG, "dump_KeyHandle:mKeyId = " + keyhandle.mKeyId);
		dump_KapId(keyhandle.mKapId);
	}
	
	private static void dump_KapId(KapId kapId){
		Log.v(TAG, "dump_KapId:mRegionId = " + kapId.mRegionId);
		Log.v(TAG, "dump_KapId:mKapNum = " + kapId.mKapNum);
	}
	
	private static void dump_KeyInfo(KeyInfo keyInfo){
		Log.v(TAG, "dump_KeyInfo:mCreatedByPinpad = " + keyInfo.mCreatedByPinpad);
		dump_keyCfg(keyInfo.mCfg);
	}
	
	private static void dump_keyCfg(KeyCfg keyCfg){
		Log.v(TAG, "dump_keyCfg:mKeyUsage = " + keyCfg.mKeyUsage);
		Log.v(TAG, "dump_keyCfg:mKeyAlgorithm = " + keyCfg.mKeyAlgorithm);
		Log.v(TAG, "dump_keyCfg:mModeOfUse = " + keyCfg.mModeOfUse);
		Log.v(TAG, "dump_keyCfg:mVersionNumber = " + keyCfg.mVersionNumber);
		Log.v(TAG, "dump_keyCfg:mExportability = " + keyCfg.mExportability);
	}
	
	/**
	 * The three calls log lines with the same dump_KeySystemCfg label, so only their order (MK/SK,
	 * then DUKPT, then fixed key) tells the three key systems apart.
	 */
	private static void dump_KapCfg(KapCfg kapCfg){
		Log.v(TAG, "dump_KapCfg:mSimplestEncKeyFmt = " + kapCfg.mSimplestEncKeyFmt);
		dump_KeySystemCfg(kapCfg.mMkSkCfg.mBase);
		dump_KeySystemCfg(kapCfg.mDukptCfg.mBase);
		dump_KeySystemCfg(kapCfg.mFixedKeyCfg.mBase);
	}
	
	private static void dump_KeySystemCfg(KeySystemCfg keySystemCfg){
		Log.v(TAG, "dump_KeySystemCfg:mdummy = " + keySystemCfg.mdummy);
	}
	
	/**
	 * Logs the KAP's scalar fields first, then each key system's key count and config, and finally
	 * the KAP-wide config, which logs the three mdummy values a second time.
	 */
	private static void dump_KapInfo(KapInfo kapInfo){
		Log.v(TAG, "dump_KapInfo:mLabel = " + kapInfo.mLabel);
		Log.v(TAG, "dump_KapInfo:mKapMode = " + kapInfo.mKapMode);
		Log.v(TAG, "dump_KapInfo:mKeysNum = " + kapInfo.mKeysNum);
		Log.v(TAG, "dump_KapInfo:mSavedSymmetricKeysNum = " + kapInfo.mSavedSymmetricKeysNum);
		Log.v(TAG, "dump_KapInfo:mSavedAsymmetricKeysNum = " + kapInfo.mSavedAsymmetricKeysNum);
		dump_MkSkInfo(kapInfo.mMkSkInfo);
		dump_DukptInfo(kapInfo.mDukptInfo);
		dump_FixedKeyInfo(kapInfo.mFixedKeyInfo);
		dump_KapCfg(kapInfo.mCfg);
	}
	
	/**
	 * Each of the three key-system dumps logs a key count and then the system's config base, in
	 * that order.
	 */
	private static void dump_MkSkInfo (KapInfo.MkSkInfo mkskInfo){
		dump_KeySystemInfo(mkskInfo.mBase);
		dump_KeySystemCfg(mkskInfo.mCfg.mBase);
	}
	
	private static void dump_DukptInfo (KapInfo.DukptInfo dukptInfo){
		dump_KeySystemInfo(dukptInfo.mBase);
		dump_KeySystemCfg(dukptInfo.mCfg.mBase);
	}
	
	private static void dump_FixedKeyInfo (KapInfo.FixedKeyInfo fixedKeyInfo){
		dump_KeySystemInfo(fixedKeyInfo.mBase);
		dump_KeySystemCfg(fixedKeyInfo.mCfg.mBase);
	}
	
	private static void dump_KeySystemInfo (KapInfo.KeySystemInfo keySystemInfo){
		Log.v(TAG, "dump_KeySystemInfo:mKeysNum = " + keySystemInfo.mKeysNum);
	}

	/**
	 * Same content as dump_PinEntryEvent, but it is read on demand through getPinEntryInfo, not
	 * delivered to the listener.
	 */
	private static void dump_PinEntryInfo (PinEntryInfo pinEntryInfo){
		Log.v(TAG, "dump_PinEntryInfo:mKeyCode = " + pinEntryInfo.mKeyCode);
		Log.v(TAG, "dump_PinEntryInfo:mPinNumInputed = " + pinEntryInfo.mPinNumInputed);
		Log.v(TAG, "dump_PinEntryInfo:mState = " + pinEntryInfo.mState);
		Log.v(TAG, "dump_PinEntryInfo:mWorkMode = " + pinEntryInfo.mWorkMode);
		for(int i = 0; i < pinEntryInfo.mPinBlock.length; i++){
			Log.v(TAG, "dump_PinEntryInfo:mPinBlock = " + (char)pinEntryInfo.mPinBlock[i]);
		}
	}
	
	/**
	 * Exit status is 0 on success and also after an IllegalArgumentException; any other exception
	 * prints its text and exits with 1.
	 */
	public static void main(String[] args) {		
		try {
			(new PinpadTest()).run(args);
		} catch ( IllegalArgumentException iae) {
			// No exit here, so control falls through to the System.exit(0) below.
			showUsage();
			System.err.println("Error: " + iae.getMessage());
		} catch (Exception e) {
			System.err.println(e.toString());
			System.exit(1);
		}
		// Reached only after run returns. testPinEntryCallback loops until the thread is
		// interrupted, so a run that includes it reaches this line only after an interrupt.
		System.exit(0);
	}
	
	/**
	 * With no arguments, shows usage and never opens the device. Otherwise it opens first and
	 * stops early if the device is missing or invalid.
	 */
	public void run(String[] args) throws Exception{
	
		System.err.println("input:length="+args.length);
		int i=0;
		if(args.length > 0)
		{
			// openPinpadDevice always returns 0, so success is judged by the device it left.
			openPinpadDevice();
			// The null test comes first, so isValid is never called on a null reference.
			if(null == mPinpadDevice || !mPinpadDevice.isValid())
			{
				D("run() : failed to open IPP");
				return;
			}
			// Arguments are handled strictly in command-line order; a repeated name runs its
			// routine again, and the return codes are discarded.
			for(i = 0; i < args.length; i++)
			{
				 String cmd = args[i];
				 // Each name has its own if, not an else-if chain, so an argument is checked
				 // against every name; one that matches none is ignored silently.
				 if (cmd.equals("getAllPinpadInfo")) {
					 getAllPinpadInfo();
				 }
				 // After closePinpadDevice, later arguments in the same list still call through
				 // mPinpadDevice, since nothing here reopens it.
				 if (cmd.equals("closePinpadDevice")) {
					 closePinpadDevice();
				 }
				 if (cmd.equals("setPinpadCfg")) {
					 setPinpadCfg();
				 }
				 if (cmd.equals("resetPinpad")) {
					 resetPinpad();
				 }
				 if (cmd.equals("formatPinpad")) {
					 formatPinpad();
				 }
				 if (cmd.equals("getPinpadInfo")) {
					 getPinpadInfo();
				 }
				 if (cmd.equals("setPinpadSerialNum")) {
					 setPinpadSerialNum();
				 }
				 if (cmd.equals("dispPinpad")) {
					 dispPinpad();
				 }
				 if (cmd.equals("locatePinpadLcd")) {
					 locatePinpadLcd();
				 }
				 if (cmd.equals("pinpadBeep")) {
					 pinpadBeep();
				 }
				 if (cmd.equals("getRandom")) {
					 getRandom();
				 }
				 if (cmd.equals("loadEncKey")) {
					 loadEncKey();
				 }
				 if (cmd.equals("generateKey")) {
					 generateKey();
				 }
				 if (cmd.equals("checkKey")) {
					 checkKey();
				 }
				 if (cmd.equals("loadDukptInitialKeyFromKap")) {
					 loadDukptInitialKeyFromKap();
				 }
				 if (cmd.equals("deleteKey")) {
					 deleteKey();
				 }
				 if (cmd.equals("getKcv")) {
					 getKcv();
				 }
				 if (cmd.equals("macInit")) {
					 macInit();
				 }
				 if (cmd.equals("macLoadData")) {
					 macLoadData();
				 }
				 if (cmd.equals("macGenerate")) {
					 macGenerate();
				 }
				 if (cmd.equals("macVerify")) {
					 macVerify();
				 }
				 if (cmd.equals("calculateDes")) {
					 calculateDes();
				 }
				 if (cmd.equals("encryptMagTrackData")) {
					 encryptMagTrackData();
				 }
				 if (cmd.equals("getExistentKapIds")) {
					 getExistentKapIds();
				 }
				 if (cmd.equals("createKap")) {
					 createKap();
				 }
				 if (cmd.equals("deleteKap")) {
					 deleteKap();
				 }
				 if (cmd.equals("deleteAllKaps")) {
					 deleteAllKaps();
				 }
				 if (cmd.equals("eraseAllKeysWithinKap")) {
					 eraseAllKeysWithinKap();
				 }
				 if (cmd.equals("formatKap")) {
					 formatKap();
				 }
				 if (cmd.equals("setKapCfg")) {
					 setKapCfg();
				 }
				 if (cmd.equals("setKapAuthenData")) {
					 setKapAuthenData();
				 }
				 if (cmd.equals("switchKapToWorkMode")) {
					 switchKapToWorkMode();
				 }
				 if (cmd.equals("getKapMode")) {
					 getKapMode();
				 }
				 if (cmd.equals("loadPlainTextKey")) {
					 loadPlainTextKey();
				 }
				 if (cmd.equals("loadPlainTextKeyWithAuthen")) {
					 loadPlainTextKeyWithAuthen();
				 }
				 if (cmd.equals("getKapInfo")) {
					 getKapInfo();
				 }
				 if (cmd.equals("getExistentKeyIdsInKeySystem")) {
					 getExistentKeyIdsInKeySystem();
				 }
				 if (cmd.equals("startPinEntry")) {
					 startPinEntry();
				 }
				 if (cmd.equals("startTouchScreenPinEntry")) {
					 startTouchScreenPinEntry();
				 }
				 if (cmd.equals("cancelPinEntry")) {
					 cancelPinEntry();
				 }
				 if (cmd.equals("injectPinEntryFuncKey")) {
					 injectPinEntryFuncKey();
				 }
				 if (cmd.equals("getPinEntryInfo")) {
					 getPinEntryInfo();
				 }
				 if (cmd.equals("startPinEntryAndVerifyWithIcCard")) {
					 startPinEntryAndVerifyWithIcCard();
				 }
				 if (cmd.equals("startTouchScreenPinEntryAndVerifyWithIcCard")) {
					 startTouchScreenPinEntryAndVerifyWithIcCard();
				 }
				 // Must be the last argument that matters, because it does not return until the
				 // thread is interrupted.
				 if (cmd.equals("testPinEntryCallback")) {
					 testPinEntryCallback();
				 }
				 
			}
		}else{
			 showUsage();
		}
	
	}
	
	/**
	 * Overwrites the static field on each call; the result may be null, which run checks.
	 */
	public int openPinpadDevice(){
		Log.v(TAG, "openPinpadDevice:name=" + IPP_DEV_NAME);
		mPinpadDevice = PinpadDevice.openDevice(IPP_DEV_NAME);
		return 0;
	}
	
	/**
	 * A static device call, so it does not use mPinpadDevice. It returns the device's status code
	 * and dumps the list even when that code is nonzero.
	 */
	public int getAllPinpadInfo(){
		int ret = 0;
		Log.v(TAG, "getAllPinpadInfo");
		IntWraper devsNum = new IntWraper();
		// The three slots are created before the call, so the device fills existing objects in
		// place; at most three pad descriptions can be returned.
		PinpadInfo[] pinpadInfoList = new PinpadInfo[3];
		pinpadInfoList[0] = new PinpadInfo();
		pinpadInfoList[1] = new PinpadInfo();
		pinpadInfoList[2] = new PinpadInfo();
		ret = PinpadDevice.getAllPinpadsInfo(devsNum,pinpadInfoList);
		dump_getAllPinpadInfo(devsNum,pinpadInfoList);
		return ret;
	}
	
	/**
	 * mPinpadDevice keeps the reference after closing; the field is not set to null.
	 */
	public void closePinpadDevice(){
		Log.v(TAG, "closePinpadDevice");
		mPinpadDevice.closeDevice();
	}
	
	/**
	 * Sets both config flags true; resetPinpad below passes a config with both false.
	 */
	public int setPinpadCfg(){
		int ret=0;
		Log.v(TAG, "setPinpadCfg");
		PinpadCfg pinpadCfg = new PinpadCfg();
		pinpadCfg.mDoesEnterKeyClearDisplay = true;
		pinpadCfg.mEnableKeyTone = true;
		ret = mPinpadDevice.setPinpadCfg(pinpadCfg);
		return ret;
	}
	
	public int resetPinpad(){
		int ret=0;
		Log.v(TAG, "resetPinpad");
		PinpadCfg pinpadCfg = new PinpadCfg();
		pinpadCfg.mDoesEnterKeyClearDisplay = false;
		pinpadCfg.mEnableKeyTone = false;
		ret = mPinpadDevice.resetPinpad(pinpadCfg);
		return ret;
	}
	
	public int formatPinpad(){
		int ret=0;
		Log.v(TAG, "formatPinpad");
		ret = mPinpadDevice.formatPinpad();
		return ret;
	}
	
	/**
	 * The PinpadInfo is created empty and filled in place by the device; it is dumped whatever ret
	 * is.
	 */
	public int getPinpadInfo(){
		int ret=0;
		Log.v(TAG, "getPinpadInfo");
		PinpadInfo pinpadInfo = new PinpadInfo();
		ret = mPinpadDevice.getPinpadInfo(pinpadInfo);
		dump_getPinpadInfo(pinpadInfo);
		return ret;
	}
	
	/**
	 * Sends a fixed 32-byte serial number (8 + 8 + 16 bytes).
	 */
	public int setPinpadSerialNum(){
		int ret=0;
		Log.v(TAG, "setPinpadSerialNum");
		// The char literals in the last row need no cast, because Java narrows constant chars that
		// fit in a byte inside an array initializer.
		byte[] serialNum={(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',
						  (byte)'8',(byte)'7',(byte)'6',(byte)'5',(byte)'4',(byte)'3',(byte)'2',(byte)'1',
						  'a','b','c','d','e','f','g','h','1','2','3','4','5','6','7','8'};
		ret = mPinpadDevice.setPinpadSerialNum(serialNum);
		return ret;
	}
	
	public int dispPinpad(){
		int ret=0;
		String dispBuf="demo0123456789";
		int line = 10;
		Log.v(TAG, "dispPinpad");
		ret = mPinpadDevice.dispPinpad(line,dispBuf);
		return ret;
	}
	
	public int locatePinpadLcd(){
		int ret=0;
		int offset=500;
		Log.v(TAG, "locatePinpadLcd");
		ret = mPinpadDevice.locatePinpadLcd(offset);
		return ret;
	}
	
	public int pinpadBeep(){
		int ret=0;
		int beepTimeInMs=500;
		Log.v(TAG, "pinpadBeep");
		ret = mPinpadDevice.pinpadBeep(beepTimeInMs);
		return ret;
	}
	
	/**
	 * Requests len bytes into a buffer of the same size (20); the two must agree, or the device
	 * would be asked for more than the buffer holds.
	 */
	public int getRandom(){
		int ret=0;
		int len=20;
		Log.v(TAG, "getRandom");
		byte[] randomBuf=new  byte[20];
		// Prefills with '1' and logs the buffer before and after the call, so any byte the device
		// did not overwrite still shows as 1 in the second pass.
		for(int i=0;i<20;i++)
		{
			randomBuf[i]=(byte)'1';
			Log.v(TAG, "getRandom,data=" + (char)randomBuf[i]);
		}
		ret = mPinpadDevice.getRandom(len,randomBuf);
		for(int i=0;i<20;i++)
		{
			Log.v(TAG, "getRandom,data=" + (char)randomBuf[i]);
		}
		return ret;
	}
	
	/**
	 * Loads an encrypted key using the key at id 16 as source, storing it at id 23 in KAP region
	 * 0, number 0. This needs id 16 to exist, which loadPlainTextKey provides.
	 */
	public int loadEncKey(){
		int ret=0;
		int encKeyFmt = 0;
		Log.v(TAG, "loadEncKey");
		KeyHandle srcKeyHandle = new KeyHandle();
		KeyHandle dstKeyHandle = new KeyHandle();
		srcKeyHandle.mKapId.mRegionId = 0;
		srcKeyHandle.mKapId.mKapNum = 0;
		srcKeyHandle.mKeyId = 16;
		srcKeyHandle.mKeySystem= 0;
		dstKeyHandle.mKapId.mRegionId = 0;
		dstKeyHandle.mKapId.mKapNum = 0;
		// Id 23 is the PIN key handle that startPinEntry uses, so startPinEntry works on the key
		// this call stores.
		dstKeyHandle.mKeyId = 23;
		dstKeyHandle.mKeySystem= 0;
		byte[] encKey=new byte[]{0x0a,0x0b,0x0c,0x0d,0x0a,0x0b,0x0c,0x0d,0x0a,0x0b,0x0c,0x0d,0x0a,0x0b,0x0c,0x0d};
		KeyCfg keyCfg = new KeyCfg((byte)20,'T','E',(byte)0,(byte)78);
		ret = mPinpadDevice.loadEncKey(srcKeyHandle,dstKeyHandle,encKeyFmt,keyCfg,encKey);
		return ret;
	}
	
	/**
	 * The two-argument KeyHandle constructors are followed by direct writes to the KAP ids, so the
	 * region and number passed to the device are 1/2 and 3/4 whatever the constructor set.
	 */
	public int generateKey(){
		int ret=0;
		Log.v(TAG, "generateKey");
		KeyHandle superiorKeyHandle = new KeyHandle(0,1);
		KeyHandle expectedHandle = new KeyHandle(1,0);
		superiorKeyHandle.mKapId.mRegionId = 1;
		superiorKeyHandle.mKapId.mKapNum = 2;
		expectedHandle.mKapId.mRegionId = 3;
		expectedHandle.mKapId.mKapNum = 4;
		IntWraper outLen = new IntWraper();
		byte[]inData = new byte[]{(byte)'9',(byte)'8',(byte)'7',(byte)'6',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'1'};
		byte[]outData = new byte[20];
		// Fills outData with '0' so that bytes left unwritten by the device are visible in
		// dump_generateKey.
		for(int i=0;i<20;i++)
		{
			outData[i]=(byte)'0';
		}
		KeyCfg keyCfg = new KeyCfg((byte)1,'A','C',(byte)0,(byte)83);
		ret = mPinpadDevice.generateKey((char)4,superiorKeyHandle,inData,keyCfg,expectedHandle,outLen,outData);
		dump_generateKey(outLen,outData);
		return ret;
	}
	
	/**
	 * Queries id 16 in KAP 0/0, the key that loadPlainTextKey stores. isExistent and keyInfo are
	 * output objects that the device fills.
	 */
	public int checkKey(){
		int ret=0;
		Log.v(TAG, "checkKey");
		KeyHandle keyHandle = new KeyHandle();
		keyHandle.mKeyId=16;
		keyHandle.mKeySystem=0;
		keyHandle.mKapId.mRegionId = 0;
		keyHandle.mKapId.mKapNum = 0;
		BooleanWraper isExistent = new BooleanWraper(); 
		KeyInfo keyInfo = new KeyInfo(true);
		ret = mPinpadDevice.checkKey(keyHandle,isExistent,keyInfo);
		dump_checkKey(keyHandle,isExistent,keyInfo);
		return ret;
	}
	
	/**
	 * Passes a 10-byte KSN and source key id 5 in the KapId built from (0, 65535).
	 */
	public int loadDukptInitialKeyFromKap(){
		int ret=0;
		Log.v(TAG, "loadDukptInitialKeyFromKap");
		KapId kapId = new KapId(0,65535);
		int srcKeyId = 5;
		byte[] ksnData = new byte[]{(byte)'9',(byte)'8',(byte)'7',(byte)'6',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'1',(byte)'0'};
		ret = mPinpadDevice.loadDukptInitialKeyFromKap(kapId,srcKeyId,ksnData);
		return ret;
	}

	/**
	 * Deletes the handle with key id 1, system 2, region 4 and number 5, the same handle that
	 * macInit, calculateDes and several pin-entry routines use.
	 */
	public int deleteKey(){
		int ret=0;
		Log.v(TAG, "deleteKey");
		KeyHandle keyHandle = new KeyHandle(0,1);
		keyHandle.mKeyId=1;
		keyHandle.mKeySystem=2;
		keyHandle.mKapId.mRegionId = 4;
		keyHandle.mKapId.mKapNum = 5;
		ret = mPinpadDevice.deleteKey(keyHandle);
		return ret;
	}
	
	/**
	 * Reads a 4-byte check value for key id 16. The buffer is prefilled with '0', so an untouched
	 * byte logs as 48.
	 */
	public int getKcv(){
		int ret=0;
		Log.v(TAG, "getKcv");
		KeyHandle keyHandle = new KeyHandle();
		keyHandle.mKeyId=16;
		keyHandle.mKeySystem= 0;
		keyHandle.mKapId.mRegionId = 0;
		keyHandle.mKapId.mKapNum = 0;
		byte[] kcvVal = new byte[4];
		for(int i=0;i<4;i++)
		{
			kcvVal[i]=(byte)'0';				
		}
		ret = mPinpadDevice.getKcv(keyHandle,kcvVal);
		for(int i=0;i<4;i++)
		{
			// Logs each byte as a signed number, not as a char, so a KCV byte 0xA5 prints as -91.
			Log.v(TAG, "getKcvkcvVal=" + kcvVal[i]);				
		}
		return ret;
	}
	
	/**
	 * Opens the MAC sequence with the key 1/2/4/5 and an 8-byte initial vector; macLoadData,
	 * macGenerate and macVerify take no key, and run calls them in the order the arguments list
	 * them.
	 */
	public int macInit(){
		int ret=0;
		Log.v(TAG, "macInit");
		MacMode macMode = new MacMode((byte)16,(byte)1,(byte)1,true);
		KeyHandle keyHandle = new KeyHandle(0,1);
		keyHandle.mKeyId=1;
		keyHandle.mKeySystem=2;
		keyHandle.mKapId.mRegionId = 4;
		keyHandle.mKapId.mKapNum = 5;
		byte[]icvData = new byte[]{(byte)'a',(byte)'b',(byte)'v',(byte)'c',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',};
		ret = mPinpadDevice.macInit(macMode,icvData,(char)1,keyHandle);
		return ret;
	}
	
	/**
	 * Sends 16 bytes of fixed data; it passes no key or mode, so it relies on the device state
	 * left by the MAC calls made before it.
	 */
	public int macLoadData(){
		int ret=0;
		Log.v(TAG, "macLoadData");
		byte[]data = new byte[]{(byte)'9',(byte)'8',(byte)'7',(byte)'6',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'a',(byte)'b',(byte)'v',(byte)'c',(byte)'5',
			 	 (byte)'4',(byte)'3',(byte)'2',};
		ret = mPinpadDevice.macLoadData(data);
		return ret;
	}
	
	/**
	 * The 10-byte output buffer is prefilled with '0' and then logged as chars after the call, so
	 * unwritten bytes print as 0.
	 */
	public int macGenerate(){
		int ret=0;
		Log.v(TAG, "macGenerate");
		byte[]macData = new byte[10];
		for(int i=0;i<10;i++)
		{
			macData[i]=(byte)'0';
		}
		ret = mPinpadDevice.macGenerate(macData);
		for(int i=0;i<10;i++)
		{
			Log.v(TAG, "macGeneratemacData=" + (char)macData[i]);
		}
		return ret;
	}
	
	/**
	 * Passes 8 bytes to check; the match flag comes back in isMatch and is logged whatever ret is.
	 */
	public int macVerify(){
		int ret=0;
		Log.v(TAG, "macVerify");
		byte[]toBeVerified = new byte[]{(byte)'a',(byte)'b',(byte)'v',(byte)'c',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',};
		BooleanWraper isMatch = new BooleanWraper();
		ret = mPinpadDevice.macVerify(toBeVerified,isMatch);
		Log.v(TAG, "macVerifyisMatch=" + isMatch.mBooleanValue);
		return ret;
	}
	
	/**
	 * icvData, inData and outData are all 10 bytes long; the output buffer is prefilled with '0'.
	 */
	public int calculateDes(){
		int ret=0;
		Log.v(TAG, "calculateDes");
		KeyHandle keyHandle = new KeyHandle(0,1);
		keyHandle.mKeyId=1;
		keyHandle.mKeySystem=2;
		keyHandle.mKapId.mRegionId = 4;
		keyHandle.mKapId.mKapNum = 5;
		DesMode desMode = new DesMode((byte)1,(byte)1);
		byte[]icvData = new byte[]{(byte)'a',(byte)'b',(byte)'v',(byte)'c',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'1',(byte)'1',};
		byte[]inData = new byte[]{(byte)'9',(byte)'8',(byte)'7',(byte)'6',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'1',(byte)'0',};
		byte[]outData = new byte[10];
		for(int i=0;i<10;i++)
		{
			outData[i]=(byte)'0';
		}
		IntWraper outLen = new IntWraper();
		ret = mPinpadDevice.calculateDes(keyHandle,desMode,icvData,inData,outLen,outData);
		Log.v(TAG, "calculateDesoutLen=" + outLen.mIntValue);
		// Logs all 10 output bytes, whatever outLen reports, so the bytes past outLen show the
		// prefill.
		for(int i=0;i<10;i++)
		{
			Log.v(TAG, "calculateDesoutData=" + (char)outData[i]);
		}
		return ret;
	}
	
	/**
	 * The handle starts from KeyHandle(2,1), but its key id, system and KAP fields are then
	 * overwritten to 1/2/4/5.
	 */
	public int encryptMagTrackData(){
		int ret=0;
		Log.v(TAG, "encryptMagTrackData");
		KeyHandle keyHandle = new KeyHandle(2,1);
		keyHandle.mKeyId=1;
		keyHandle.mKeySystem=2;
		keyHandle.mKapId.mRegionId = 4;
		keyHandle.mKapId.mKapNum = 5;
		byte[] inData = new byte[]{(byte)'9',(byte)'8',(byte)'7',(byte)'6',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'0',(byte)'1'};
		byte[] outData = new byte[10];
		IntWraper outLen = new IntWraper();
		for(int i=0;i<10;i++)
		{
			outData[i]=(byte)'0';
		}
		ret = mPinpadDevice.encryptMagTrackData(keyHandle,(char)0,true,inData,outLen,outData);
		Log.v(TAG, "encryptMagTrackDataoutLen=" + outLen.mIntValue);
		for(int i=0;i<10;i++)
		{
			Log.v(TAG, "encryptMagTrackDataoutData=" + (char)outData[i]);
		}
		return ret;
	}
	
	/**
	 * Passes capacity 3, equal to the array length, so that the device can write into up to three
	 * prebuilt KapId objects.
	 */
	public int getExistentKapIds(){
		int ret=0;
		Log.v(TAG, "getExistentKapIds");
		KapId[] kapIdsList = new KapId[3];
		for(int i=0;i<3;i++)
		{
			kapIdsList[i] = new KapId();
		}
		IntWraper actualKapsNum = new IntWraper();
		ret = mPinpadDevice.getExistentKapIds(3,kapIdsList,actualKapsNum);
		Log.v(TAG, "getExistentKapIdsactualKapsNum=" + actualKapsNum.mIntValue);
		// Only the first actualKapsNum entries are dumped; this relies on the device reporting no
		// more than the capacity of 3.
		for(int i=0;i<actualKapsNum.mIntValue;i++)
		{
			dump_KapId(kapIdsList[i]);
		}
		return ret;
	}
	
	/**
	 * Creates KAP 1/1 with the label "12345". Each key system gets its own mdummy value (1, 2, 3),
	 * so the three are told apart when the KAP config is dumped.
	 */
	public int createKap(){
		int ret=0;
		Log.v(TAG, "createKap");
		KapId kapId = new KapId(1,1);
		KapCfg kapCfg = new KapCfg(3);
		kapCfg.mMkSkCfg.mBase.mdummy=1;
		kapCfg.mDukptCfg.mBase.mdummy=2;
		kapCfg.mFixedKeyCfg.mBase.mdummy=3;
		String label = "12345";
		ret = mPinpadDevice.createKap(kapId,label,kapCfg);
		return ret;
	}
	
	/**
	 * Deletes the same KAP 1/1 that createKap makes.
	 */
	public int deleteKap(){
		int ret=0;
		Log.v(TAG, "deleteKap");
		KapId kapId = new KapId(1,1);
		ret = mPinpadDevice.deleteKap(kapId);
		return ret;
	}
	
	public int deleteAllKaps(){
		int ret=0;
		Log.v(TAG, "deleteAllKaps");
		ret = mPinpadDevice.deleteAllKaps();
		return ret;
	}
	
	/**
	 * Clears every key in KAP 0/0, which includes the keys at ids 16 and 23 used by the other
	 * routines.
	 */
	public int eraseAllKeysWithinKap(){
		int ret=0;
		Log.v(TAG, "eraseAllKeysWithinKap");
		KapId kapId = new KapId(0,0);
		ret = mPinpadDevice.eraseAllKeysWithinKap(kapId);
		return ret;
	}
	
	/**
	 * Formats KAP 2/2 with mdummy values 50, 60 and 70 for the three key systems.
	 */
	public int formatKap(){
		int ret=0;
		Log.v(TAG, "formatKap");
		KapId kapId = new KapId(2,2);
		KapCfg kapCfg = new KapCfg(3);
		kapCfg.mMkSkCfg.mBase.mdummy=50;
		kapCfg.mDukptCfg.mBase.mdummy=60;
		kapCfg.mFixedKeyCfg.mBase.mdummy=70;
		ret = mPinpadDevice.formatKap(kapId,kapCfg);
		return ret;
	}
	
	/**
	 * Sets config on KAP 3/3 using a KapCfg built from 1, where createKap and formatKap pass 3.
	 */
	public int setKapCfg(){
		int ret=0;
		Log.v(TAG, "setKapCfg");
		KapId kapId = new KapId(3,3);
		KapCfg kapCfg = new KapCfg(1);
		kapCfg.mMkSkCfg.mBase.mdummy=10;
		kapCfg.mDukptCfg.mBase.mdummy=20;
		kapCfg.mFixedKeyCfg.mBase.mdummy=30;
		ret = mPinpadDevice.setKapCfg(kapId,kapCfg);
		return ret;
	}
	
	/**
	 * The first object carries the current password pair that the device checks; the second
	 * carries the pair to install for KAP 3/3.
	 */
	public int setKapAuthenData(){
		int ret=0;
		Log.v(TAG, "setKapAuthenData");
		KapId kapId = new KapId(3,3);
		KapAuthenData toBeAuthenticated=new KapAuthenData();
		KapAuthenData newAuthenData=new KapAuthenData();
		toBeAuthenticated.mAuthenDataForLoadPlainTextKey.mPassWord1 = "123456";
		toBeAuthenticated.mAuthenDataForLoadPlainTextKey.mPassWord2 = "234567";
		newAuthenData.mAuthenDataForLoadPlainTextKey.mPassWord1 = "abcdef";
		newAuthenData.mAuthenDataForLoadPlainTextKey.mPassWord2 = "bcdefg"; 
		ret = mPinpadDevice.setKapAuthenData(kapId,toBeAuthenticated,newAuthenData);
		return ret;
	}
	
	/**
	 * Works on KAP 0/0, the same KAP that getKapMode reads, so running the two together shows the
	 * resulting mode.
	 */
	public int switchKapToWorkMode(){
		int ret=0;
		Log.v(TAG, "switchKapToWorkMode");
		KapId kapId = new KapId(0,0);
		ret = mPinpadDevice.switchKapToWorkMode(kapId);
		return ret;
	}
	
	/**
	 * The mode comes back in an IntWraper and is logged even if ret reports an error.
	 */
	public int getKapMode(){
		int ret=0;
		Log.v(TAG, "getKapMode");
		KapId kapId = new KapId(0,0);
		IntWraper mode=new IntWraper();
		ret = mPinpadDevice.getKapMode(kapId,mode);
		Log.v(TAG, "getKapModemode=" + mode.mIntValue);
		return ret;
	}

	/**
	 * Stores a 16-byte clear key at id 16 in KAP 0/0; loadEncKey, checkKey and getKcv all depend
	 * on this key.
	 */
	public int loadPlainTextKey(){
		int ret=0;
		Log.v(TAG, "loadPlainTextKey");
		KeyHandle desiredHandle = new KeyHandle();
		desiredHandle.mKeyId=16;
		desiredHandle.mKeySystem= 0;
		desiredHandle.mKapId.mRegionId = 0;
		desiredHandle.mKapId.mKapNum = 0;
		KeyCfg keyCfg = new KeyCfg((byte)12,'T','D',(byte)0,(byte)78);
		byte[]clrKeyData = new byte[]{0x0a,0x0b,0x0c,0x0d,0x0a,0x0b,0x0c,0x0d,
				  0x0a,0x0b,0x0c,0x0d,0x0a,0x0b,0x0c,0x0d,};
			ret = mPinpadDevice.loadPlainTextKey(desiredHandle,keyCfg,clrKeyData);
		return ret;
	}
	
	/**
	 * Uses the same password pair that setKapAuthenData sends as the current pair, and targets the
	 * handle 1/2/4/5.
	 */
	public int loadPlainTextKeyWithAuthen(){
		int ret=0;
		Log.v(TAG, "loadPlainTextKeyWithAuthen");
		KeyHandle desiredHandle = new KeyHandle(0,1);
		desiredHandle.mKeyId=1;
		desiredHandle.mKeySystem= 2;
		desiredHandle.mKapId.mRegionId = 4;
		desiredHandle.mKapId.mKapNum = 5;
		KeyCfg keyCfg = new KeyCfg((byte)1,'A','C',(byte)0,(byte)83);
		byte[] clrKeyData = new byte[]{(byte)'9',(byte)'8',(byte)'7',(byte)'6',(byte)'5',
				  (byte)'4',(byte)'3',(byte)'2',(byte)'1',(byte)'0',};
		AuthenDataForLoadPlainTextKey toBeAuthenticated = new AuthenDataForLoadPlainTextKey();
		toBeAuthenticated.mPassWord1 = "123456";
		toBeAuthenticated.mPassWord2 = "234567";
		ret = mPinpadDevice.loadPlainTextKeyWithAuthen(desiredHandle,keyCfg,clrKeyData,toBeAuthenticated);
		return ret;
	}

	/**
	 * Reads KAP 2/1 into an empty KapInfo and dumps it whatever ret is.
	 */
	public int getKapInfo(){
		int ret=0;
		Log.v(TAG, "getKapInfo");
		KapId kapId = new KapId(2,1);
		KapInfo kapInfo = new KapInfo();
		ret = mPinpadDevice.getKapInfo(kapId,kapInfo);
		dump_KapInfo(kapInfo);
		return ret;
	}
	
	/**
	 * keyIdsList holds three ids. Only the first actualKeysNum are logged, so the device must
	 * report no more than 3.
	 */
	public int getExistentKeyIdsInKeySystem(){
		int ret=0;
		Log.v(TAG, "getExistentKeyIdsInKeySystem");
		KapId kapId = new KapId(3,3);
		int[] keyIdsList = new int[3];
		for(int i=0;i<3;i++)
		{
			keyIdsList[i]=0;
		}
		IntWraper actualKeysNum = new IntWraper();
		ret = mPinpadDevice.getExistentKeyIdsInKeySystem(kapId,1,(byte)2,3,keyIdsList,actualKeysNum);
		Log.v(TAG, "getExistentKeyIdsInKeySystemactualKeysNum"+actualKeysNum.mIntValue);
		for(int i=0;i<actualKeysNum.mIntValue;i++)
		{
			Log.v(TAG, "getExistentKeyIdsInKeySystemkeyIdsList="+keyIdsList[i]);
		}
		return ret;
	}
	
	/**
	 * Starts keypad PIN entry; events come back through mPinEntryEventListener and not through the
	 * return value.
	 */
	public int startPinEntry(){
		int ret=0;
		// The card number here is raw byte values 18 to 25, not ASCII digits, and the length list
		// is the plain values 4, 6 and 8; the touch and IC card variants use ASCII characters for
		// both.
		byte[] cardNo=new byte[]{(byte)18,(byte)19,(byte)20,(byte)21,(byte)25,(byte)24,(byte)23,(byte)22,};
		byte[] pinLenTypesList=new byte[]{(byte)4,(byte)6,(byte)8,};
				
		Log.v(TAG, "startPinEntry");
		PinEntryCfg pinEntryCfg = new PinEntryCfg();
		pinEntryCfg.mPinBlockFormat=(byte)0;
		pinEntryCfg.mPinEncMode=(byte)0;
		pinEntryCfg.mPinEntryTimeout=300;
		pinEntryCfg.mPinEntryWorkMode=(byte)0;
		pinEntryCfg.mReactionMode=(byte)15;
		pinEntryCfg.mTimeoutBetweenPinKeys=60;
		pinEntryCfg.mCardNo=cardNo;
		pinEntryCfg.mPinLenTypesList = pinLenTypesList;
		// Key id 23 in KAP 0/0 is the key that loadEncKey stores, so that key must be loaded
		// before this call.
		pinEntryCfg.mPinKey = new KeyHandle();
		pinEntryCfg.mPinKey.mKeyId = 23;
		pinEntryCfg.mPinKey.mKeySystem = 0;
		pinEntryCfg.mPinKey.mKapId.mRegionId = 0;
		pinEntryCfg.mPinKey.mKapId.mKapNum = 0;
		
		ret = mPinpadDevice.startPinEntry(mPinEntryEventListener,pinEntryCfg);
		return ret;
	}
	
	/**
	 * Uses work mode 5 and reaction mode 10, where startPinEntry uses 0 and 15, and takes the PIN
	 * key 1/2/4/5.
	 */
	public int startTouchScreenPinEntry(){
		int ret=0;
		byte[] cardNo=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',};
		byte[] pinLenTypesList=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',
								 (byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
				
		Log.v(TAG, "startTouchScreenPinEntry");
		SoftPinpadLayout layout = new SoftPinpadLayout(1,1,20,10,2);
		// Fills indexes 0 and 1 of mPinButtonLayoutList, so the layout must hold at least two
		// entries; both buttons get the same position, size and key code.
		for(int i=0;i<2;i++)
		{
			layout.mPinButtonLayoutList[i].mX=1;
			layout.mPinButtonLayoutList[i].mY=2;
			layout.mPinButtonLayoutList[i].mWidth=20;
			layout.mPinButtonLayoutList[i].mHeight=10;
			layout.mPinButtonLayoutList[i].mKeyCode=(byte)'0';
		}
		PinEntryCfg pinEntryCfg = new PinEntryCfg();
		pinEntryCfg.mPinBlockFormat=(byte)0;
		pinEntryCfg.mCardNo=cardNo;
		pinEntryCfg.mPinEncMode=(byte)0;
		pinEntryCfg.mPinEntryTimeout=300;
		pinEntryCfg.mPinEntryWorkMode=(byte)5;
		pinEntryCfg.mPinKey = new KeyHandle(0,1);
		pinEntryCfg.mPinKey.mKeyId=1;
		pinEntryCfg.mPinKey.mKeySystem=2;
		pinEntryCfg.mPinKey.mKapId.mRegionId = 4;
		pinEntryCfg.mPinKey.mKapId.mKapNum = 5;
		pinEntryCfg.mPinLenTypesList = pinLenTypesList;
		pinEntryCfg.mReactionMode=(byte)10;
		pinEntryCfg.mTimeoutBetweenPinKeys=60;
		ret = mPinpadDevice.startTouchScreenPinEntry(mPinEntryEventListener, layout, pinEntryCfg);
		return ret;
	}
	
	/**
	 * Passes the char 'c' as the cancel argument.
	 */
	public int cancelPinEntry(){
		int ret=0;
		Log.v(TAG, "cancelPinEntry");
		ret = mPinpadDevice.cancelPinEntry('c');
		return ret;
	}
	
	public int injectPinEntryFuncKey(){
		int ret=0;
		Log.v(TAG, "injectPinEntryFuncKey");
		ret = mPinpadDevice.injectPinEntryFuncKey(3);
		return ret;
	}
	
	/**
	 * Reads the current pin-entry state on demand into an empty PinEntryInfo and dumps it whatever
	 * ret is.
	 */
	public int getPinEntryInfo(){
		int ret=0;
		Log.v(TAG, "getPinEntryInfo");
		PinEntryInfo pinEntryInfo = new PinEntryInfo();
		ret = mPinpadDevice.getPinEntryInfo(pinEntryInfo);
		dump_PinEntryInfo(pinEntryInfo);
		return ret;
	}
	
	/**
	 * Builds the same entry config as the touch-screen variant, adds an IC card verify config, and
	 * passes both listeners so that entry events and the offline verify result arrive separately.
	 */
	public int startPinEntryAndVerifyWithIcCard(){
		int ret=0;
		byte[] cardNo=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',};
		byte[] pinLenTypesList=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',
								 (byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
		byte[] random=new byte[]{(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',
				(byte)'6',};
		byte[] expiredDate=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',
										(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
		byte[] hash=new byte[]{(byte)'7',(byte)'8',(byte)'4',(byte)'5',(byte)'6',};
		byte[] rid=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',
							   (byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
		Log.v(TAG, "startPinEntryAndVerifyWithIcCard");
		PinEntryCfg pinEntryCfg = new PinEntryCfg();
		pinEntryCfg.mPinBlockFormat=(byte)0;
		pinEntryCfg.mCardNo=cardNo;
		pinEntryCfg.mPinEncMode=(byte)0;
		pinEntryCfg.mPinEntryTimeout=300;
		pinEntryCfg.mPinEntryWorkMode=(byte)5;
		pinEntryCfg.mPinKey = new KeyHandle(0,1);
		pinEntryCfg.mPinKey.mKeyId=1;
		pinEntryCfg.mPinKey.mKeySystem=2;
		pinEntryCfg.mPinKey.mKapId.mRegionId = 4;
		pinEntryCfg.mPinKey.mKapId.mKapNum = 5;
		pinEntryCfg.mPinLenTypesList = pinLenTypesList;
		pinEntryCfg.mReactionMode=(byte)10;
		pinEntryCfg.mTimeoutBetweenPinKeys=60;
		
		// The verify key's hash flag is set to 1 together with a 5-byte hash, and its index is set
		// to 2.
		PinVerifyCfg pinVerifyCfg = new PinVerifyCfg();
		pinVerifyCfg.mFmtOfPin=(byte)1;
		pinVerifyCfg.mIcCardToken=(byte)2;
		pinVerifyCfg.mRandom=random;
		pinVerifyCfg.mVerifyCmdFmt=(byte)0;
		// cardNo is one array object used for mCardNo, mExp and mMod. Changing its contents
		// changes all three.
		pinVerifyCfg.mPinKey.mExp=cardNo;
		pinVerifyCfg.mPinKey.mExpiredDate = expiredDate;
		pinVerifyCfg.mPinKey.mHash = hash;
		pinVerifyCfg.mPinKey.mHasHash = 1;
		pinVerifyCfg.mPinKey.mIndex = 2;
		pinVerifyCfg.mPinKey.mMod = cardNo;
		pinVerifyCfg.mPinKey.mRid = rid;
		ret = mPinpadDevice.startPinEntryAndVerifyWithIcCard(mPinEntryEventListener,mOfflinePinVerifyListener,pinEntryCfg,pinVerifyCfg);
		return ret;
	}
	
	/**
	 * Same request data as startPinEntryAndVerifyWithIcCard plus a two-button soft layout; the
	 * layout is passed between the entry config and the verify config.
	 */
	public int startTouchScreenPinEntryAndVerifyWithIcCard(){
		int ret=0;
		byte[] cardNo=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',};
		byte[] pinLenTypesList=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',
								 (byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
		byte[] random=new byte[]{(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',
				(byte)'6',};
		byte[] expiredDate=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',
										(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
		byte[] hash=new byte[]{(byte)'7',(byte)'8',(byte)'4',(byte)'5',(byte)'6',};
		byte[] rid=new byte[]{(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',
							   (byte)'7',(byte)'8',(byte)'9',(byte)'4',(byte)'5',(byte)'6',};
		Log.v(TAG, "startTouchScreenPinEntryAndVerifyWithIcCard");
		PinEntryCfg pinEntryCfg = new PinEntryCfg();
		pinEntryCfg.mPinBlockFormat=(byte)0;
		pinEntryCfg.mCardNo=cardNo;
		pinEntryCfg.mPinEncMode=(byte)0;
		pinEntryCfg.mPinEntryTimeout=300;
		pinEntryCfg.mPinEntryWorkMode=(byte)5;
		pinEntryCfg.mPinKey = new KeyHandle(0,1);
		pinEntryCfg.mPinKey.mKeyId=1;
		pinEntryCfg.mPinKey.mKeySystem=2;
		pinEntryCfg.mPinKey.mKapId.mRegionId = 4;
		pinEntryCfg.mPinKey.mKapId.mKapNum = 5;
		pinEntryCfg.mPinLenTypesList = pinLenTypesList;
		pinEntryCfg.mReactionMode=(byte)10;
		pinEntryCfg.mTimeoutBetweenPinKeys=60;
	
		PinVerifyCfg pinVerifyCfg=new PinVerifyCfg();
		pinVerifyCfg.mFmtOfPin=(byte)1;
		pinVerifyCfg.mIcCardToken=(byte)2;
		pinVerifyCfg.mRandom=random;
		pinVerifyCfg.mVerifyCmdFmt=(byte)0;
		// As in the keypad variant, the cardNo array is shared by mCardNo, mExp and mMod.
		pinVerifyCfg.mPinKey.mExp=cardNo;
		pinVerifyCfg.mPinKey.mExpiredDate=expiredDate;
		pinVerifyCfg.mPinKey.mHash=hash;
		pinVerifyCfg.mPinKey.mHasHash=1;
		pinVerifyCfg.mPinKey.mIndex=2;
		pinVerifyCfg.mPinKey.mMod=cardNo;
		pinVerifyCfg.mPinKey.mRid=rid;
		
		// As in startTouchScreenPinEntry, both buttons share one position, size and key code, and
		// the list must have at least two slots.
		SoftPinpadLayout layout = new SoftPinpadLayout(1,1,20,10,2);
		for(int i=0;i<2;i++)
		{
			layout.mPinButtonLayoutList[i].mX=1;
			layout.mPinButtonLayoutList[i].mY=2;
			layout.mPinButtonLayoutList[i].mWidth=20;
			layout.mPinButtonLayoutList[i].mHeight=10;
			layout.mPinButtonLayoutList[i].mKeyCode=(byte)'0';
		}
		ret = mPinpadDevice.startTouchScreenPinEntryAndVerifyWithIcCard(mPinEntryEventListener,mOfflinePinVerifyListener,pinEntryCfg,layout,pinVerifyCfg);
		return ret;
	}
	
	/*This function is used to test function start PinEntry */
	public void testPinEntryCallback() {
		// Runs in order: format, read info, load key 16, check and KCV it, switch KAP 0/0 to work
		// mode and read the mode, derive key 23 from 16, KCV key 23, and start PIN entry with key
		// 23. Each step's code is logged, but a failure does not stop the sequence.
		int ret = 0;	
		Log.v(TAG, "testPinEntryCallback");
		ret=formatPinpad();
		Log.v(TAG, "formatPinpad,ret ="+ret);
		ret=getPinpadInfo();
		Log.v(TAG, "getPinpadInfo,ret ="+ret);
		ret=loadPlainTextKey();
		Log.v(TAG, "loadPlainTextKey,ret ="+ret);
		ret=checkKey();
		Log.v(TAG, "checkKey,ret ="+ret);
		ret=getKcv();
		Log.v(TAG, "getKcv,ret ="+ret);
		ret=switchKapToWorkMode();
		Log.v(TAG, "switchKapToWorkMode,ret ="+ret);
		ret=getKapMode();
		Log.v(TAG, "getKapMode,ret ="+ret);
		ret=loadEncKey();
		Log.v(TAG, "loadEncKey,ret ="+ret);
		// Repeats getKcv inline but for key id 23, the key that loadEncKey just stored, because
		// getKcv itself always reads id 16.
		Log.v(TAG, "getKcv");
		KeyHandle keyHandle = new KeyHandle();
		keyHandle.mKeyId=23;
		keyHandle.mKeySystem= 0;
		keyHandle.mKapId.mRegionId = 0;
		keyHandle.mKapId.mKapNum = 0;
		byte[] kcvVal = new byte[4];
		for(int i=0;i<4;i++)
		{
			kcvVal[i]=(byte)'0';				
		}
		ret = mPinpadDevice.getKcv(keyHandle,kcvVal);
		for(int i=0;i<4;i++)
		{
			Log.v(TAG, "getKcvkcvVal=" + kcvVal[i]);				
		}
		Log.v(TAG, "getKcv,ret ="+ret);
		ret=startPinEntry();
		Log.v(TAG, "startPinEntry,ret ="+ret);
		
		// Sleeps in one-second steps without end; only an interrupt breaks out. Since run was
		// called directly from main, this blocks the main thread, and the listener's logging is
		// the only further output.
		while (true) {
	        try {
	            sleep(1000);
	        } catch (InterruptedException e) {
	            break;
	        }
	    }
	}
}
