/*
 * Appends a formatted purchase record to a per-day log file in gaea_docs/pay_log under the app's
 * files directory. It relies on the DalleRio.Log_instace helper for the day's file name, the
 * record text, and writing and reading back. Files whose name starts with a date other than today
 * are deleted, and the record is written to today's file; the read after each write only logs the
 * file length. Any exception, including one from a file name without an underscore, ends the
 * method and goes to the shared handler.
 */
package com.dallerio.android.googleinapp.purchasefile;

import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;

import java.io.File;

public class DalleRioPurchaseLogManager {
	
	private static final String TAG="DalleRioPurchaseLogManager";
	public static DalleRioPurchaseLogManager insatanceManage;
	
	public DalleRioPurchaseLogManager(Context context) {
		super();
	}

/**
 * 获取本类实例对象
 * @param context
 * @return
 */
	public static synchronized DalleRioPurchaseLogManager getInsatnce(Context context){	
		if(insatanceManage==null){
			insatanceManage=new DalleRioPurchaseLogManager(context);
		}
		return insatanceManage;	
	}
	
/**
 * 管理本地存储log日志
 */
	public void DalleRioPurchaseLogManage(final Context context,String pay_ext,String pay_amount,
			String pay_currency,String server_id,String item,String package_name,String orderId,String token){
		try{
			
			DalleRioLogUtil.i(TAG, context.getFilesDir()+"");
			// mkdirs creates the whole gaea_docs/pay_log path when it is missing; its result is
			// not checked, so the listing below decides what happens next.
			File newfile=new File(context.getFilesDir()+"/gaea_docs/pay_log");
			if(!newfile.exists()){
				newfile.mkdirs();
				DalleRioLogUtil.i(TAG, "1:"+newfile.getAbsolutePath());

			}else{
				DalleRioLogUtil.i(TAG, "2:"+newfile.getAbsolutePath());

			}
			// The listing is taken once, and deletions and new files made below do not change this
			// array, which both loops walk.
			File file[] = new File(context.getFilesDir() + "/gaea_docs/pay_log").listFiles();
			DalleRioLogUtil.i(TAG,"----------");
			// When the folder is empty, the record goes straight into a new file named for today.
			if(file.length==0){
				DalleRioLogUtil.i(TAG, "all files is null");
				final File logfile=new File(context.getFilesDir()+"/gaea_docs/pay_log",DalleRio.Log_instace.createFileName(context).toString());
				final String str=DalleRio.Log_instace.readStrFromGooglePlayConsume(context,pay_ext,pay_amount,pay_currency,server_id
						,item,package_name,orderId, token);
				boolean flag=DalleRio.Log_instace.saveToFile(context, str, logfile);
				DalleRioLogUtil.i(TAG, "保存内容到文件："+flag);
				if(flag){
					DalleRioLogUtil.i(TAG, "读取："+DalleRio.Log_instace.getInfoFromFile(context, logfile).length());
				}
		                   new Thread(){  
                               
		                        public void run() { 
		                        }}.start();

			}else if(file.length>0){
				DalleRioLogUtil.i(TAG, "all files is not null");
				DalleRioLogUtil.i(TAG, "all files length:"+file.length);
				for(int i=0;i<file.length;i++){
					DalleRioLogUtil.i(TAG, "file begin list");
					File whichfile=file[i];
					DalleRioLogUtil.i(TAG, whichfile.getName());
					StringBuilder sb=new StringBuilder(whichfile.getName());
					// Splitting with a limit of two leaves str[0] as the date part that
					// createFileName puts before the first underscore, which matches the digits
					// built by checkTodayDate.
					String[] str= sb.toString().split("_", 2);
					DalleRioLogUtil.i(TAG, str[0]);
					DalleRioLogUtil.i(TAG, str[1]);
					// A stale file is deleted, and only if the deletion succeeds is the record
					// appended to today's file, which is created when absent.
					if(!str[0].equals(DalleRio.Log_instace.checkTodayDate())){				
						boolean iflag=whichfile.delete();
						if(iflag){
							DalleRioLogUtil.i(TAG, "由于"+whichfile+"是昨天的文件，删除成功");
							File file_other=new File(context.getFilesDir()+"/gaea_docs/pay_log",DalleRio.Log_instace.createFileName(context).toString());
							String str_other=DalleRio.Log_instace.readStrFromGooglePlayConsume(context,pay_ext,
									pay_amount,pay_currency,server_id,item,package_name,orderId,token);
							DalleRioLogUtil.i(TAG, "需要写入的信息："+str_other.length());
							boolean flag_other=DalleRio.Log_instace.saveToFile(context, str_other, file_other);
							DalleRioLogUtil.i(TAG, "保存内容到文件："+flag_other);
							if(flag_other){
							DalleRioLogUtil.i(TAG, "读取："+DalleRio.Log_instace.getInfoFromFile(context, file_other).length());
							}

						   new Thread(){     
	                            public void run() { 
	                       	 }}.start();
							
				
						}		

					}
						DalleRioLogUtil.i(TAG, "今天的文件格式："+DalleRio.Log_instace.createFileName(context).toString());
						DalleRioLogUtil.i(TAG, "文件夹中的文件格式："+whichfile.getName());

					// A file already named for today gets the record appended in place.
					if(DalleRio.Log_instace.createFileName(context).toString().equals(whichfile.getName())){
						DalleRioLogUtil.i(TAG, "文件夹中有今天的文件");
						File file_first=whichfile;
						String str_first=DalleRio.Log_instace.readStrFromGooglePlayConsume(context,pay_ext,pay_amount,pay_currency,server_id,item,package_name,orderId,token);
						DalleRioLogUtil.i(TAG, "需要写入的信息："+str_first.length());
						boolean flag_first=DalleRio.Log_instace.saveToFile(context, str_first, file_first);
						DalleRioLogUtil.i(TAG, "保存内容到文件："+flag_first);
						if(flag_first){
							DalleRioLogUtil.i(TAG, "读取："+DalleRio.Log_instace.getInfoFromFile(context, file_first).length());

						}
						   new Thread(){     
	                            public void run() { 
	                       	 }}.start();
					}
	
				}			
				// This pass appends the record to today's file once for each listed entry whose
				// name is not today's name. For a folder holding one stale file, the first loop
				// writes once and this loop writes again.
				for(int i=0;i<file.length;i++){
					DalleRioLogUtil.i(TAG, "file begin list");
				   File final_file=file[i];
				   String final_str=final_file.getName();
					if(!final_str.equals(DalleRio.Log_instace.createFileName(context).toString())){
                        DalleRioLogUtil.i(TAG, "文件夹中没有今天的文件");
						final_file=new File(context.getFilesDir()+"/gaea_docs/pay_log",DalleRio.Log_instace.createFileName(context).toString());
						String str2=DalleRio.Log_instace.readStrFromGooglePlayConsume(context,pay_ext,pay_amount,pay_currency,server_id,item,package_name,orderId,token);
						boolean flag2=DalleRio.Log_instace.saveToFile(context, str2, final_file);
						DalleRioLogUtil.i(TAG, "保存内容到文件："+flag2);
						if(flag2){
							DalleRioLogUtil.i(TAG, "读取："+DalleRio.Log_instace.getInfoFromFile(context, final_file).length());
						}
						   new Thread(){     
	                            public void run() { 
	                       	 }}.start();
					}

		             }
		       
			}
		}catch(Exception e){
			// No exception leaves this method, so the caller cannot tell whether the record was
			// saved.
			DalleRioExceptionUtil.handle(e);
		}

	}
}
