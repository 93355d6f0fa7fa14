/*
 * Static helpers for the launcher's circle features: finding, opening and refreshing launcher
 * windows, building ShareSDK OnekeyShare share sheets, and the paid-item flow. That flow runs from
 * a balance check and confirm dialog through BuyClickListener, then applies themes or fonts via
 * ThemeManager. There are also device and memory reports from Build, StatFs and /proc files,
 * styled article headers, QR decoding with ZXing, and relative-time text. Most window helpers look
 * a window up by name, cast its parent window to a concrete type and do nothing when it is absent.
 * The one mutable field, h5ClickFlag, is shared between the two click handlers set up in
 * bindArticleInfo.
 */
package com.bramenex.mobilecircle.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.twitter.Twitter;

import com.androidquery.util.XmlDom;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.bramenex.R;
import com.bramenex.LoginWindow;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.download.DownloadUtils;
import com.bramenex.game.GameInfo;
import com.bramenex.game.GameLauncher;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.NewSearchCenter;
import com.bramenex.mobilecircle.RechargeMBWindow;
import com.bramenex.mobilecircle.TaskListWindow;
import com.bramenex.mobilecircle.TaskDetailWindow;
import com.bramenex.mobilecircle.ThemeCenterWindow;
import com.bramenex.mobilecircle.UserListWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.HtmlAdInfo;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.DecorCatalog.ThemeDetail;
import com.ixvaria.DecorCatalog.ThemeItem;
import com.ixvaria.DecorCatalog.ThemeSummary;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MobileToolUtils {
    /**
     * Set by the category span's click handler and cleared by the TextView's own click listener in
     * bindArticleInfo, so a tap on the category opens only the category URL. Being static, it is
     * shared by every TextView bound through that method.
     */
    public static boolean h5ClickFlag = false;

    /**
     * 代充中心
     * @param context
     */
	public static void openRechargeCenter(Context context) {
		// Passes false as the first argument to toggleTopMenu, whereas the UpgradeVIP branch of
		// handleLinkAction passes true.
		if(Launcher.getInstance(context)!=null){
			 Launcher.getInstance(context).toggleTopMenu(false,context.getString(R.string.RechargeCenter));
		}
		
	}

	/**
	 * 显示登陆对话框
	 * @param context
	 */
	public static void showLogin(Context context) {
		// An empty tag is handed on to the LoginWindow; showBannerDialog passes its banner URL in
		// this position instead.
		showLoginDialog(context,"");
	}

	/**
	 * 登录成功后读入新用户的魔币余额，并刷新开着的移动圈
	 */
	public static void initUserData(Context context) {
		// Requests the Mobi info with no callback, then refreshes the circle window;
		// refreshMobileCircle does nothing when that window is not open.
		MobileCircleApi.getMobiInfo(context, null);
		refreshMobileCircle(context);
	}

	/**
	 * 登录成功后让新用户的聊天账号照他的选择加入官方交流群
	 */
	public static void initUserServices(Context context) {
		AppIntents.joinUnlimitedGroupIfNeeded();
	}

	public static void shareToPlatform(Context context,String platform){
		// Returns at once, after a toast, when the running package name differs from
		// com.bramenex.Setting.getAppPackageName().
		if(isFeatureUnavailable(context))return;
		if(Launcher.getInstance(context)!=null){
			Launcher.getInstance(context).dismissPopupView();
		}
		// 存放icon的目录
		String savePath = Setting.sdcardRoot + "shareDir/";
		// 创建目录
		File dir = new File(savePath);
		// The icon resource is copied to shareDir/shareicon.png on every call so that setImagePath
		// below has a local file to point at.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 存放icon的文件
		com.bramenex.Setting.copyRawResource(context,R.drawable.icon, savePath + "shareicon.png");
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(context.getString(R.string.share_title));
		oks.setTitleUrl(Setting.defaultServerUrl + "share_windows.htm");
		oks.setText(context.getString(R.string.share_text));
		// imagePath是图片的本地路径
		oks.setImagePath(savePath
				+ "shareicon.png");
		oks.setUrl(Setting.defaultServerUrl + "share_windows.htm");
		oks.setComment(context.getString(R.string.share_text));
		oks.setSite(context.getString(R.string.share_app));
		
		// 如果是英文版
		String str = Launcher.getInstance(context).getPackageChannel();
		// Channel "package_eng" forces Twitter.NAME and ignores the platform argument;
		// "package_normal" uses the argument only when it is non-empty; any other channel leaves
		// the platform unset.
		if(str.equals("package_eng")){
			oks.setPlatform(Twitter.NAME);
		} else if (str.equals("package_normal")) {
			if (!TextUtils.isEmpty(platform)) {
				oks.setPlatform(platform);
			}
		}
		oks.setSiteUrl(Setting.defaultServerUrl + "share_windows.htm");
		// 朋友圈使用分享文本作为标题
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				// The WechatMoments platform gets share_text as its title; every other platform
				// gets share_title.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare
							.setTitle(context.getString(R.string.share_text));
				} else {
					paramsToShare
							.setTitle(context.getString(R.string.share_title));
				}
			}
		});
		// All three share results are ignored here, so no caller learns whether the share
		// completed.
		oks.setCallback(new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
			}

			public void onCancel(Platform arg0, int arg1) {
			}
		});
		oks.show(context);

	}

    public static void pushArticleToCircle(Context context, ArticleEntity articleEntity) {
        // Looks up the open circle through findWindow's "Wnd_MobileCircle" layout tag and passes
        // the article to updateArticle; nothing happens when that window is not open.
        BaseWindow w = MobileToolUtils.findWindow(context, "MobileCircle");
        if (w != null) {
            MobileCircleWindow2 circle = (MobileCircleWindow2) w.getParentWindow();
            if (circle != null) {
                circle.updateArticle(articleEntity);
            }
        }
    }

    /**
     * Builds the layout tag by prefixing "Wnd_", e.g. "MobileCircle" becomes "Wnd_MobileCircle".
     * The matching layout is cast to BaseWindow. Returns null when there is no Launcher or no
     * layout with that tag.
     */
    public static BaseWindow findWindow(Context context, String name) {
        if (Launcher.getInstance(context) != null) {
            String windowTag = "Wnd_" + name;
            AbsoluteLayout lay = Launcher.getInstance(context).findLayoutByTag(windowTag);
            if (lay != null) {
                return (BaseWindow) lay;
            }
        }
        return null;
    }

    public static void closeReplyDetail(Context context) {
        // Calls reportTag on the reply-detail window's MobileCircleWindow parent. The name
        // "MobilCircleReplyDetail" must match the name used when that window is opened, or the
        // lookup finds nothing.
        BaseWindow w = WindowLauncher.findWindowByName(context, "MobilCircleReplyDetail");
        MobileCircleWindow circle = null;
        if (w != null) {
            circle = (MobileCircleWindow) w.getParentWindow();
        }
        if (circle != null) {
            circle.reportTag();
        }
    }

    public static void closeThemeCenter(Context context) {
        // Same lookup pattern for the theme center: reportTag is called on its ThemeCenterWindow
        // parent only if the window is open.
        BaseWindow w = WindowLauncher.findWindowByName(context, "MobileThemeCenter");
        ThemeCenterWindow circle = null;
        if (w != null) {
            circle = (ThemeCenterWindow) w.getParentWindow();
        }
        if (circle != null) {
            circle.reportTag();
        }
    }

    /**
     * 显示登陆对话框
     *
     * @param context
     *            上下文
     */
    public static void showLoginDialog(final Context context, String tag) {
        // The confirm button opens a LoginWindow carrying tag. showBannerDialog uses this to pass
        // the banner URL on to the login flow.
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Tips));
        dialog.setMessageText(context.getString(R.string.tip_to_login));
        dialog.setConfirmButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Launcher is fetched again at click time, so if no launcher exists when
                        // the button is pressed nothing opens.
                        if (Launcher.getInstance(context) != null) {
                            Launcher
                                    .getInstance(context)
                                    .openWindow(
                                            new LoginWindow(
                                                    context,
                                                    Launcher.getInstance(context).createWindowLayoutParams(), tag),
                                            "UserLogin",
                                            context.getString(R.string.WndUserLogin),
                                            "");
                        }
                    }
                });
        dialog.setCancelButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int arg1) {
                        dialogInterface.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * 返回ROM剩余空间
     */
    public static String getRomAvailable(Context context) {
        // Free space on the data partition is block size times available blocks, e.g. 4096 ×
        // 1,000,000 = 4,096,000,000 bytes. Both factors are long, so the product does not overflow
        // int. formatFileSize turns the total into a locale-formatted size string.
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    // get Cpu Usage
    public static String getCpuUsage(Context context) {
        Process p = null;
        BufferedReader br = null;
        try {
            String Result;
            // Runs "top -n 1" and uses only the first non-blank line of its output.
            p = Runtime.getRuntime().exec("top -n 1");

            br = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            while ((Result = br.readLine()) != null) {
                if (Result.trim().length() < 1) {
                    continue;
                } else {
                    // The text before the first "%" is split on "User" and the part after it is
                    // kept. For example, "User 12%, System 5%" gives "User 12", which then gives
                    // "12". A line without "User" makes usr[1] throw; the exception is caught and
                    // the method returns "".
                    String[] CPUstr = Result.split("%");
                    String[] usr = CPUstr[0].split("User");
                    stringBuffer.append(usr[1].trim());
                    break;
                }
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on every path, including the early
            // return of the parsed value.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return "";
    }

    /**
     * 得到设备的详细信息
     */
    public static String getDeviceInfo(Context context) {
        // Returns six newline-separated lines: ABI, the Hardware value from /proc/cpuinfo, device,
        // display id, screen resolution and board. A null from getCpuHardware appears as the text
        // "null". getScreenResolution casts context to Activity, so an Activity context is
        // required.
        StringBuilder device = new StringBuilder();
        device.append(Build.CPU_ABI).append("\n");
        device.append(getCpuHardware()).append("\n");
        device.append(Build.DEVICE).append("\n");
        device.append(Build.DISPLAY).append("\n");
        device.append(getScreenResolution(context)).append("\n");
        device.append(Build.BOARD);
        return device.toString();
    }

    /**
     * 得到设备的简洁信息
     */
    public static String getShortDeviceInfo(Context context) {
        // Each field longer than 10 characters keeps its last 10 characters. For example
        // "armeabi-v7a" (11 chars) becomes "rmeabi-v7a". Fields of 10 or fewer characters are kept
        // whole.
        String CpuAbi = Build.CPU_ABI;
        if (CpuAbi != null) {
            int length = CpuAbi.length();
            if (length > 10) {
                CpuAbi = CpuAbi.substring(length - 10);
            }
        }

        // getCpuHardware can return null. In that case the trim is skipped and StringBuilder
        // appends "null" below.
        String CpuHardware = getCpuHardware();
        if (CpuHardware != null) {
            int length = CpuHardware.length();
            if (length > 10) {
                CpuHardware = CpuHardware.substring(length - 10);
            }
        }

        String Device = Build.DEVICE;
        if (Device != null) {
            int length = Device.length();
            if (length > 10) {
                Device = Device.substring(length - 10);
            }
        }

        String Display = Build.DISPLAY;
        if (Display != null) {
            int length = Display.length();
            if (length > 10) {
                Display = Display.substring(length - 10);
            }
        }

        // Typical resolutions such as "1080×1920" are 9 characters and so are kept whole.
        String ScreenResolution = getScreenResolution(context);
        if (ScreenResolution != null) {
            int length = ScreenResolution.length();
            if (length > 10) {
                ScreenResolution = ScreenResolution.substring(length - 10);
            }
        }

        String Board = Build.BOARD;
        if (Board != null) {
            int length = Board.length();
            if (length > 10) {
                Board = Board.substring(length - 10);
            }
        }

        // Uses the same six-line order as getDeviceInfo, so the two outputs line up field by
        // field.
        StringBuilder device = new StringBuilder();
        device.append(CpuAbi).append("\n");

        device.append(CpuHardware).append("\n");

        device.append(Device).append("\n");

        device.append(Display).append("\n");

        device.append(ScreenResolution).append("\n");
        device.append(Board);
        return device.toString();
    }

    /**
     * 获取可用内存
     */
    public static String getAvailableMemory(Context context) {// 获取android当前可用内存大小
        // Reads availMem from ActivityManager.MemoryInfo and formats it the same way as the
        // storage values.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(context, mi.availMem);
    }

    /**
     * 获取可用内存(MB)
     */
    public static long getAvailableMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division by 1,048,576 truncates, e.g. 1,610,612,735 bytes gives 1535 MB.
        return mi.availMem / (1024 * 1024);
    }

    /**
     * 获取系统相关信息
     */
    public static String getBuildInfo(Context context) {
        // Returns seven lines: brand, manufacturer, model, the literal "Android", the SDK level
        // string, the release name and the build user.
        StringBuilder build = new StringBuilder();
        build.append(Build.BRAND).append("\n");
        build.append(Build.MANUFACTURER).append("\n");
        build.append(Build.MODEL).append("\n");
        build.append("Android").append("\n");
        build.append(Build.VERSION.SDK).append("\n");
        build.append(Build.VERSION.RELEASE).append("\n");
        build.append(Build.USER);
        return build.toString();
    }

    /**
     * 获取系统总内存(ROM)大小
     */
    public static String getTotalRom(Context context) {
        // Same computation as getRomAvailable, but with the total block count instead of the free
        // blocks.
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /**
     * 获取系统总内存(SDCARD)大小
     */
    public static String getTotalSdCard(Context context) {
        // Uses the external storage directory that Environment reports; getMemorySummary calls
        // this only when that storage is mounted.
        File path = Environment.getExternalStorageDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The cast throws ClassCastException for a non-Activity context. The result is
        // width×height in pixels, e.g. "1080×1920".
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "×" + dm.heightPixels; // 屏幕分辨率
    }

    /**
     * 获取可用内存(SD卡)
     */
    public static String getAvailableSdCard(Context context) {
        // Queries the fixed path /mnt/sdcard, whereas getTotalSdCard asks Environment for the
        // external storage directory.
        StatFs stat = new StatFs("/mnt/sdcard"); // 得到内存卡某个分区的存储空间
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 获取系统总内存大小汇总
     */
    public static String getMemorySummary(Context context) {
        // Lines are total RAM, free RAM, total data partition and free data partition. Total and
        // free external storage are added only when the state is MEDIA_MOUNTED, giving four or six
        // lines.
        StringBuilder memory = new StringBuilder();
        memory.append(getTotalRam(context)).append(" (RAM)").append("\n");
        memory.append(getAvailableMemory(context)).append("\n");
        memory.append(getTotalRom(context)).append(" (ROM)").append("\n");
        memory.append(getRomAvailable(context));

        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) { // 有挂载内置SDCard
            memory.append("\n");
            memory.append(getTotalSdCard(context));

            memory.append("\n");
            memory.append(getAvailableSdCard(context));
        }

        return memory.toString();
    }

    /**
     * Reads only the first line of /proc/meminfo and expects "MemTotal:" there. All non-digits are
     * stripped, e.g. "MemTotal:  3907212 kB" gives 3907212, and multiplying by 1024L turns kB into
     * bytes. On IOException the fixed failure string is returned.
     */
    public static String getTotalRam(Context context) {// 获取android总运行内存大小
        String path = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        long totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 2048);
            firstLine = br.readLine();
            // If the first line lacks "MemTotal:", indexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException. That exception is not an IOException, so it leaves
            // the method.
            firstLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
            br.close();
            totalRam = Integer
                    .parseInt(firstLine.replaceAll("\\D+", "")) * 1024L;
            return Formatter.formatFileSize(context, totalRam);// Byte转换为KB或者MB，内存大小规格化
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "获取失败";
    }

    /**
     * 获取总内存大小
     */
    public static int getTotalRamMb(Context context) {// 获取android总运行内存大小
        String path = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 2048);
            firstLine = br.readLine();
            firstLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
            br.close();
            // Uses the same parsing as getTotalRam, but divides kB by 1024 with truncation, e.g.
            // 3907212 kB gives 3815 MB. Returns 0 on IOException.
            return Integer.parseInt(firstLine.replaceAll("\\D+", "")) / 1024;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 厂商的CPU架构
     */
    public static String getCpuHardware() {
        // Scans /proc/cpuinfo for a line whose key trims to "Hardware" and returns null when there
        // is none or the file can't be read. The finally block closes the reader on every path,
        // including the early return.
        BufferedReader in = null;
        try {
            FileReader fstream = new FileReader("/proc/cpuinfo");
            in = new BufferedReader(fstream);
            String line;
            while ((line = in.readLine()) != null) {
                String[] values = line.split(":");
                String prefix = values[0].trim();
                if ("Hardware".equals(prefix)) {
                    // Returns the untrimmed segment after the first colon, e.g. "Hardware\t:
                    // Qualcomm" gives " Qualcomm" with its leading space.
                    return values[1];
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
	 * 包名与本应用不符时，功能不可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFeatureUnavailable(Context context) {
		// Compares the running package name with com.bramenex.Setting.getAppPackageName(). On a
		// mismatch it shows a toast and returns true, and the share methods stop at that point.
		if(!context.getPackageName().equals(com.bramenex.Setting.getAppPackageName())){
			ToastUtils.show("该功能暂时不可用");
			return true;
		}
		else{
			return false;
		}
	}

    /**
     * 开启搜索中心
     *
     * @param context
     */
    public static void showSearchCenter(Context context) {
        // 判断窗口是否已经开启，如果开启则显示
        BaseWindow window = WindowLauncher
                .findWindowByName(context, "NewSearchCenter");
        // If a NewSearchCenter window is already open, it is raised and made visible instead of
        // opening a second one.
        NewSearchCenter rl = null;
        if (window != null) {
            rl = (NewSearchCenter) window.getParentWindow();
        }
        // 当前没有窗口
        if (rl == null) {
            if (Launcher.getInstance(context) != null) {
                // Here context is cast to Launcher for createWindowLayoutParams, so the context
                // must be the Launcher activity itself.
                Launcher.getInstance(context).openWindow(
                        new NewSearchCenter(context,
                                ((Launcher) context)
                                        .createWindowLayoutParams()),
                        "NewSearchCenter",
                        context.getString(R.string.search), "");
            }
        } else {
            window.bringToFront();
            window.setVisibility(View.VISIBLE);
        }
    }

    public static void refreshFriendsAndFans(Context context) {
        // Refreshes the FriendsAndFans list if it is open, then calls refreshPages(3) on the open
        // circle window.
        BaseWindow w = WindowLauncher.findWindowByName(context, "FriendsAndFans");
        UserListWindow page = null;
        if (w != null) {
            page = (UserListWindow) w.getParentWindow();
        }
        if (page != null) {
            page.refresh();
        }
        w = MobileToolUtils.findWindow(context, "MobileCircle");
        if(w != null){
            MobileCircleWindow2 circle = (MobileCircleWindow2) w.getParentWindow();
            circle.refreshPages(3);
        }
    }

    public static void refreshMobileCircle(Context context) {
        // Calls refresh on the circle window found by the "Wnd_MobileCircle" tag; does nothing
        // when it is not open.
        BaseWindow w = MobileToolUtils.findWindow(context, "MobileCircle");
        if (w != null) {
            MobileCircleWindow2 circle = (MobileCircleWindow2) w.getParentWindow();

            if (circle != null) {
                circle.refresh();
            }
        }
    }

    public static void refreshReplyDetail(Context context) {
        // Calls clearContent on the reply-detail window's MobileCircleWindow parent, if that
        // window is open.
        BaseWindow w = WindowLauncher.findWindowByName(context, "MobilCircleReplyDetail");
        MobileCircleWindow circle = null;
        if (w != null) {
            circle = (MobileCircleWindow) w.getParentWindow();
        }

        if (circle != null) {
            circle.clearContent();
        }
    }

    public static void loadFirstStartBanner(final Context context) {
        // The "showFristStartBanner" setting defaults to "false". Once a response has set it to
        // "true", the request is never sent again.
        boolean isFristStart = BooleanUtils.toBoolean(Setting.readSetting(context,
                "showFristStartBanner", "false"));
        if (!isFristStart) {
            String url = Setting.serverBaseUrl
                    + "api/makemoney/GetFristStartBanner.aspx";
			NetworkUtils.request(context, url, null, XmlDom.class,
					false, new NetworkUtils.NetworkCallback<XmlDom>() {
                @Override
                public void onRequestSent(String params) {
                }

                @Override
                public void onResponse(String result) {
                    // Clears com.bramenex.Setting.bannerUrl whenever a response arrives.
                    com.bramenex.Setting.bannerUrl = "";
                }

                @Override
                @SuppressLint("StringFormatMatches")
                public void onSuccess(XmlDom result, String params) {
                    if (result != null) {
                        String icon = BooleanUtils.safeString(result.text("icon"));
                        String url = BooleanUtils.safeString(result.text("url"));
                        // The dialog needs both an icon and a target URL; if either is empty, no
                        // dialog is shown.
                        if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(url)) {
                            //显示对话框
                            MobileToolUtils.showBannerDialog(context, url, icon);
                        }
                        // The flag is saved for any non-null result, even one without icon or url,
                        // so that banner is not requested again.
                        Setting.saveSetting(context, "showFristStartBanner", "true");
                    }
                }

                // A failure leaves the flag unset, so the next call sends the request again.
                @Override
                public void onFailure(NetworkUtils.NetworkFialEnum failEnum, String cause,
                                      String uri) {
                }
            });
        }
    }

    /**
     * 显示菜单
     *
     * @param context
     */
    public static void showMenuPanel(final Context context) {
        // Any exception while building or adding the panel is swallowed, and nothing is shown.
        try {
            // Each entry is "label:key". The handler below maps para "saolei", "tetris" and "2048"
            // to gameType 0, 1 and 2, matching the keys after the colons.
            Object[] menuinfo = new Object[]{context.getString(R.string.wnd_saolei) + ":" + "saolei"
                    , context.getString(R.string.wnd_tetris) + ":" + "tetris"
                    , context.getString(R.string.header) + ":" + "2048"};
            MenuPanel panel = new MenuPanel(context, menuinfo);
            panel.setTag("MenuPanel_1");
            panel.setListener(new EventPool().new NoOpListener() {

                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    GameInfo gi = null;
                    String para = e.getPara().toString();
                    if (para.equals("saolei")) {
                        gi = new GameInfo();
                        gi.gameType = 0;
                    } else if (para.equals("tetris")) {
                        gi = new GameInfo();
                        gi.gameType = 1;
                    } else if (para.equals("2048")) {
                        gi = new GameInfo();
                        gi.gameType = 2;
                    }
                    // Any other para leaves gi null, and no game opens.
                    if (gi != null) {
                        GameLauncher.openGame(context, gi);
                    }
                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(panel);
            }
        } catch (Exception e) {
        }
    }


    public static void confirmBuyTheme(Context context, ThemeSummary theme, String themePath) {
        // Sends the theme id with flag 1 (buyFont sends flag 3). On success, which
        // BuyResultCallback reports through this ResultCallback, the theme is downloaded with
        // setflag false and resetPayState zeroes the pending PayUtils item's price.
        showBuyConfirm(context, theme.favorableMobi, theme.id, 1, R.string.ex_style_need_buy,new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String id) {

            }

            @Override
            public void onSuccess(Object result) {
                MobileToolUtils.downloadTheme(context, theme,false,theme.title);
                resetPayState();
            }

            @Override
            public void onFailure(String id) {

            }

            @Override
            public void onCancel(String id) {

            }
        });
    }

    public static void downloadTheme(Context context, ThemeSummary theme, boolean setflag,String title) {
        // ThemeManager receives the package name and image URL joined by "|", e.g. "a.b" and
        // "img.png" give "a.b|img.png".
        ThemeManager.installOrLaunchTheme(context,
                theme.packageName + "|" + theme.imageUrl, theme.id, setflag,title);
    }

    public static void shareText(final Context context, String link, String text) {
        // Follows the same steps as shareToPlatform, except that the title is the link and the
        // text is shortened.
        if(isFeatureUnavailable(context))return;
        if(Launcher.getInstance(context)!=null){
            Launcher.getInstance(context).dismissPopupView();
        }
        // 存放icon的目录
        String savePath = Setting.sdcardRoot + "shareDir/";
        // 创建目录
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 存放icon的文件
        com.bramenex.Setting.copyRawResource(context,R.drawable.icon, savePath + "shareicon.png");
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(link);
        oks.setTitleUrl(Setting.defaultServerUrl + "share_windows.htm");
        // 分享文本最多100个字符
        if (text.length() > 100) {
            // Keeps the first 100 chars, so a 150-char text loses its last 50. text must be
            // non-null.
            text = text.substring(0, 100);
        }
        oks.setText(text);
        // imagePath是图片的本地路径
        oks.setImagePath(savePath + "shareicon.png");
        oks.setUrl(Setting.defaultServerUrl + "share_windows.htm");
        oks.setComment(text);
        oks.setSite(context.getString(R.string.share_app));
        // 如果是英文版
        if(Launcher.getInstance(context).getPackageChannel().equals("package_eng")){
            oks.setPlatform(Twitter.NAME);
        }

        oks.setSiteUrl(Setting.defaultServerUrl + "share_windows.htm");
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
			}
		});
		oks.show(context);
    }

    public static void showBuyConfirm(final Context context, int favorableMobi, final String id,
                                      final int flag, int confimRes,final MobileCircleApi.ResultCallback onSuccess) {
        // Not logged in leads to the login prompt. A price above the stored MoBi balance opens the
        // recharge dialog and logs an analytics event. Otherwise the confirm dialog is shown.
        // Equal price and balance count as affordable, e.g. 50 against 50 proceeds.
        if(Setting.isLoggedInState(context)){
            if (favorableMobi > Setting.loadUserInfo(context).MoBi) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).showRechargeDialog();
                }
                MobclickAgent.onEvent(context,"buy_magicbean_notenough");
            } else {
                // Exceptions while building or showing the dialog are swallowed, and no purchase
                // request is sent.
                try {
                    CommonDialog buyDialog = new CommonDialog(context);
                    buyDialog.setDialogTitle(context.getString(R.string.Tips));
                    // confimRes must be a format string with one placeholder, which is filled with
                    // favorableMobi as text.
                    buyDialog.setMessageText(context
                            .getString(confimRes, String.valueOf(favorableMobi)));
                    buyDialog.setIconId(R.drawable.icon_question);
                    // The confirm button's BuyClickListener carries id, flag and the callback into
                    // the BuyResource request.
                    buyDialog.setConfirmButton(context.getString(R.string.Confirm),new BuyClickListener(context, id,flag,onSuccess));
                    buyDialog.setCancelButton(context.getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int arg1) {
                                    dialogInterface.cancel();
                                }
                            });
                    buyDialog.show();
                } catch (Exception e) {
                }
            }
        }else{
            showLogin(context);
        }
    }

    public static void closeTaskWindows(Context context) {
        // Calls reportTag on the task detail window and then on the beginner task list, each only
        // if it is open. Any exception, such as a cast to the wrong window type, is swallowed and
        // skips the remaining step.
        try{
            BaseWindow w = WindowLauncher.findWindowByName(context, "TaskDetail");
            TaskDetailWindow taskDetail = null;
            if (w != null) {
                taskDetail = (TaskDetailWindow) w.getParentWindow();
            }
            if (taskDetail != null) {
                taskDetail.reportTag();
            }
            w = WindowLauncher.findWindowByName(context, "BeginnerTask");
            TaskListWindow page = null;
            if (w != null) {
                page = (TaskListWindow) w.getParentWindow();
            }
            if (page != null) {
                page.reportTag();
            }
        }catch (Exception e){}
    }

    public static void closeRechargeWindow(Context context) {
        // Calls reportTag on the RechargeMBWindow parent of the recharge window, if that window is
        // open.
        BaseWindow w = WindowLauncher.findWindowByName(context, "RechargeWindow");
        RechargeMBWindow recharge = null;
        if (w != null) {
            recharge = (RechargeMBWindow) w.getParentWindow();
        }
        if (recharge != null) {
            recharge.reportTag();
        }
    }

    public static boolean handleInternalLink(final Context context, String link) {
        // Returns true when the link names one of four internal targets and the matching window is
        // asked to open. Returns false for empty or unrecognised links.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // The checks run in this order, so a link containing both "MobileCircle" and another key
        // goes to the circle tab.
        if (link.contains("MobileCircle")) {
            // 取 "MobileCircle" 之后的一位数字作为标签页序号
            int type = link.indexOf("MobileCircle") + "MobileCircle".length();
            type = StringUtils.parseIntSafe(link.substring(type, type + 1));
            WindowLauncher.showMobileCircleTab(context, type);
            return true;
        } else if (link.contains("MobanMemberCharge")) {
            WindowLauncher.showMembersIntroduction(context);
            return true;
        }else if (link.contains("MobanMobiCharge")) {
            WindowLauncher.showRechargeWindow(context);
            return true;
        }else if (link.contains("MobanGroupSale")) {
            WindowLauncher.showNewGroupSaleWindow(context);
            return true;
        }
        return false;
    }

    public static void bindArticleInfo(final Context context, final TextView headInfo, final HtmlAdInfo htmlAdInfo) {
        // The first call rewrites the author on htmlAdInfo itself to "auth: name\ncate: ". The
        // contains check stops a later binding of the same object from prefixing it again.
        String authStr = context.getResources().getString(R.string.auth) + ": ";
        String cateStr = context.getResources().getString(R.string.cate) + ": ";
        if (!htmlAdInfo.getAuthorname().contains(authStr)) {
            htmlAdInfo.setAuthorname(authStr + htmlAdInfo.getAuthorname() + "\n" + cateStr);
        }
        // For example, book "B", author "auth: A\ncate: ", category "C" and intro "I" give
        // "B\nauth: A\ncate: C\nI". The spans below are then [0,2) title, [2,16) author, [16,18)
        // category with its newline, and [18,19) intro.
        String articleInfoStr = htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname() + htmlAdInfo.getCategoryname() + "\n" + htmlAdInfo.getIntrouction();
        SpannableString spannableText = new SpannableString(articleInfoStr);
        int titleSize = Setting.scaleMedium(32);
        int endSize = Setting.scaleMedium(24);
        // Each guard compares the lengths of growing prefixes of articleInfoStr, so a segment's
        // start is never after its end.
        if ((htmlAdInfo.getBookname() + "\n").length() - 0 >= 0) {
            applySpanStyle(context, spannableText, null, 0, (htmlAdInfo.getBookname() + "\n").length(), Color.DKGRAY, titleSize);
        }
        if ((htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname()).length() - (htmlAdInfo.getBookname() + "\n").length() >= 0
                && (htmlAdInfo.getBookname() + "\n").length() - 0 >= 0) {
            applySpanStyle(context, spannableText, null, (htmlAdInfo.getBookname() + "\n").length(), (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname()).length(), 0xFF999999, endSize);
        }

        if ((htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname() + htmlAdInfo.getCategoryname() + "\n").length()
                - (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname()).length() >= 0
                && (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname()).length() - 0 >= 0) {
            // Because a listener is passed, applySpanStyle ignores the 0 color and gives this
            // range a ClickSpan and a NoUnderlineSpan instead.
            applySpanStyle(context, spannableText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //阻止外层点击事件再次处理
                    h5ClickFlag = true;
                    ToastUtils.show(String.format(context.getString(R.string.clikc_h5_tip), htmlAdInfo.getInfotype()));
                    AppIntents.openBrowser(context, htmlAdInfo.getCategoryurl(), "nobar");

                }
            }, (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname()).length(), (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname() + htmlAdInfo.getCategoryname() + "\n").length(), 0, endSize);
        }
        if ((articleInfoStr).length() - (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname() + htmlAdInfo.getCategoryname() + "\n").length() >= 0
                && (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname() + htmlAdInfo.getCategoryname() + "\n").length() - 0 >= 0) {
            applySpanStyle(context, spannableText, null, (htmlAdInfo.getBookname() + "\n" + htmlAdInfo.getAuthorname() + htmlAdInfo.getCategoryname() + "\n").length(), (articleInfoStr).length(), 0xFF999999, endSize);

        }
        // LinkMovementMethod lets taps on the ClickSpan inside the text reach its listener.
        headInfo.setMovementMethod(LinkMovementMethod.getInstance());
        headInfo.setClickable(true);
        headInfo.setText(spannableText);
        // A tap on the category span sets h5ClickFlag, so this listener's next run clears the flag
        // and returns without opening the article link. Taps elsewhere open htmlAdInfo.getLink().
        headInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (h5ClickFlag) {
                    h5ClickFlag = false;
                    return;
                }
                ToastUtils.show(String.format(context.getString(R.string.clikc_h5_tip), htmlAdInfo.getInfotype()));
                AppIntents.openBrowser(context, htmlAdInfo.getLink(), "nobar");
            }
        });
    }

    public static void handleLinkAction(Context context, String link) {
        if (link.contains("http://") || link.contains("https://")) {
            AppIntents.openUrl(context, link);
        } else if ("UpgradeVIP".equals(link)) {
            Launcher launcher=Launcher.getInstance(context);
            // Launcher.getInstance is not null-checked on this branch, so a Launcher instance is
            // required.
            launcher.toggleTopMenu(true,context.getString(R.string.UpgradeCenter));
        } else if ("MakeMoney".equals(link)) {
            WindowLauncher.showMobileCircleTab(context, 2);
        }
    }

    public static void buyFont(final Context context, final ThemeItem theme) {
        // The ThemeItem is wrapped in a ThemeSummary for favorableMobi and title. The title, not
        // the id, is sent as the resource id, with flag 3.
        final ThemeSummary themeSummary = new ThemeSummary(theme);
        showBuyConfirm(context, themeSummary.favorableMobi, themeSummary.title, 3, R.string.ex_font_style_need_buy,new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String id) {

            }

            @Override
            public void onSuccess(Object result) {
                // Zeroing mobi is enough to fail applyFont's theme.mobi != 0 test, so applyFont
                // goes to its download or apply dialog instead of paying again.
                theme.mobi=0;
                theme.price="0";
                applyFont(context,theme);
            }

            @Override
            public void onFailure(String id) {

            }

            @Override
            public void onCancel(String id) {

            }
        });
    }

    public static void resetPayState() {
        // Zeroes price and mobi on PayUtils.pendingItem when it is a ThemeItem or ThemeDetail,
        // then empties the pending slot. Items of other types are cleared without changes, and
        // later checks on a zeroed object see it as free.
        if (PayUtils.pendingItem != null) {
            if(PayUtils.pendingItem instanceof ThemeItem){
                ThemeItem detail = (ThemeItem) PayUtils.pendingItem;
                detail.price = "0";
                detail.mobi = 0;
            }else if(PayUtils.pendingItem instanceof ThemeDetail){
                ThemeDetail detail = (ThemeDetail) PayUtils.pendingItem;
                detail.price = "0";
                detail.mobi = 0;
            }
            PayUtils.pendingItem = null;
        }
    }

    public static void shareWithImage(final Context context, String link, String text,
                                      String shareArgs, String platform, final ResultCallback onSuccess, String iconUrl) {
        // Follows the same steps as shareToPlatform, but the caller supplies the title, link, text
        // and optional image.
        if (isFeatureUnavailable(context)) return;
        if (Launcher.getInstance(context) != null) {
            Launcher.getInstance(context).dismissPopupView();
        }
        // 存放icon的目录
        String savePath = Setting.sdcardRoot + "shareDir/";
        // 创建目录
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 存放icon的文件
        com.bramenex.Setting.copyRawResource(context, R.drawable.icon, savePath + "shareicon.png");
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(text);
        oks.setTitleUrl(link);
        // 分享文本最多100个字符
        if (shareArgs.length() > 100) {
            shareArgs = shareArgs.substring(0, 100);
        }
        oks.setText(shareArgs);
        // 没有网络图标时使用本地图标
        if (TextUtils.isEmpty(iconUrl)) {
            oks.setImagePath(savePath + "shareicon.png");
        } else {
            oks.setImageUrl(iconUrl);
        }
        oks.setUrl(link);
        oks.setComment(shareArgs);
        oks.setSite(context.getString(R.string.share_app));
        // 如果是英文版
        String str = Launcher.getInstance(context).getPackageChannel();
        if (str.equals("package_eng")) {
            oks.setPlatform(Twitter.NAME);
        } else if (str.equals("package_normal")) {
            if (!TextUtils.isEmpty(platform)) {
                oks.setPlatform(platform);
            }
        }

        oks.setSiteUrl(link);
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {

			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				// Only a completed share reaches the caller, with a null result; errors and
				// cancels are silent.
				if (onSuccess != null) {
					onSuccess.onResult(null);
				}
			}

			@Override
			public void onCancel(Platform platform, int arg1) {
			}
		});
        oks.show(context);
    }
    /**
     * 分享URL到第三方并获取分享成功结果
     */
    public static void shareWithListener(final Context context, String link, String text, String shareArgs, String platform, final ResultCallback onSuccess) {
        // Passes a null iconUrl, so the local icon copy is used.
        shareWithImage(context, link, text, shareArgs, platform, onSuccess, null);
    }
    public static boolean isFontFlag(String flag){
        // Compares against the literal "font_flag"; a null flag gives false.
        return flag!=null && flag.equals("font_flag");
    }
    public static void applyTheme(Context context, ThemeItem theme) {
			// The zip URL is serverBaseUrl + "themefile/<pkg>/<pkg>.zip", which buildSavePath maps
			// to a local path. If that path exists, deleteThemeDir, extractThemeArchive and
			// enableWindowsStyle run on it in that order. Otherwise a download starts with setflag
			// true.
			final String url = Setting.serverBaseUrl + "themefile/" + theme.packageName
					+ "/" + theme.packageName + ".zip";
			File themeDir = new File(DownloadUtils.buildSavePath(context, url,
					"theme"));
			if (themeDir.exists()) {
				ThemeManager.deleteThemeDir(themeDir.getAbsolutePath());
				ThemeManager.extractThemeArchive(themeDir.getAbsolutePath());
				ThemeManager.enableWindowsStyle(context, theme.title);
			} else {
				downloadTheme(context, new ThemeSummary(theme),
						true, theme.title);
			}
    }

    public static void handleThemeDownload(Context context, ThemeItem theme) {
        // Requires a user name to be set. Payment is needed only when price and favorablePrice are
        // both nonzero and status is null or neither "buy" nor "make". For example, price 5,
        // favorablePrice 3 and status "buy" skip payment and go straight to applyTheme.
        if(!Setting.isUserNameSet()){
            showLogin(context);
            return;
        }
        float price = BooleanUtils.toFloat(theme.price);
        float favorablePrice = BooleanUtils.toFloat(theme.favorablePrice);
        if (favorablePrice != 0 && price != 0) {
            // 未购买也未制作的收费主题，需要支付
            if (theme.status == null || !theme.status.equals("buy") && !theme.status.equals("make")) {
                PayUtils payUtils = new PayUtils(context, theme);
                payUtils.pay();
                return;
            }
        }
        // A MemberType of 5 with a zero favorable price shows the VIP download tip before
        // applying.
        if (favorablePrice == 0 && Setting.loadUserInfo(context).MemberType == 5) {
            ToastUtils.show(context, context.getString(R.string.vip_download_tips));
        }
        applyTheme(context, theme);
    }

    public static void showBannerDialog(final Context context, final String url, String icUrl) {
        // Builds a title-less dialog sized to its content, with the background dimmed to 0.3.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_banner, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // Not cancelable, so back and outside taps are ignored and only the two images below
        // dismiss it.
        dialog.setCancelable(false);
        //window设置
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = 1;
        //设置window宽高
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置背景变暗程度
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
        ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
        GlideUtil.loadImage(context, icUrl, ivIcon);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tapping the banner dismisses the dialog first. Without a user name the login prompt
        // carries url as its tag; otherwise url goes to handleLinkAction.
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!Setting.isUserNameSet()) {
                    showLoginDialog(context, url);
                } else {
                    handleLinkAction(context, url);
                }
            }
        });
        dialog.show();
    }

    public static long getTotalTrafficKb() {
        // Each counter is divided by 1024 before adding, so remainders are dropped separately,
        // e.g. 1500 + 1600 bytes gives 1 + 1 = 2, not 3. TrafficStats.UNSUPPORTED (-1) becomes 0
        // after the division.
        long rx = TrafficStats.getTotalRxBytes()/1024;
        long tx = TrafficStats.getTotalTxBytes()/1024;
        return rx+tx;
    }

    public static void applyTheme(final Context context, final ThemeDetail theme) {
        // Follows the same steps as the ThemeItem overload, with the ThemeDetail's package name
        // and title.
        String url = Setting.serverBaseUrl + "themefile/" + theme.packageName + "/" + theme.packageName + ".zip";
        File themeDir = new File(DownloadUtils.buildSavePath(context, url,"theme"));
        if (themeDir.exists()) {
            ThemeManager.deleteThemeDir(themeDir.getAbsolutePath());
            ThemeManager.extractThemeArchive(themeDir.getAbsolutePath());
            ThemeManager.enableWindowsStyle(context, theme.title);
        } else {
            downloadTheme(context, new ThemeSummary(theme),true, theme.title);
        }
    }

    public static void handleBookDownload(Context context, ThemeDetail theme) {
        // Requires a user name. The item is free when favorablePrice or price is 0, status is
        // "buy" or "make", or the user isGoldenMember. For example, price 5, favorable 3, status
        // null and not golden goes to PayUtils.pay.
        if(!Setting.isUserNameSet()){
            showLogin(context);
            return;
        }
        float price = BooleanUtils.toFloat(theme.price);
        float favorablePrice = BooleanUtils.toFloat(theme.favorablePrice);
        if(favorablePrice==0 || price ==0 || (theme.status != null && (theme.status.equals("buy") || theme.status.equals("make")))
                || Setting.loadUserInfo(context).isGoldenMember()){
            // The VIP tip appears for any zero favorable price, whatever the member type.
            if(favorablePrice==0){
                ToastUtils.show(context, context.getString(R.string.vip_download_tips));
            }
            applyTheme(context, theme);
        }else{
            PayUtils payUtils = new PayUtils(context, theme);
            payUtils.pay();
        }
    }

    /**
     * With a listener, the range gets a ClickSpan and a NoUnderlineSpan in bg_titlebar colour, and
     * color is ignored. Without one, it gets a ForegroundColorSpan of color. Every range also gets
     * an AbsoluteSizeSpan of size in pixels. Ranges with a negative start or an end before the
     * start get no spans.
     */
    private static void applySpanStyle(Context context, SpannableString spannableText,
                                      View.OnClickListener listener, int paraStart, int paraEnd,
                                      int color, int size) {
        if (listener != null) {
            if (paraEnd - paraStart >= 0 && paraStart >= 0) {
                ClickSpan clickSpan = new ClickSpan(listener);
                spannableText.setSpan(clickSpan, paraStart, paraEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (paraEnd - paraStart >= 0 && paraStart >= 0) {
                NoUnderlineSpan underlineSpan = new NoUnderlineSpan(context.getResources().getColor(R.color.bg_titlebar));
                spannableText.setSpan(underlineSpan,
                        paraStart, paraEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    color);
            if (paraEnd - paraStart >= 0 && paraStart >= 0) {
                spannableText.setSpan(colorSpan, paraStart, paraEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (paraEnd - paraStart >= 0 && paraStart >= 0) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
            spannableText.setSpan(sizeSpan, paraStart, paraEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * 识别ImageView中图片的二维码内容
     */
    public static String decodeQrFromImage(Context context, ImageView imageView) {
        // The drawable is cast to BitmapDrawable, so any other drawable type throws
        // ClassCastException. Returns null for a missing view, a missing drawable or no decoded
        // code.
        if (imageView != null && imageView.getDrawable() != null) {
            String result = decodeQrCode(((BitmapDrawable) imageView.getDrawable()).getBitmap());
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Nullable
    public static String decodeQrCode(Bitmap bitmap) {
        // The bitmap is wrapped in BitmapLuminanceSource and binarized with HybridBinarizer before
        // QRCodeReader decodes it. Not-found, checksum and format errors all give null.
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(binaryBitmap).getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 清除QQ授权缓存
     */
    public static void clearQQAuthCache(Context context) {
        // Removes every key in the "cn_sharesdk_weibodb_QQ_2" preferences file; commit writes
        // synchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("cn_sharesdk_weibodb_QQ_2", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static void applyFont(final Context context, final ThemeItem theme) {
        // Outcomes are checked in order. A downloaded font file asks to apply it. A paid font with
        // price, mobi, favorablePrice and favorableMobi all nonzero, for a non-golden member, goes
        // to PayUtils. Anything else asks to download. A downloaded file wins even for a paid
        // font.
        if(!Setting.isUserNameSet()){
            showLogin(context);
            return;
        }
        float price = BooleanUtils.toFloat(theme.price);
        // Any "+" in the encoded title becomes %20 in the font URL.
        final String url = Setting.serverBaseUrl + "Resource/fonts/"
                + Setting.urlEncode(theme.title).replace("+", "%20") + ".ttf";
        // The tag "font|title|id", e.g. "font|Kai|7", is used for both buildSavePath and the
        // download request, so both point at the same file.
        final String tag = "font|" + theme.title + "|" + theme.id;
        final String fontPath = DownloadUtils.buildSavePath(context, url, tag);
        if (new File(fontPath).exists()) {
            // 字体已下载，询问是否应用
            CommonDialog dialog = new CommonDialog(context);
            dialog.setDialogTitle(context.getString(R.string.Alarm));
            dialog.setMessageText(context.getString(R.string.ex_font_set));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(context.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            // context must be an Activity. The font path goes on its intent, is
                            // saved as the DecorCurrentFont setting, and is passed to
                            // startLauncherWithPath with a "DecorCurrentFont_" prefix.
                            Activity activity = (Activity) context;
                            Intent intent = activity.getIntent();
                            intent.putExtra("DecorCurrentFont", fontPath);
                            activity.setIntent(intent);
                            Setting.saveSetting(context, "DecorCurrentFont", fontPath);
                            Setting.startLauncherWithPath(context, "DecorCurrentFont_" + fontPath);
                        }
                    });
            dialog.setCancelButton(context.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.cancel();
                        }
                    });
            dialog.show();
        } else if (price != 0 && theme.mobi != 0 && BooleanUtils.toFloat(theme.favorablePrice) != 0
                && theme.favorableMobi != 0 && !Setting.loadUserInfo(context).isGoldenMember()) {
            new PayUtils(context, theme).pay();
            MobclickAgent.onEvent(context, "Buy_Fonts");
        } else {
            // 字体未下载，询问是否下载
            CommonDialog dialog = new CommonDialog(context);
            dialog.setDialogTitle(context.getString(R.string.Alarm));
            dialog.setMessageText(context.getString(R.string.ex_font_downloading1));
            dialog.setIconId(R.drawable.icon_question);
            dialog.setConfirmButton(context.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            // The visit is reported before the download starts, and only while
                            // the task's flag is not yet set (isFlagDisabled).
                            if (MobileCircleApi.isFlagDisabled(context, "MobileFontCenter")) {
                                MobileCircleApi.completeTask(context,
                                        Setting.loadUserInfo(context).UserName, "MobileFontCenter");
                            }
                            ThemeManager.sendDownloadRequest(url, tag, context);
                        }
                    });
            dialog.setCancelButton(context.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.cancel();
                        }
                    });
            dialog.show();
        }
    }

    @SuppressLint("StringFormatMatches")
    public static String formatTimeAgo(Context context, String time) {
        String timeStr = "";
        try {
            Calendar now = Calendar.getInstance();
            // Parses "yyyy/MM/dd HH:mm:ss" in the default time zone; a parse failure leaves the
            // result as "".
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date d1 = format.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d1);
            long a = now.getTimeInMillis();
            long b = calendar.getTimeInMillis();
            long diff = a - b;// 毫秒差值
            // diff / 1000 is elapsed seconds. Under 60 gives "now", and future times do too
            // because their diff is negative. Otherwise the bands are minutes under 3600, hours
            // under 86,400, days under 30 days, and 30-day months under 360 days; 360 days or more
            // gives "". For example, 7,200 seconds fills houer_ago with 2.
            long days = diff / (1000);
            if (days < 60) {
                timeStr = context.getString(R.string.now);
            } else if (days < 60 * 60) {
                timeStr = String.format(context.getString(R.string.minutes_ago), days / 60);
            } else if (days < 60 * 60 * 24) {
                timeStr = String.format(context.getString(R.string.houer_ago), days / 3600);
            } else if (days < 60 * 60 * 24 * 30) {
                timeStr = String.format(context.getString(R.string.day_ago), days / (3600 * 24));
            } else if (days < 60 * 60 * 24 * 30 * 12) {
                timeStr = String.format(context.getString(R.string.month_ago), days / (3600 * 24 * 30));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }
}
