/*
 * Reports the device's connection type as one of the NONE, WIFI or MOBILE codes, by asking the
 * ConnectivityManager for the mobile and Wi-Fi network states.
 */
package com.syvetix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/**
 * 网络状态封装
 */
public class NetworkUtils {
	public static final int NONE = 0;	//没网
    public static final int WIFI = 1;	//wifi网络
    public static final int MOBILE = 2;	//流量网络
    
	public static int getNetworkState(Context context){
		int flag = NONE;
		// 获取系统的连接服务
        ConnectivityManager cm = (ConnectivityManager)context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 连接MOBILE 网络的状态（没有该网卡的设备上为null）
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobileState = mobileInfo == null ? null : mobileInfo.getState();
        // Mobile is checked first, so a device with both mobile and Wi-Fi connected or connecting
        // reports MOBILE. A device with no mobile radio gets a null state and falls through to the
        // Wi-Fi check.
        if(mobileState == State.CONNECTED || mobileState == State.CONNECTING){
             flag = MOBILE;
        }else{
	        // 连接WIFI网络的状态
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            State wifiState = wifiInfo == null ? null : wifiInfo.getState();
	        if(wifiState == State.CONNECTED || wifiState == State.CONNECTING){
	           flag = WIFI;
	        }
        }
		return flag;
	}
}
