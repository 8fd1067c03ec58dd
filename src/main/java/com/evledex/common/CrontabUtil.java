/*
 * Decides whether a task is due now from a five-field string of minute, hour, day, month and
 * weekday, firing each task id once per matching period. A * means any value; analysis stores it
 * as -1 for minute and hour and as 0 for the other fields. isDue records a fired id in
 * GlobalCfg.history and removes it once the time stops matching, so the task can fire again later.
 */
package com.evledex.common;

import android.util.Log;

import com.evledex.constants.GlobalCfg;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CrontabUtil{
	private static String TAG = CrontabUtil.class.getSimpleName();
	private int min = 0;
	private int hour = 0;
	private int day = 0;
	private int month = 0;
	private int week = 0;
	
	/**
	 * Any field count other than five returns false. A non-numeric field makes Integer.valueOf
	 * throw NumberFormatException, which is not caught here.
	 */
	private boolean analysis(String data){
		boolean flags = false;
		String[] arr = data.split(" ");
		if(arr.length == 5){
			if(arr[0].equalsIgnoreCase("*")){
				min = -1;
			}else{
				min = Integer.valueOf(arr[0]);
			}
			if(arr[1].equalsIgnoreCase("*")){
				hour = -1;
			}else{
				hour = Integer.valueOf(arr[1]);
			}
			if(arr[2].equalsIgnoreCase("*")){
				day = 0;
			}else{
				day = Integer.valueOf(arr[2]);
			}
			if(arr[3].equalsIgnoreCase("*")){
				month = 0;
			}else{
				month = Integer.valueOf(arr[3]);
			}
			if(arr[4].equalsIgnoreCase("*")){
				week = 0;
			}else{
				week = Integer.valueOf(arr[4]);
			}
			flags = true;
		}
		return flags;
	}
	
	private Calendar convertToDate(){
		Calendar cal = null;
		if(week != 0){
			try {
				cal = DateTimeUtil.getDateFromWeek(new Date(), "yyyy-MM-dd HH:mm", week);
			} catch (ParseException e) {
				Log.d("mobile",e.toString());
				cal = Calendar.getInstance();
			}
		}else{
			cal = Calendar.getInstance();
		}
		return cal;
	}
	
	/**
	 * A three-token string such as 8 - 12 becomes * h * * * with h drawn from 8 to 11 via
	 * nextInt(4) + 8. If max is not above min, or the count is neither 3 nor 5, the result is
	 * empty.
	 */
	public static String getCrontabStr(String data){
		String[] array = data.split(" ");
		String resData = "";
		if(array.length == 5){
			resData = data;
		}else if(array.length == 3){
			int min = Integer.valueOf(array[0]);
			int max = Integer.valueOf(array[2]);
			if(max > min){
				Random random = new Random();
				resData =  "* " + (random.nextInt(max - min) + min) + " * * *";
				DebugLog.d(TAG,"后台配置产生的随机时间：" +resData, false);
			}
		}
		return resData;
	}
	
	
	public boolean isDue(int taskid, String data){
		boolean flags = false;
		long ts = DateTimeUtil.getTimeStamp();
		if(analysis(data)){
			Calendar nowDate = convertToDate();
			// When a weekday is set, day and month are not checked.
			if(week != 0 && (nowDate.get(Calendar.MINUTE) == min || min == -1 ) && (nowDate.get(Calendar.HOUR_OF_DAY) == hour || hour == -1)){
				if(!GlobalCfg.history.containsKey(taskid)){
					GlobalCfg.history.put(taskid, ts);
					flags = true;
				}
			}else if(week == 0 && (nowDate.get(Calendar.MINUTE) == min || min == -1 ) && (nowDate.get(Calendar.HOUR_OF_DAY) == hour || hour == -1) &&
					(nowDate.get(Calendar.DAY_OF_MONTH) == day || day == 0) && (nowDate.get(Calendar.MONTH) + 1 == month || month == 0)){
				if(!GlobalCfg.history.containsKey(taskid)){
					GlobalCfg.history.put(taskid, ts);
					flags = true;
				}
			}else{
				GlobalCfg.history.remove(taskid);
			}
		}
		return flags;
	}
}
