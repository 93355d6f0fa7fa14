/*
 * Builds a quick-settings panel with two parts: a grid of tiles that switch system settings, and a
 * list of three sliders for the ring, media and alarm volumes. Each tile keeps an integer level,
 * stored through Setting under its action name, such as "wifi". The tiles are loaded on a
 * background executor and handed back through a Handler. A tap moves a tile to its next level,
 * stores and draws that level, and then applies the change to the system; a long press opens the
 * matching system settings screen. A registered receiver copies changes made elsewhere into the
 * stored levels and the tiles, and reloads the sliders unless one is being dragged. The owner must
 * call unregisterSettingReceiver when the panel is discarded.
 */
package com.bramenex.control;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.AppInstallChecker;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SettingsPanel {
    /**
     * Highest ring-stream volume, cached by loadVolumeItems and used as the slider maximum for row
     * 0.
     */
    float bellMaxVolume;
    private View rootView;
    private Context context;
    private GridView gridView;
    /**
     * Starts empty and is replaced as a whole by the background load. The click and long-click
     * listeners use grid positions as indexes into this field, so it must always be the same list
     * that gridAdapter shows.
     */
    private ArrayList<MenuItem> settingItems = new ArrayList<>();
    private GridAdapter gridAdapter;
    private ListView voiceListView;
    private SettingListAdapter listAdapter;
    /**
     * Always holds three rows in a fixed order: 0 ring, 1 media, 2 alarm. setVolumeByStream maps a
     * row position to a stream by this same order.
     */
    private ArrayList<VolumeItem> volumeItems = new ArrayList<>();
    /**
     * Assigned only in loadVolumeItems. setVolumeByStream uses it, and the list has no rows before
     * the first load, so no slider exists to call it earlier.
     */
    private AudioManager audioManager;
    private float mediaMaxVolume;
    private float clockMaxVolume;
    /**
     * Bound to the Looper of the thread that constructs the panel; the background load posts its
     * results here.
     */
    private Handler handler = new Handler();
    /**
     * Holds the screen width passed to the constructor, not a column count; initViews divides it
     * to get the count.
     */
    private int gridColumns;
    /**
     * True from the start to the end of a slider drag. During a drag, refreshVolumes skips
     * reloading, so volume broadcasts caused by the drag do not rebuild the list under the finger.
     */
    private boolean seekBarTracking;
    /**
     * Created and registered once in initViews. It stays registered until
     * unregisterSettingReceiver is called.
     */
    private SettingChangeReceiver receiver;
    /**
     * Non-null only while the flashlight tile holds the camera open: turnOnFlashlight opens it,
     * and turnOffFlashlight releases it and sets it back to null.
     */
    private Camera camera = null;
    private Camera.Parameters cameraParams;

    /**
     * Inflates the panel layout and then calls initViews, which registers a receiver and starts
     * the background load, so each new panel needs its own unregister call.
     */
    public SettingsPanel(Context context, int appScreenWidth, int appScreenHeight) {
        this.context = context;
        this.rootView = View.inflate(context, R.layout.setting_detail,null);
        this.gridColumns = appScreenWidth;
        initViews();
    }

    /**
     * Rebuilds the three volume rows from the current stream volumes and maximums. It is run on
     * the handler thread after the first load and again by refreshVolumes.
     */
    private void loadVolumeItems() {
        // Clearing first keeps the list at exactly three rows when this method runs again.
        if (volumeItems != null && volumeItems.size() != 0) {
            volumeItems.clear();
        }
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        bellMaxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_RING);
        mediaMaxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        clockMaxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // 实际应用中当前系统音量跟设置参数保持同步
        float currentBellVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float currentClockVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // Example: with a ring maximum of 7 and a current ring volume of 5, row 0 gets max 7 and
        // progress 5, so its slider starts at 5 of 7.
        for (int i = 0; i < 3; i++) {
            VolumeItem item = new VolumeItem();
            if (i == 0) {
                item.title = context.getString(R.string.setting_voice_bell);
                item.iconRes = R.drawable.bg_widget_bell;
                item.progress = (int) currentBellVolume;
                item.max = (int) bellMaxVolume;
            } else if (i == 1) {
                item.title = context.getString(R.string.setting_voice_media);
                item.iconRes = R.drawable.bg_widget_media;
                item.progress = (int) currentMediaVolume;
                item.max = (int) mediaMaxVolume;
            } else {
                item.title = context.getString(R.string.setting_voice_clock);
                item.iconRes = R.drawable.bg_widget_clock;
                item.progress = (int) currentClockVolume;
                item.max = (int) clockMaxVolume;
            }
            volumeItems.add(item);
        }
    }

    /**
     * Sets up the tile grid and its touch, click and long-click handling, then the volume list,
     * then registers the receiver for setting changes.
     */
    private void initViews() {
        // 快捷设置GirdView
        gridView = (GridView) rootView.findViewById(R.id.dragGridView);
        gridAdapter = new GridAdapter(context, settingItems);
        // Integer division drops any remainder: a width of 720 and a Setting.size100 of 150 give 4
        // columns.
        int num = gridColumns / Setting.size100;
        gridView.setNumColumns(num);
        gridView.setAdapter(gridAdapter);
        // On touch down, records the raw screen coordinates in Setting.popupX and popupY. It
        // returns false so the grid still receives the click and long-click events.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).handleDesktopClick();
                    }
                    Setting.popupX = (int) event.getRawX();
                    Setting.popupY = (int) event.getRawY();
                }
                return false;
            }
        });
        // The tile's item_image view is passed on so that onSettingClick can change its background
        // to the new level.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).handleDesktopClick();
                }
                onSettingClick(view.findViewById(R.id.item_image),
                        settingItems.get(position), context);
            }
        });
        // Returns true, so a long press does not also count as a tap. Any exception, for example
        // when no activity handles the intent, is caught and ignored.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                try {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).handleDesktopClick();
                    }
                    // Action names are the same strings used as Setting keys and in the receiver's
                    // settingAction values.
                    String action = settingItems.get(position).getAction();
                    Intent intent = new Intent();
                    if (action.equals("wifi")) {
                        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    } else if (action.equals("gprs")) {
                        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    } else if (action.equals("voice")) {
                        intent.setAction(Settings.ACTION_SOUND_SETTINGS);
                    } else if (action.equals("light")) {
                        intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                    } else if (action.equals("orientation")) {
                        intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                    } else if (action.equals("timeout")) {
                        intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
                    } else if (action.equals("plane")) {
                        intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    } else if (action.equals("flashlight")) {

                    } else if (action.equals("account")) {
                        intent.setAction("android.settings.SYNC_SETTINGS");
                    } else if (action.equals("lock")) {
                        //暂时不提供这个功能
                    } else if (action.equals("gps")) {
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    } else if (action.equals("bluetooth")) {
                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        });
        initListView();

        // 设置状态广播监听
        IntentFilter filter = new IntentFilter();
        // The custom action name begins with this app's package name, so it differs from one
        // package to another.
        String action = context.getPackageName() + ".favorstyle.SETTING_RECEIVED";
        filter.addAction(action);
        filter.addAction("android.intent.action.SERVICE_STATE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // The "immediate" connectivity action; the receiver maps it to the "gprs" tile.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE"); // GPRS
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Reuses an existing receiver object instead of creating a second one.
        if (receiver == null) {
            receiver = new SettingChangeReceiver();
        }
        // From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts sent by other apps are not delivered to it; older versions use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Attaches an empty list adapter at once, then fills both adapters when the background load
     * finishes.
     */
    private void initListView() {
        voiceListView = (ListView) rootView.findViewById(R.id.draglistView);
        listAdapter = new SettingListAdapter();
        voiceListView.setAdapter(listAdapter);

        // The setting items are built off the main thread. The result is handed to the adapters
        // through a Handler, which was created on the constructing thread, so the constructor must
        // run on a thread with a Looper. The volume items are loaded on that thread, because the
        // list adapter reads them.
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The long string is the default tile order, used when nothing is stored under
                // "SettingFunctionAllConfig".
                settingItems = loadSettingItems(context, "SettingFunctionAllConfig",
                        "wifi_gprs_voice_light_plane_flashlight_account_orientation_gps_bluetooth_timeout");
                // The adapters are updated only on the handler thread, never on the executor
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The grid and the settingItems field now refer to the same new list, so
                        // grid positions match indexes in settingItems.
                        gridAdapter.setItems(settingItems);
                        loadVolumeItems();
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 设置开关状态改变广播接受者
     */
    private class SettingChangeReceiver extends BroadcastReceiver {
        /**
         * Turns each broadcast it recognises into a tile action and a level. It stores and draws
         * the level only if it differs from the stored one. Levels use the same numbers as
         * onSettingClick, so a tap and an outside change agree.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            String settingAction = null;
            // Any case a branch below does not set stays 0; for Wi-Fi, only WIFI_STATE_ENABLED
            // gives 1, and enabling, disabling or unknown states give 0.
            int settingState = 0;//默认是关闭状态
            if (action.equals("android.intent.action.SERVICE_STATE")) {
                settingState = isAirplaneModeOn() ? 1 : 0;
                settingAction = "plane";
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (state == WifiManager.WIFI_STATE_ENABLING) {
                    settingState = 0;
                } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                    settingState = 1;
                }
                settingAction = "wifi";
            } else if ("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE".equals(action)) {
                // Checks whether the mobile network is actually connected, not the mobile data
                // setting itself.
                if (isMobileDataConnected(context)) {
                    settingState = 1;
                } else {
                    settingState = 0;
                }
                settingAction = "gprs";
            } else if ("android.location.PROVIDERS_CHANGED".equals(action)) {
                // Reads the "gps" provider state through the panel's own context, not the context
                // passed to onReceive.
                if (Settings.Secure.isLocationProviderEnabled(
                        SettingsPanel.this.context.getContentResolver(), "gps")) {
                    // GPS已开
                    settingState = 1;
                } else {
                    settingState = 0;
                }
                settingAction = "gps";
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                settingState = isBluetoothEnabled() ? 1 : 0;
                settingAction = "bluetooth";
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                AudioManager audioManager = (AudioManager) SettingsPanel.this.context
                        .getSystemService(Context.AUDIO_SERVICE);
                // Ringer mode maps to the voice tile level: normal 1, silent 0, vibrate 2. This is
                // the inverse of the mapping in onSettingClick.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    settingState = 1;
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    settingState = 0;
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    settingState = 2;
                }
                // The sliders are reloaded before the level comparison below, so they follow
                // outside volume changes even when the ringer level has not changed.
                refreshVolumes();
                settingAction = "voice";
            } else if ("android.accounts.AccountAuthenticator".equals(action)) {
                if (ContentResolver.getMasterSyncAutomatically()) {
                    settingState = 1;
                } else {
                    settingState = 0;
                }
                settingAction = "account";
            }
            // An empty settingAction means the action matched no branch, and the broadcast is
            // ignored.
            if (!TextUtils.isEmpty(settingAction)) {
                String actionStr = Setting.readSetting(SettingsPanel.this.context, settingAction, "0");
                // The stored string, "0" if nothing is stored, is converted by BooleanUtils.toInt
                // and compared with the new level. An equal level returns early, which avoids a
                // save and a grid redraw.
                if (BooleanUtils.toInt(actionStr) == settingState) {//状态未发生变化不处理
                    return;
                }
                Setting.saveSetting(SettingsPanel.this.context, settingAction, "" + settingState);
                updateSettingState(settingAction, settingState);
            }
        }
    }

    /**
     * Does nothing while a slider is being dragged; the next volume broadcast after the drag
     * reloads the rows.
     */
    private void refreshVolumes() {
        if (!seekBarTracking) {
            loadVolumeItems();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row position selects the stream in the order loadVolumeItems builds: 0 ring, 1 media, 2
     * alarm. Any other position is ignored. Flags 0 means no system volume UI and no sound.
     */
    private void setVolumeByStream(int position, int volume) {
        if (position == 0) {
            audioManager
                    .setStreamVolume(AudioManager.STREAM_RING, volume, 0);
        } else if (position == 1) {
            audioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } else if (position == 2) {
            audioManager
                    .setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        }
    }

    /**
     * Only the first tile with the matching action is updated, because of the break. If nothing
     * matches, for example before the background load has filled settingItems, nothing changes.
     */
    private void updateSettingState(String settingAction, int settingState) {
        if (TextUtils.isEmpty(settingAction)) {
            return;
        }
        for (MenuItem item : settingItems) {
            if (item.getAction().equals(settingAction)) {
                item.setLevel(settingState);
                gridAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 切换单个开关的状态并执行对应的操作
     */
    private void onSettingClick(View v, MenuItem menuItem, Context mContext) {
        // A null item is ignored. All other failures are caught at the end, and the tile goes back
        // to its previous level.
        if (menuItem == null) {
            return;
        }
        // Kept so that the catch block can restore the tile if applying the change throws.
        int oldLevel = menuItem.getLevel();
        try {
            int settings = menuItem.getLevel();
            String action = menuItem.getAction();
            // Two-state tiles switch between 0 and 1.
            if (action.equals("wifi") || action.equals("bluetooth")
                    || action.equals("flashlight") || action.equals("gprs")) {
                if (settings == 0) {
                    settings = 1;
                } else {
                    settings = 0;
                }
            } else if (action.equals("voice")) {
                // Voice cycles 0→1→2→0; any value outside 0..2 resets to 0.
                if (settings >= 0 && settings < 2) {
                    settings++;
                } else {
                    settings = 0;
                }
            } else if (action.equals("light")) {
                // Brightness has four steps, 0..3: from 3 the next tap gives 0.
                if (settings >= 0 && settings < 3) {
                    settings++;
                } else {
                    settings = 0;
                }
            } else if (action.equals("timeout")) {
                // Timeout has eight steps, 0..7; from 7 the next tap gives 0.
                if (settings >= 0 && settings < 7) {
                    settings++;
                } else {
                    settings = 0;
                }
            } else if (action.equals("lock")) {
            } else {
                // Airplane and GPS switch levels only below API 17. From API 17 they keep their
                // level, because they only open a settings screen. Account and orientation also
                // keep their level.
                if ((action.equals("plane") || action.equals("gps"))
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (settings == 0) {
                        settings = 1;
                    } else {
                        settings = 0;
                    }
                }
            }
            // The level is stored and shown before the system change is applied. If that change
            // throws, the catch below restores the previous level.
            Setting.saveIntSetting(context, action, settings);
            menuItem.setLevel(settings);
            // The background resource id is computed as the tile's base drawable id plus its
            // level. For example, Wi-Fi at level 1 uses the id one above bg_widget_wifi, so each
            // tile's state drawables must have consecutive ids.
            v.setBackgroundResource(menuItem.getIndex() + menuItem.getLevel());
            if (action.equals("wifi")) {
                if (settings == 1) {
                    enableWifi();
                } else {
                    disableWifi();
                }
            } else if (action.equals("gprs")) {
                if (settings == 1) {
                    toggleMobileData(true);
                } else {
                    toggleMobileData(false);
                }
            } else if (action.equals("voice")) {
                // Level to ringer mode: 1 normal, 0 silent, 2 vibrate.
                AudioManager am = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);

                if (settings == 1) {
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else if (settings == 0) {
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else if (settings == 2) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
            } else if (action.equals("light")) {
                // Levels map to system brightness values on the 0..255 scale. For example, level 2
                // gives 170, which setScreenBrightness turns into a window brightness of about
                // 0.67.
                if (settings == 0) {
                    setScreenBrightness(70);
                } else if (settings == 1) {
                    setScreenBrightness(120);
                } else if (settings == 2) {
                    setScreenBrightness(170);
                } else if (settings == 3) {
                    setScreenBrightness(255);
                }
            } else if (action.equals("plane")) {
                if (settings == 1) {
                    setAirplaneMode(context, true);
                } else {
                    setAirplaneMode(context, false);
                }
            } else if (action.equals("flashlight")) {
                if (settings == 1) {
                    turnOnFlashlight();
                } else {
                    turnOffFlashlight();
                }
            } else if (action.equals("account")) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SYNC_SETTINGS);
                context.startActivity(intent);
            } else if (action.equals("lock")) {
                AppInstallChecker.lockScreen(mContext);
            } else if (action.equals("orientation")) {//屏幕方向
                // The orientation tile never changes level; it only opens the orientation menu.
                showOrientationMenu(settings);
            } else if (action.equals("gps")) {
                openLocationSettings();
            } else if (action.equals("bluetooth")) {
                // On a device with no Bluetooth adapter, the new level is still stored and drawn,
                // but nothing is switched.
                if (hasBluetooth()) {
                    if (settings == 1) {
                        enableBluetooth();
                    } else {
                        disableBluetooth();
                    }
                }
            } else if (action.equals("timeout")) {
                // Levels map to screen-off timeouts in milliseconds. For example, level 4 gives 2
                // × 60000 = 120000 (two minutes), and level 7 gives -1.
                int timeout = 5000;
                if (settings == 0) {
                    timeout = 5000;
                } else if (settings == 1) {
                    timeout = 15000;
                } else if (settings == 2) {
                    timeout = 30000;
                } else if (settings == 3) {
                    timeout = 60000;
                } else if (settings == 4) {
                    timeout = 2 * 60000;
                } else if (settings == 5) {
                    timeout = 5 * 60000;
                } else if (settings == 6) {
                    timeout = 10 * 60000;
                } else if (settings == 7) {
                    timeout = -1;
                }
                setScreenTimeout(timeout);
            }
        } catch (Exception e) {
            // The rollback undoes the stored value, the level and the background only if this tap
            // changed the level.
            if (menuItem.getLevel() != oldLevel) {
                Setting.saveIntSetting(context, menuItem.getAction(), oldLevel);
                menuItem.setLevel(oldLevel);
                v.setBackgroundResource(menuItem.getIndex() + oldLevel);
            }
        }
    }

    /**
     * True when the platform reports a default Bluetooth adapter.
     */
    public boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Any exception, such as a null NetworkInfo on a device without a mobile network, is caught
     * and gives false.
     */
    private boolean isMobileDataConnected(Context context) {
        boolean isOk = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                isOk = true;
            }
        } catch (Exception e) {
        }
        return isOk;
    }

    /**
     * Calls the setter only when the current state differs from the one asked for, and returns the
     * state read before any change. Example: enabled is true and the current state is false, so
     * false == !true holds and setMobileDataEnabled(true) is called.
     */
    private boolean toggleMobileData(boolean enabled) {
        boolean methodResult = callBooleanMethod("getMobileDataEnabled");
        boolean isMobileData = methodResult;
        if (isMobileData == !enabled) {
            callVoidBooleanMethod("setMobileDataEnabled", enabled);
        }
        return methodResult;
    }

    /**
     * Looks up and calls a public method with no arguments on ConnectivityManager by reflection. A
     * missing method or a failed call is printed and gives false.
     */
    private boolean callBooleanMethod(String methodName) {
        Boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = cm.getClass().getMethod(methodName, null);
            result = (Boolean) method.invoke(cm, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls a public ConnectivityManager method that takes one boolean, looked up by reflection;
     * failures are printed and otherwise ignored.
     */
    private void callVoidBooleanMethod(String methodName, boolean arg) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = cm.getClass().getMethod(methodName,
                    new Class[]{boolean.class});
            method.invoke(cm, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAirplaneMode(Context context, boolean partIsEnable) {
        // Below API 17, writes the airplane setting directly and broadcasts the change. From API
        // 17, only the airplane mode settings screen is opened, and the user makes the change
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, partIsEnable ? 1 : 0);
            // 广播飞行模式状态改变的消息
            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            intent.putExtra("state", partIsEnable);
            context.sendBroadcast(intent);
        } else {
            context.startActivity(new Intent(
                    Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
    }

    /**
     * Reads AIRPLANE_MODE_ON from Settings.System, using 0 (off) when it is absent.
     */
    private boolean isAirplaneModeOn() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * The owner adds this view to its own layout; the panel never attaches it.
     */
    public View getRootView() {
        return rootView;
    }

    // ===========================================设置项中一些功能的操作=============================================
    private ArrayList<MenuItem> loadSettingItems(Context context,
                                                 String fileName, String settingItemsStr) {
        // Reads the tile list under fileName, with settingItemsStr as the default, and splits it
        // on "_". Each name gets its own level, read from the key with that name with default "0".
        // Example: "wifi_gps" gives two tiles in that order. A name no branch matches still gives
        // a tile, with its action set but no base drawable or title.
        String param = Setting.readSetting(context, fileName, settingItemsStr);
        String[] items = param.split("_");
        ArrayList<MenuItem> al = new ArrayList<MenuItem>();
        for (int i = 0; i < items.length; i++) {
            MenuItem menuItem = new MenuItem();
            String name = items[i];
            int level = BooleanUtils.toInt(Setting.readSetting(context, name, "0"));
            menuItem.setLevel(level);
            menuItem.setAction(name);
            if (name.equals("wifi")) {
                menuItem.setIndex(R.drawable.bg_widget_wifi);
                menuItem.setTitle("WLAN");
            } else if (name.equals("gprs")) {
                menuItem.setIndex(R.drawable.bg_widget_gprs);
                menuItem.setTitle("GPRS");
            } else if (name.equals("voice")) {
                menuItem.setIndex(R.drawable.bg_widget_voice);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_voice_switch));
            } else if (name.equals("light")) {
                menuItem.setIndex(R.drawable.bg_widget_light);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_screen_light));
            } else if (name.equals("plane")) {
                menuItem.setIndex(R.drawable.bg_widget_plane);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_plane));
            } else if (name.equals("flashlight")) {
                menuItem.setIndex(R.drawable.bg_widget_flashlight);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_flashlight));
            } else if (name.equals("account")) {
                menuItem.setIndex(R.drawable.bg_widget_account);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_account));
            } else if (name.equals("lock")) {
                menuItem.setIndex(R.drawable.bg_widget_lock);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_lock));
            } else if (name.equals("orientation")) {
                // The orientation tile's base drawable is bg_widget_orientation1, and its level is
                // added to this id like any other tile's.
                menuItem.setIndex(R.drawable.bg_widget_orientation1);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_orientation));
            } else if (name.equals("gps")) {
                menuItem.setIndex(R.drawable.bg_widget_gps);
                menuItem.setTitle("GPS");
            } else if (name.equals("bluetooth")) {
                menuItem.setIndex(R.drawable.bg_widget_bluetooth);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_bluetooth));
            } else if (name.equals("timeout")) {
                menuItem.setIndex(R.drawable.bg_widget_timeout);
                menuItem.setTitle(this.context
                        .getString(R.string.setting_timeout));
            }
            al.add(menuItem);
        }
        return al;
    }

    /**
     * Writes the system brightness and reads it back. The value, on the 0..255 scale, is divided
     * by 255 to give this window's brightness; 120 gives about 0.47. The context must be an
     * Activity, because of the casts.
     */
    public void setScreenBrightness(int brihtness) {
        // 根据值修改系统设置和当前窗口的亮度值
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brihtness);
        int curBrightnessValue = Settings.System.getInt(
                context.getContentResolver(), "screen_brightness", -1);
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        float f = curBrightnessValue / 255.0f;
        // A read-back value of -1 (missing) or 0 falls outside (0, 1], so the window's brightness
        // value is left as it was.
        if (f > 0 && f <= 1.0f) {
            lp.screenBrightness = f;
        }
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * False when there is no Bluetooth adapter.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else
            return false;
    }

    /**
     * Returns the adapter's result, or false when the device has no Bluetooth adapter.
     */
    private boolean disableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.disable();
        }
        return false;
    }

    /**
     * Returns the adapter's result, or false when the device has no Bluetooth adapter.
     */
    private boolean enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * Exceptions are caught, so a second call, or a call after registration failed, has no effect.
     */
    public void unregisterSettingReceiver() {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Turns on accelerometer rotation by inserting a row into the system settings provider. It
     * then builds a MenuPanel with three entries. When an entry is chosen, its parameter string is
     * passed to the Launcher's handleMenuCommand. The panel is shown only if a Launcher and its
     * desktopLayout both exist.
     */
    private void showOrientationMenu(int settings) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://settings/system");
        values.put("name", Settings.System.ACCELEROMETER_ROTATION);
        values.put("value", 1);
        cr.insert(uri, values);
        // Each entry is a localised label, then ":", then the command name the Launcher receives.
        Object[] id = {
                context.getString(R.string.MenuScreenLandscape)
                        + ":"
                        + "ScreenLandscape",
                context.getString(R.string.MenuScreenPortrait)
                        + ":"
                        + "ScreenPortrait",
                context.getString(R.string.MenuScreenAuto)
                        + ":"
                        + "ScreenAuto"};
        MenuPanel mp = new MenuPanel(context, id);
        mp.setTag("MenuPanel_" + 1);
        mp.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent paramNotificationEvent) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).handleMenuCommand(paramNotificationEvent.getPara().toString());
                }
            }
        });
        if (Launcher.getInstance(context) != null && Launcher.getInstance(context).desktopLayout != null) {
            Launcher.getInstance(context).desktopLayout.addView(mp);
        }
    }

    /**
     * Opens the camera only if this panel does not already hold it. The torch is switched on and
     * the preview started only when the flash mode reads as off, so a repeated call does not
     * restart it.
     */
    private void turnOnFlashlight() {
        if (camera == null) {
            camera = Camera.open();
        }
        cameraParams = camera.getParameters();
        if (cameraParams.getFlashMode().equals(
                Camera.Parameters.FLASH_MODE_OFF)) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            camera.startPreview();
        }
    }

    /**
     * Does nothing if no camera is held. Otherwise it turns the flash off, stops the preview,
     * releases the camera and clears the field, so the next switch-on opens the camera again.
     */
    private void turnOffFlashlight() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openLocationSettings() {
        // Below API 14, sends a broadcast to the settings app's widget provider. From API 14, it
        // opens the location source settings screen instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String poweroffWidget = "com.android.settings.widget.SettingsAppWidgetProvider";
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", poweroffWidget);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            intent.setData(Uri.parse("custom:3"));
            try {
                PendingIntent.getBroadcast(context, 0, intent, 0).send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * 设置屏幕的超时时间，毫秒,-1为永不超时
     *
     * @param value 超时时间（毫秒）
     */
    private void setScreenTimeout(int value) {
        // A failure, such as a SecurityException when the app may not write system settings, is
        // printed and otherwise ignored.
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls setWifiEnabled only when Wi-Fi is currently on.
     */
    private void disableWifi() {
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Calls setWifiEnabled only when Wi-Fi is currently off.
     */
    private void enableWifi() {
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Shows one row per entry in volumeItems. getView inflates a new row each time instead of
     * reusing convertView, so each row's listeners work on that row's own seek bar.
     */
    private class SettingListAdapter extends SafeAdapter {
        @Override
        public int getCount() {
            return volumeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return volumeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VolumeItem item = volumeItems.get(position);
            View view = View.inflate(context, R.layout.setting_list_item, null);
            final SeekBar seek = (SeekBar) view.findViewById(R.id.seek);
            MyImageView item_image_left = (MyImageView) view.findViewById(R.id.item_image_left);
            MyImageView item_image_right = (MyImageView) view.findViewById(R.id.item_image_right);
            TextView tv_voice = (TextView) view.findViewById(R.id.tv_voice);
            seek.setMax(item.max);
            seek.setProgress(item.progress);
            tv_voice.setText(item.title);
            tv_voice.setTextSize(Setting.scaleMedium(14));
            ViewGroup.LayoutParams lpl = item_image_left.getLayoutParams();
            lpl.height = lpl.width = Setting.size30;
            item_image_left.setLayoutParams(lpl);
            ViewGroup.LayoutParams lpr = item_image_right.getLayoutParams();
            lpr.height = lpr.width = Setting.size30;
            item_image_right.setLayoutParams(lpr);
            item_image_left.setBackgroundResource(item.iconRes);
            item_image_right.setBackgroundResource(item.iconRes);
            // The listener is attached after setProgress above, so setting the row's starting
            // value does not write a volume to the system.
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    seekBarTracking = false;
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    seekBarTracking = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Runs for drags and for the end-icon taps below, and writes the stream volume
                    // at every step.
                    setVolumeByStream(position, progress);
                }
            });
            item_image_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right icon moves the slider to its maximum and the left icon moves it to
                    // 0; both then set the volume through onProgressChanged.
                    seek.setProgress(item.max);
                }
            });
            item_image_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seek.setProgress(0);
                }
            });
            return view;
        }
    }

    /**
     * One volume row: its label, its icon drawable id, and the current and highest volume read
     * from AudioManager.
     */
    private class VolumeItem {
        String title;
        int iconRes;
        int progress;
        public int max;
    }
}
