/*
 * Writes debug messages to logcat and also appends them, timestamped, to the text file at
 * Constants.logFileName. Write failures are printed and never rethrown to the caller.
 */
package com.synenix.droidnotifications;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {


	public static void d(String tag, String msg){
		Log.d(tag, msg);
		try {
			writeLog(tag, msg);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Logs to logcat, then appends only while the file has at most 26000 lines; above that it
	 * passes the file name, tag and message to Commons.removeLines instead.
	 */
	public static void removeLines(String tag, String msg){
		Log.d(tag, msg);
		try {
			if(Commons.countLines(Constants.logFileName) > 26000){
				Commons.removeLines(Constants.logFileName, tag, msg);
			}else{
				writeLog(tag, msg);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Opens the file in append mode on every call and writes one line: the timestamp, five spaces,
	 * the tag, two spaces, then the message.
	 */
	public static void writeLog(String TAG, String exceptionStr){
		FileWriter out = null;
		try {
			out = new FileWriter(new File(Constants.logFileName),true);
			PrintWriter printWriter = new PrintWriter(out);
			
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			String datestamp = format.format(new Date());
		
			printWriter.println(datestamp+"     "+TAG+"  "+exceptionStr);
			
			printWriter.flush();
			printWriter.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The logcat call is guarded on its own so that a failure there still lets the file write run;
	 * the file gets the message line followed by one line per stack frame.
	 */
	public static void e(String TAG, Throwable t) {

		try {
			Log.e(TAG, t.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			FileWriter out = new FileWriter(new File(Constants.logFileName),true);
			PrintWriter printWriter = new PrintWriter(out);
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			StackTraceElement[] stackTraceElements = t.getStackTrace();

			String datestamp = format.format(new Date());
			printWriter.println(datestamp+"     "+TAG+"  "+t.getMessage());
			
			
			for (int i = 0; i < stackTraceElements.length; i++) {
				printWriter.println(stackTraceElements[i].toString());	
			}
			
			printWriter.flush();
			printWriter.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

}
