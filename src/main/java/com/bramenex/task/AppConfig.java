/*
 * Computes storage paths and server page URLs once, when the class loads, from Setting, so loading
 * it needs Setting.getInstance().getApplicationContext() to be usable by then.
 */
package com.bramenex.task;

import com.sollanix.mobiletool.Setting;

public class AppConfig {
    /**
     * Static fields and the static block run in textual order, so cacheDir and appHiddenDir are
     * already set when the block below reads them.
     */
    public static String cacheDir = Setting.getStorageRoot(Setting.getInstance().getApplicationContext()) + "/cache";
    public static String appHiddenDir = Setting.getStorageRoot(Setting.getInstance().getApplicationContext()) + "/.com.bramenex";

    static {
        String trialCountFile = AppConfig.appHiddenDir + "/.TrialCountFile";

        String tempSaveDir = Setting.getStorageRoot(Setting.getInstance().getApplicationContext()) + "/download_temp";

        String bookCacheDir = cacheDir + "/book/";
        String epubCacheDir = cacheDir + "/epub";
        String chmCacheDir = cacheDir + "/chm";
    }

	public static String cachePath = Setting.getInstance().getApplicationContext().getCacheDir().getPath();

	/**
	 * Each URL is joined once at class load, so a later change to Setting.defaultServerUrl does
	 * not reach these strings.
	 */
	public static String lawsUrl = Setting.defaultServerUrl + "help/Laws.aspx";
	public static String privacyUrl = Setting.defaultServerUrl + "help/Private.aspx";
	public static String payTipsUrl = Setting.defaultServerUrl + "help/PayTips.aspx";
	public static String bindWechatPayUrl = Setting.defaultServerUrl + "api/makemoney/BindWechatPay.aspx";
	public static String moneyHallUrl = Setting.defaultServerUrl + "Tasks/money_hall.aspx";
	public static String turntableUrl = Setting.defaultServerUrl + "Tasks/turntable.aspx";

}
