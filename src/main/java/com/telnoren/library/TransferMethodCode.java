/*
 * Defines int constants, all distinct, grouped by feature into separate ranges: single digits, the
 * 30s, 40s, 50s and 60s, and 2001 to 2003. A new code must not reuse an existing value, since two
 * equal constants could not be told apart by a switch or comparison. It should go into its group's
 * range.
 */
package com.telnoren.library;

public class TransferMethodCode {
    public static final int OpenSettings = 1;
    public static final int OpenContactsEmail = 2;
    public static final int Pay = 3;
    public static final int PayConsume = 4;
    public static final int QueryHistory = 5;
    public static final int GoogleLogin = 6;
    public static final int GetNetStatus = 7;
    public static final int Vibrator = 8;

    public static final int UMInit = 40;
    public static final int UMEvent = 41;
    public static final int UMCrashCustom = 42;
    public static final int UMUpdateAlias = 43;

    //******************  微信  *******************
    public static final int WxInit = 30;
    public static final int WxLogin = 31;
    public static final int WxPay = 32;

    //******************  阿里  *******************
    public static final int AliPay = 50;
    public static final int AliPhone = 51;

    //******************  insta360  *******************
    public static final int OpenInsta360 = 60;
    public static final int Insta360Reconnect = 61;

    public static final int AliOssUpload = 2001;
    public static final int GooglePrice=2002;

    public static final int GetAndroidID=2003;
}
