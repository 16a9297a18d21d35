/*
 * Static helpers for a security framework extension. On class load, a static block loads a native
 * library and runs the package manager's info command to capture the fse_jni version line. The
 * product state is read through a native method that relies on that library, and state codes are
 * mapped to labels. The remaining helpers build tab indents and dump bytes to the log. A failed
 * library load is only logged, so later native calls may fail.
 */
package com.landicorp.security.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
	private static final String TAG = "SecurityUtils";
	private static final boolean DEBUG = true;
	private static String FSE_JNI_VERSION = "";
	 /**
     * product states
     */
    public static final int PS_MANU = 0;
    public static final int PS_NORMAL = 1;
    public static final int PS_REPAIR = 2;
    public static final int PS_MOCKUP = 3;
    
	private static void logDebug(String msg){
		if(DEBUG){
			Log.d(TAG, msg);
		}
	}
	
	private static void logInfo(String msg){
		Log.i(TAG, msg);
	}
	
	private static void logWarning(String msg){
		Log.w(TAG, msg);
	}
	
	private static void logError(String msg){
		Log.e(TAG, msg);
	}
	
	/**
	 * Logs one debug line per byte as two-digit hex with a trailing comma, each prefixed by
	 * indentNum tabs. A null array logs "null" instead.
	 */
	public final static void dumpByteArray(String tag, byte[] toDump, int indentNum){
		String indents = "";
		int i = 0;
		for(i = 0; i < indentNum; i++){
			indents += "\t";
		}
		if(toDump == null){
			Log.d(tag, indents + "null");
			return;
		}
		for(i = 0; i < toDump.length; i++){
			Log.d(tag, indents + String.format("0x%02x, ", toDump[i]));
		}
	}
	
	public static String getIndentStr(int indentLevel){
		String indentStr = "";
		// The indent is capped at 16 tabs: 20 gives 16, and zero or a negative level gives an
		// empty string.
		if(indentLevel >= 16){
			indentLevel = 16;
		}
		for(int i = 0; i < indentLevel; i++){
			indentStr += "\t";
		}
		return indentStr;
	}
	
	// Loads the native library and reads the installed fse_jni package version
	static{
		logDebug("to load native lib.");
		try{
			System.loadLibrary("_framework_security_ext");
		}catch(UnsatisfiedLinkError e){
			Log.e(TAG, "can not load native lib.");
		}
		
		final String strVers = "Version: ";
		final String fseJniPkgName = "fse_jni";
		final String command = "/usr/bin/PackageManager info ".concat(fseJniPkgName);  
    	Process process = null;  
    	try {  
    		process = Runtime.getRuntime().exec(command);
    		// Reads the command's output as GB2312 and keeps the text after "Version: " on the
    		// first matching line. If no line matches or exec fails, the version stays empty.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "GB2312"));
    		String strLine = null;  
    		while ((strLine = reader.readLine()) != null) {
    			if (strLine.startsWith(strVers)) {
    				FSE_JNI_VERSION = strLine.substring(strVers.length());
    				logDebug("Utils get fse jni version :" + FSE_JNI_VERSION);
    				break;   				
    			}    
    		}
    	} 
    	catch (IOException e) {  
    		e.printStackTrace();
    	}
    	finally {
    		// Releases the command's pipes and ends it, also after an early break or a read error.
    		if (process != null) {
    			process.destroy();
    		}
    	}
	}
	
	/**
	 * 获取产品状态
	 * @return 产品状态 0 PS_MANU 出厂模式 1 PS_NORMAL 正常模式 2 PS_REPAIR 维修模式 3 PS_MOCKUP 概念机模式 -1 获取失败
	 */
    public static int getProductState(){
    	// Stays -1 if the native call throws an Exception.
    	int productState = -1;
		try {
			productState = getProductState_native();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productState;
	}
    
    private native static int getProductState_native();
    
    /**
     * 产品装态转化为字符串
     * @param productState 产品装态
     * @return 产品装态字符串 返回未知装态
     */
    public static String convertProductStateToStr(int productState){
    	switch(productState){
    	case PS_NORMAL:
    		return "normal";
    	case PS_REPAIR:
    		return "repair";
    	case PS_MOCKUP:
    		return "mockup";
    	case PS_MANU:
    		return "manu";
    	default:
    		// Codes outside 0 to 3 are labelled with their number, so -1 from getProductState
    		// becomes "unknown state : -1".
    		return "unknown state : ".concat(String.valueOf(productState));
    	}
    }
     
    
}
