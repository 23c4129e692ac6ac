package com.welbera.indoorcommon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class LMUtilDevice
{

    // region device

    /**
     * 디바이스의 OS 버전(2.3.3)을 get합니다.
     *
     * @return OS 버전(2.3.3) String
     */
    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * 디바이스의 OS 버전(android_2.3.3)을 get합니다.
     *
     * @return OS 버전(android_2.3.3) String
     */
    public static String getOSVersionName()
    {
        return "android_" + Build.VERSION.RELEASE;
    }

    /**
     * 디바이스의 단말명(ex : SHW-M190S)을 획득합니다.
     *
     * @return 디바이스의 단말명
     */
    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * Returns true only for a Wi-Fi network in the CONNECTED state; CONNECTING is not counted.
     */
    public static boolean isWifiConnectedOrConnecting(Context context)
    {
        boolean bIsConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23, every network is scanned, stopping at the first connected Wi-Fi. Older
        // releases query the Wi-Fi type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            for (Network network : cm.getAllNetworks()){
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                    bIsConnected = true;
                    break;
                }
            }
        }else {
            bIsConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }

        return bIsConnected;
    }

    public static String getNetworkType(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // 네트워크 연결을 사용할 수 없다면..
        if ((info == null) || (!info.isAvailable()))
        {
            // Results are fixed labels: "no connected", "WIFI", "2G", "3G", "4G", "UNKNOWN" or
            // "ETC".
            return "no connected";
        }

        // wifi 에 연결이 되면.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return "WIFI";
        }
        // 3G - EVDO 의 다른 network type(?)이 있지만, 사용되지 않을 것으로 예상됨
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            int netType = info.getSubtype();
            // Any subtype not listed here, newer ones included, yields "ETC".
            switch (netType)
            {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G"; // for example, gprs
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G"; // for example, edge
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G"; // for example, CDMA(IS-95A or IS-95B)
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G"; // for example, IDEN(iDEN)
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "UNKNOWN"; // UNKNOWN(network type unknown)
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "ETC";
            }
        }

        // Active networks that are neither Wi-Fi nor mobile, such as Ethernet, also yield "ETC".
        return "ETC";
    }

    /**
     * 디바이스의 통신사 정보를 통신사 코드 문자열로 획득합니다.
     *
     * @return 디바이스의 통신사 정보
     */
    public static String getOperatorName(Context context)
    {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // An empty operator name matches none of the checks and yields "E".
        String strOpName = tm.getNetworkOperatorName();
        // This is a case-sensitive substring match anywhere in the name, while the later checks
        // compare the whole name ignoring case. It is tried first, so any name containing "LG"
        // returns "L".
        if (strOpName.matches(".*LG.*"))
        {
            return "L";
        }
        else if (strOpName.equalsIgnoreCase("SKTelecom"))
        {
            return "S";
        }
        else if (strOpName.equalsIgnoreCase("KT") || strOpName.equalsIgnoreCase("olleh"))
        {
            return "K";
        }

        return "E";
    }

    // endregion
}
