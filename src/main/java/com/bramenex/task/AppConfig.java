package com.bramenex.task;

import com.sollanix.mobiletool.Setting;

public class AppConfig {
    /**
     * Field initializers and the static block run in source order on first use of AppConfig, so
     * cacheDir and appHiddenDir are set before the static block reads them.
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

	/**
	 * Path of the app's internal cache directory, read once at class load.
	 */
	public static String cachePath = Setting.getInstance().getApplicationContext().getCacheDir().getPath();

	public static String lawsUrl = "http://www.apptool.example/help/Laws.aspx";
	public static String privacyUrl = "http://www.apptool.example/help/Private.aspx";
	public static String payTipsUrl = "http://www.apptool.example/help/PayTips.aspx";
	public static String bindWechatPayUrl = "http://www.apptool.example/api/makemoney/BindWechatPay.aspx";
	public static String moneyHallUrl = "http://www.apptool.example/Tasks/money_hall.aspx";
	public static String turntableUrl = "http://www.apptool.example/Tasks/turntable.aspx";

}
