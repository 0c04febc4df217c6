/*
 * Static helpers that name, format, append and read per-day purchase log files. createFileName and
 * checkTodayDate build the same unpadded year-month-day digits, so the part of a file name before
 * its first underscore can be matched against today. readStrFromGooglePlayConsume turns payment
 * fields and DalleRio static state into one text line, saveToFile appends it, and getInfoFromFile
 * reads a whole file back.
 */
package com.dallerio.android.googleinapp.purchasefile;

import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class DalleRioPurchaseLogSaveToFile {
	public static DalleRioPurchaseLogSaveToFile insatance;
	private static final String TAG = "uploadFile";
	private static final int TIME_OUT = 100000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码
	
	
	public DalleRioPurchaseLogSaveToFile(Context context) {
		super();
	}
	
	public static synchronized DalleRioPurchaseLogSaveToFile getInsatnce(Context context){
		
		if(insatance==null){
			insatance=new DalleRioPurchaseLogSaveToFile(context);
		}
		
		return insatance;
	}

	/**
	 * Digits are joined without zero padding, so the string's length changes with the month and
	 * day. Locale.CHINA picks calendar conventions, not the time zone, so the date follows the
	 * device's default time zone.
	 */
	public static String checkTodayDate(){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "" + month + "" + day;
	}
	/**
	 * The name is the date, GAME_ID, udid and MAC address joined by underscores, with .log
	 * appended. udid also comes from getLocalMacAddress, so that value appears twice, and the date
	 * part matches checkTodayDate.
	 */
	public static StringBuilder createFileName(Context context){
		Calendar cal = Calendar.getInstance(Locale.CHINA);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        StringBuilder builder2 = new StringBuilder();
        builder2.append(year).append(month).append(day);
        String udid=DalleRioUtil.getLocalMacAddress(context);
        StringBuilder builder3=new StringBuilder();
        builder3.append(builder2.toString()).append("_").append(DalleRio.GAME_ID)
         .append("_").append(udid).append("_").append(DalleRioUtil.getLocalMacAddress(context))
         .append(".log");
        return builder3;
	}
	
	/**
	 * 格式化存储到文件的内容
	 * @return
	 */

	public static String readStrFromGooglePlayConsume(Context context,String pay_ext,String pay_amount,
			String pay_currency,String server_id,String item,String package_name,String orderId,String token){
		// Uses the default-locale calendar for a human-readable timestamp with Chinese unit
		// markers; this time is part of the record text only, not of the file name.
		Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int minute=cal.get(Calendar.MINUTE);
        int second=cal.get(Calendar.SECOND);
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("年").append(month).append("月").append(day)
        .append("日").append(hour).append("时").append(minute).append("分").append(second).append("秒");
        DalleRioLogUtil.i(TAG,"存入文件时间："+builder);
        StringBuilder sb=new StringBuilder();
        // Each record is one line ending in a newline, with fields separated by " ; ", so appended
        // records stay one per line; the sign field holds the login token.
        sb.append("googleplayconsume:").append(builder).append("  ")
         .append("product_id:").append(DalleRio.GAME_ID).append(" ; ")
		 .append("v:").append("1.4.0").append(" ; ")
		 .append("sign:").append(DalleRio.LOGIN_AUTH_TOKEN).append(" ; ")
		 .append("cid：").append(DalleRio.PAYCHANNEL).append(" ; ")
		 .append("pay_ext：").append(pay_ext).append(" ; ")
		 .append("pay_amount:").append(pay_amount).append(" ; ")
		 .append("pay_currency:").append(pay_currency).append(" ; ")
		 .append("server_id:").append(server_id).append(" ; ")
		 .append("item:").append(item).append(" ; ")
		 .append("package_name:").append(package_name).append(" ; ")
		 .append("orderId:").append(orderId).append(" ; ")
		 .append("token:").append(token).append(" ; ")
		 .append("\n");
		
	return sb.toString();
	}
	/**
	 * 存log日志文件
	 * @param context
	 * @param textContent
	 * @param targetFile
	 * @return
	 */
	public static boolean saveToFile(Context context,String textContent, File targetFile){
		boolean flag=true;
		try{		 
		// Opening with append set to true creates the file if it is absent and adds to its end
		// otherwise, and the bytes use the platform default charset. Any failure returns false
		// after it is reported.
		FileOutputStream fos=new FileOutputStream(targetFile, true);	
		fos.write(textContent.getBytes());
		fos.close();
		}catch(Exception e){
			flag=false;
			DalleRioExceptionUtil.handle(e);
		}
		return flag;
	}
	/**
	 * 读取log日志内容
	 * @param context
	 * @param targetFile
	 * @return
	 */
	public static String getInfoFromFile(Context context,File targetFile){
		String info="";
		try{
			FileInputStream fis=new FileInputStream(targetFile);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int len=0;
			// Only the write is inside the loop, and the lines below run once after end of file.
			// On any failure the empty string is returned.
			while((len=fis.read(buffer))!=-1)
			     baos.write(buffer,0,len);
			     byte[] data = baos.toByteArray();
			     info=new String(data);
			     fis.close();
		   }catch (Exception e) {
			   DalleRioExceptionUtil.handle(e);
		   }
		return info;
	}
	
}
