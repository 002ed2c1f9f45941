package com.telnoren.library;

/**
 * OnBackCode
 */
public class OnBackCode {

    //通讯录邮箱点击回调
    public static final int EmailFromContacts =1;
    //支付回调码
    public static final int PayBack =2;
    //支付消耗回调码
    public static int PayConsumeBack =3;
    //谷歌登录回调码
    public static int GoogleLoginBack =4;
    //支付历史回调码
    public static int PayHistory =5;

    //友盟推送的消息弹出回调码
    public static int UMPush = 41;
    //友盟推送回调码
    public static int UMPushToken = 40;

    //微信登录sdk
    public static int WxLogin =30;
    //微信支付 sdk
    public static int WxPay =31;

    //支付宝支付 sdk
    public static int AliPay =50;
    //支付宝手机号 sdk
    public static int AliPhone =51;


    //阿里云上传回调码
    public static int AliOssUploadBack = 2001;

    //Insta360
    //打开 Insta360
    public static int OpenInsta360 = 60;
    //Insta360 拍摄
    public static int Insta360Capture = 61;
    //Insta360 相册
    public static int Insta360Album = 62;

    //谷歌定价
    public static final int GooglePrice = 2002;



}
