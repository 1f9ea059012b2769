/*
 * Holds static int constants, one per ad placement named in the comments.
 */
package com.draterex.chestnutvpn.pojo;

public class Constant {

    //开屏广告
    public static final int OPEN_AD_PLACE = 0;

    //断开VPN插屏广告
    public static final int DIS_INTER_AD_PLACE = 8;

    //banner广告
    public static final int MAIN_BANNER_AD = 9;
    /**
     * Banner values run 9 to 11; 1 through 5 are not defined here.
     */
    public static final int MAP_BANNER_AD = 10;
    public static final int MENU_BANNER_AD = 11;

    //退出广告
    public static final int EXIT_AD = 7;

    //连接广告
    public static final int CONNECT_AD = 6;
}
