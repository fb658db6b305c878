package com.JalriZo;

import android.util.Log;

/**
 * Class to Manage the application specific logging
 *
 */
public class LogUtils{
	
	//Application Log Flags and Markers
	private static final boolean IS_DEBUG_MODE = false;	
	
	/**
	 * Every message goes out under this one tag, with the class tag folded into the message text.
	 */
	private static final String APP_TAG = "## CFS ##";

	
	/**
	 * Debug version on Log.d for debugging
	 * @param classTag The TAG marking the class that is printing out the debug info
	 * @param message The debug message
	 */
	public static void debug(String classTag, String message){
		// With IS_DEBUG_MODE false, debug output is never written. Warnings and errors are always
		// written.
		if(IS_DEBUG_MODE){
			Log.d(APP_TAG, classTag + " : " + message);
		}
	}
	
	
	/**
	 * Error Log
	 * @param classTag The TAG marking the class that is printing out the Error info
	 * @param message The Error message
	 * @param e The Exception
	 */
	public static void error(String classTag, String message, Exception e){
		Log.e(APP_TAG, classTag + " : " + message);
		
		if(e != null){
		    Log.e(APP_TAG, e.toString());
			// The stack trace is logged one frame per call, at the same level and under the same
			// tag as the message.
			for(StackTraceElement el : e.getStackTrace()){
			    Log.e(APP_TAG, el.toString());
			}
		}
		
	}
	
	
	/**
	 * Warning Log
	 * @param classTag The TAG marking the class that is printing out the Warning
	 * @param message The warning message
	 * @param e The Exception
	 */
	public static void warning(String classTag, String message, Exception e){
		Log.w(APP_TAG, classTag + " : " + message);
		if(e != null){
			Log.w(APP_TAG, e.toString());
			for(StackTraceElement el : e.getStackTrace()){
				Log.w(APP_TAG, el.toString());
			}
		}		
	}
	
	
	public static Boolean isDebugMode(){
		return IS_DEBUG_MODE;
	}
	
	
}
