/*
 * Shared string constants: masterKey names the single SharedPreferences file that AppConfig opens,
 * and the other fields are key names inside it. The fields are public static and not final, so
 * reassigning one changes where later reads and writes go.
 */
package com.obmevio.luxuryvpn.utilities.app;

public class Keys {

    public static String masterKey = "mrLuxuryVPN";
    public static String lastConfig = "lastConfig";
    public static String lastIp = "lastIp";

    public static String fcmKey = "fcmKey";
    public static String baseUrl = "baseUrl";
    public static String timeStamp = "fcmToken";
    public static String notifKey = "notifKey";
    public static String fromService = "fromService";
    public static String isShowRate = "isShowRate";
    public static String userDisc = "userDisc";
    public static String vpnState = "vpnState";
    public static String country = "lastIp";
    public static String ip = "ipAddress";
    public static String port = "portTcpUdp";
}
