package com.soltara.FruitsLink.util;

/**
 * 广告id工具类
 * 
 */
public class AdsIdUtils {

    /** 离开游戏界面广告id */
    public static String str_Ads_ExitPage = "YOUR_EXIT_PAGE_AD_ID";

    /** 离开游戏界面广告id2 */
    public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

}
