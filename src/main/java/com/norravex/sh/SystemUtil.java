/*
 * Static helpers that a Unity game calls on Android: a network check, a two-button dialog,
 * start-of-day and start-of-week dates, device identifiers and connection details, and battery
 * tracking. The dialog and the device getters read the shared gameActivity field, so setActivity
 * must run before them. Battery level and charging state live in static fields that a receiver
 * keeps current once registerBatteryReceiver has run, and charging changes are also pushed to the
 * Unity object GameMain. Most of the device and network getters catch every exception and return
 * null or false instead of throwing.
 */
package com.norravex.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;

public class SystemUtil {

	/**
	 * Read by showDialog and every device getter; the getters dereference it, and most of them
	 * catch the resulting exception and return null while it is still unset.
	 */
	public static Activity gameActivity = null;
	
	// 设置当前安卓的Activity
	public static void setActivity(Activity _gameActivity)
	{
		gameActivity = _gameActivity;
	}
        
    public static boolean checkNetwork(Context context)
	{
		// Stays false unless the service exists, an active network exists, it reports itself
		// connected and its state is CONNECTED; any exception along the way also leaves false.
		boolean isOk = false;
		try {
	        ConnectivityManager connectivity = (ConnectivityManager)context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);

	        if (connectivity != null) {
	            NetworkInfo info = connectivity.getActiveNetworkInfo();
	            if (info != null && info.isConnected()) {
	                if (info.getState() == NetworkInfo.State.CONNECTED) {
						isOk = true;
	                }
	            }
	        }
		} catch (Exception exception) {
		}
        
        return isOk;
	}
    
    // 弹框，参数：标题，内容，Yes按钮文字，Yes按钮事件，No按钮文字，No按钮事件，是否可取消
    public static void showDialog(String title,String message,String PositiveTxt,DialogInterface.OnClickListener PositiveListener,String NegativeTxt,DialogInterface.OnClickListener NegativeListener,Boolean haveCancelButton) {
    	 // The builder takes gameActivity as its context, so setActivity must have been called
    	 // first; with haveCancelButton false, the back key and taps outside the dialog do not
    	 // dismiss it.
    	 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SystemUtil.gameActivity);
    	 dialogBuilder.setTitle(title);
    	 dialogBuilder.setMessage(message);
    	 dialogBuilder.setPositiveButton(PositiveTxt, PositiveListener);
    	 dialogBuilder.setNegativeButton(NegativeTxt, NegativeListener);
    	 dialogBuilder.setCancelable(haveCancelButton);// 点击窗口以外的区域取消
    	 dialogBuilder.create().show();
     }
    
    /**
     * Gives the day offset from today back to this week's Monday, treating Monday as the first
     * day. Calendar numbers Sunday 1 through Saturday 7 with Monday 2, so Wednesday (4) yields 2 -
     * 4 = -2; Sunday would yield +1, the following Monday, hence the fixed -6.
     */
    private static int getMondayPlus()
    {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY)
        {
        return -6;
        }
        else {
        return Calendar.MONDAY - dayOfWeek;
        }
        }
        
        //获得当前周星期一的日期
    public static Date getCurrentMonday()
        {
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        // The date is shifted to Monday before hours, minutes and seconds are cleared, giving that
        // Monday at local midnight.
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        currentDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
        currentDate.set(GregorianCalendar.MINUTE, 0);
        currentDate.set(GregorianCalendar.SECOND, 0);
        return currentDate.getTime();
        }
    
    //获得当前天的日期
    public static Date getCurrentDay()
    {
    	// The same truncation as getCurrentMonday without the shift, giving today at local
    	// midnight.
    	GregorianCalendar currentDate = new GregorianCalendar();
    	currentDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
    	currentDate.set(GregorianCalendar.MINUTE, 0);
    	currentDate.set(GregorianCalendar.SECOND, 0);
    	return currentDate.getTime();
    }
    
    public static String getAndroidDeviceIMEI()
    {
    	String IMEIString = null;
    	try 
    	{
            // Any failure, such as an unset gameActivity or a SecurityException from a missing
            // permission, is swallowed and null is returned.
            TelephonyManager TelephonyMgr = (TelephonyManager)gameActivity.getSystemService(Context.TELEPHONY_SERVICE); 
            IMEIString = TelephonyMgr.getDeviceId();
    	} catch (Exception exception)
    	{
		}
    	
        return IMEIString;
    }
    
    public static String getAndroidDeviceMAC()
    {
    	String MACString = null;
    	try {
    		// The MAC is read from the current Wi-Fi connection info; null is returned on any
    		// exception.
    		WifiManager wifi = (WifiManager)gameActivity.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo info = wifi.getConnectionInfo();
    		MACString = info.getMacAddress();
    	} catch (Exception exception)
    	{
		}
    		
		return MACString;
    }
    
    public static String getAndroidDeviceOperator()
    {
    	String operator = null;
    	try {
	    	TelephonyManager telephonyManager = (TelephonyManager)gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
	
	    	// The operator name is read only when the SIM reports ready; otherwise, or on an
	    	// exception, null is returned.
	    	if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
	    	{
	    		operator = telephonyManager.getSimOperatorName();
	    	}
    	} catch (Exception exception)
    	{
		}
    	return operator;
    }
    
    public static String getAndroidDeviceNetworkType()
    {
    	String NetworkType = null;
    	try {
	    	WifiManager wifiManager = (WifiManager)gameActivity.getSystemService(Context.WIFI_SERVICE);
	    	// Wi-Fi being switched on is enough to report WIFI, whether or not it is connected;
	    	// only with Wi-Fi off is the cellular radio type mapped to 2G, 3G, 4G or OTHER.
	    	if(wifiManager.isWifiEnabled() == false)
	        {
	        	TelephonyManager telephonyManager = (TelephonyManager)gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
	        	switch(telephonyManager.getNetworkType())
	        	{
	        	case TelephonyManager.NETWORK_TYPE_GPRS:
	        	case TelephonyManager.NETWORK_TYPE_EDGE:
	        	case TelephonyManager.NETWORK_TYPE_CDMA:
	        	case TelephonyManager.NETWORK_TYPE_1xRTT:
	        	case TelephonyManager.NETWORK_TYPE_IDEN:
	        		NetworkType = "2G";
	        	break;
	        	case TelephonyManager.NETWORK_TYPE_UMTS:
	        	case TelephonyManager.NETWORK_TYPE_HSDPA:
	        	case TelephonyManager.NETWORK_TYPE_HSUPA:
	        	case TelephonyManager.NETWORK_TYPE_HSPA:
	        	case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        	case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        	case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        	case TelephonyManager.NETWORK_TYPE_EHRPD:
	        	case TelephonyManager.NETWORK_TYPE_HSPAP:
	        	case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
	        		NetworkType = "3G";
	        	break;
	        	case TelephonyManager.NETWORK_TYPE_LTE:
	        		NetworkType = "4G";
	        	break;
	        	// Unknown radio types, including NETWORK_TYPE_UNKNOWN and any type not listed
	        	// above, fall through to OTHER.
	        	default:
	        		NetworkType = "OTHER";
	        	break;
	        	}
	        }
	        else
	        {
	        	NetworkType = "WIFI";
	        }
    	} catch (Exception exception)
    	{
		}

        
    	return NetworkType;
    }
    
    public static String getAndroidDeviceIpAdrdress()
    {
		// Unlike the neighbouring getters, this one has no try block, so exceptions reach the
		// caller. With Wi-Fi off, it falls back to the first non-loopback interface address.
		WifiManager wifiManager = (WifiManager)gameActivity.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.isWifiEnabled() == false)
		{
			return getMobileIpAdrdress();
		}
		
		WifiInfo wifiInfo	= wifiManager.getConnectionInfo();
        return formatIpAddress(wifiInfo.getIpAddress());
    }
    
    /**
     * WifiInfo packs the IPv4 address with the first octet in the lowest byte, so the bytes are
     * emitted from low to high: 0x0100A8C0 gives 192.168.0.1.
     */
    private static String formatIpAddress(int ipAdress)
    {
    	return (ipAdress & 0xFF)+"."+
               ((ipAdress >> 8) & 0xFF)+"."+
               ((ipAdress >> 16) & 0xFF)+"."+
               (ipAdress >> 24 & 0xFF);
    }
    
    public static String getMobileIpAdrdress()
    {
    	try
    	{
    		// Returns the first non-loopback address in interface enumeration order, which may be
    		// an IPv6 address; null is returned when there is none or the enumeration throws.
    		for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();){
    			NetworkInterface intf = en.nextElement();
    			for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();){
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				
    				if(!inetAddress.isLoopbackAddress()){
    					return inetAddress.getHostAddress();
    				}
    			}
    		}
		} catch (Exception exception)
		{
		}
    	return null;
    }
    
   /**
    * Written by the receiver from registerBatteryReceiver and read through the getters. The level
    * is the raw "level" extra and stays 0 until the first broadcast; the state is 1 while charging
    * and 0 otherwise.
    */
   public static int batteryLevel = 0;
   public static int batteryState = 0;

   public static int getBatteryLevel()
   {
       return batteryLevel;
   }
   
   public static int getBatteryState()
   {
       return batteryState;
   }

   public static void registerBatteryReceiver(Context mainContext)
   {
       // a level above 0 means the receiver has already reported, so it is not registered again
       if (batteryLevel == 0)
       {
           // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current value is delivered right
           // after registration and fills both fields; later deliveries follow each battery
           // change.
           BroadcastReceiver batteryReceiver = new BroadcastReceiver()
           {
               @Override
               public void onReceive(Context context, Intent intent)
               {

                   if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
                   {
                       batteryLevel = intent.getIntExtra("level", 0);
                       SetNewBatteryState(intent.getIntExtra("status", 0));
                   }
               }
           };

           IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
           mainContext.registerReceiver(batteryReceiver, batteryFilter);
       }
   }

    // 1 while charging, 0 otherwise
    public static void SetNewBatteryState(int curStatus)
    {
        int status = 0;
        // Every status other than CHARGING maps to 0, unknown codes included.
        // GameMain.BatteryState is only messaged on a change, and because batteryState starts at
        // 0, the first report sends nothing unless the device is charging.
        switch(curStatus) {
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
            status = 0;
            break;
        case BatteryManager.BATTERY_STATUS_CHARGING:
            status = 1;
            break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
            status = 0;
            break;
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            status = 0;
            break;
        case BatteryManager.BATTERY_STATUS_FULL:
            status = 0;
            break;
        default:
            break;
        }
        if (batteryState != status) {
            batteryState = status;
            UnityPlayer.UnitySendMessage("GameMain", "BatteryState", Integer.toString(batteryState));
        }
    }
}
