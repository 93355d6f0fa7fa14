/*
 * Owns the gesture library file and the list of GestureInfo bindings, and it is shared by the add
 * dialog, the list window and the desktop overlay. The library stores the strokes, and a separate
 * serialized file stores the name-to-app list. The desktop overlay recognizes strokes against the
 * library and launches the bound app. The add dialog records new strokes through
 * AddGestureListener and saveGesture. All edits change the in-memory list. saveGestureInfos writes
 * it out only while no entry holds a thumbnail.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.GestureListWnd.GestureInfo;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class GestureUtil {
    /**
     * Package-visible so AddGestureListener can call recognize on it directly.
     */
    GestureLibrary library;
    private List<GestureInfo> gestureInfos;
    /**
     * False when the last library.load() failed; the desktop overlay retries the load on its next
     * gesture.
     */
    boolean loaded = false;

    /**
     * An empty file is created first, so that fromFile points at an existing path and later saves
     * have a file to replace.
     */
    public GestureUtil(Context context) {
        String path = Setting.decorConfigDir + "gestures";
        File gestureFile = new File(path);
        if (!gestureFile.exists()) {
            try {
                gestureFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        library = GestureLibraries.fromFile(path);
        loadLibrary(context);
    }

    /**
     * Returns null when the file is missing or cannot be read or cast; callers must handle null,
     * as getGestureInfos does.
     */
    public static List<GestureInfo> loadGestureInfos(Context context) {
        ArrayList<GestureInfo> gestureInfos = null;
        String path = Setting.decorConfigDir + "/gesturelist_file";
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ObjectInputStream objectOut = new ObjectInputStream(in);
            gestureInfos = (ArrayList<GestureInfo>) objectOut.readObject();
            objectOut.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return gestureInfos;
    }

    /**
     * Creates an empty list on first use, so callers such as GestureListWnd always get the live
     * list, never a copy.
     */
    public List<GestureInfo> getGestureInfos() {
        if (this.gestureInfos == null) {
            this.gestureInfos = new ArrayList<>();
        }
        return gestureInfos;
    }

    /**
     * Every entry whose name matches runs its action, since the loop does not stop at the first
     * match. "custom" entries go to the launcher's shortcut handler, and others start the package.
     */
    private static void executeAction(String name, Context context, List<GestureInfo> gestureInfos) {
        if (gestureInfos != null && gestureInfos.size() > 0) {
            for (GestureInfo info : gestureInfos) {
                if (info.name.equals(name)) {
                    if (info.pInfo.type.equals("custom")) {
                        Launcher.getInstance(context).handleShortcutAction((View) null, (ShortcutInfo) null, info.pInfo.pname);
                    } else {
                        ThemeManager.launchPackage(context, info.pInfo.pname);
                    }
                }
            }
        }
    }

    public GestureLibrary getLibrary() {
        return library;
    }

    public void loadLibrary(Context context) {
        loaded = library.load();
        // The list is read from disk only when nothing is held in memory yet, so a reload does not
        // discard unsaved edits.
        if (gestureInfos == null || gestureInfos.size() == 0) {
            gestureInfos = loadGestureInfos(context);
        }
    }

    /**
     * Sets up the desktop overlay: strokes are recognized but not drawn, and the overlay does not
     * intercept touch events from its children.
     */
    public void setupGestureOverlay(final Context context, final GestureOverlayView gestureOverlay) {
        if (gestureOverlay == null) return;
        gestureOverlay.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        gestureOverlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureOverlay.setEventsInterceptionEnabled(false);
        gestureOverlay.setGestureVisible(false);
        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                if (!loaded) {
                    loaded = library.load();
                }
                // With no bindings there is nothing to launch, so recognition is skipped.
                if (gestureInfos == null || gestureInfos.size() == 0) {
                    return;
                }
                ArrayList<Prediction> predictions = library.recognize(gesture);
                String matchName = null;
                if (predictions != null && predictions.size() > 0) {
                    // 取得分高于 2.0 的最佳匹配
                    double best = 0;
                    for (Prediction prediction : predictions) {
                        if (prediction.score > 2.0 && prediction.score > best) {
                            matchName = prediction.name;
                            best = prediction.score;
                        }
                    }
                }
                if (matchName != null) {
                    executeAction(matchName, context, gestureInfos);
                }
            }
        });
    }

    /**
     * The list is copied on the caller's thread so later edits do not change what is written; the
     * GestureInfo objects themselves are shared, not copied.
     */
    public void saveGestureInfosAsync(final Context context) {
        final List<GestureInfo> snapshot = gestureInfos == null ? null : new ArrayList<>(gestureInfos);
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveGestureInfos(context, snapshot);
            }
        });
    }

    public void showAddGestureDialog(final Context context, final SystemInfo.PInfo pInfo) {
        showAddGestureDialogWithCallback(context, pInfo, null);
    }

    /**
     * The callback is passed on to AddGestureListener; null means the list is saved to disk after
     * each add, while non-null means the caller refreshes instead.
     */
    public void showAddGestureDialogWithCallback(final Context context, final SystemInfo.PInfo pInfo, final ResultCallback callback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.AddGestureTips));
        dialog.setWithMargin(false);
        GestureOverlayView gestureOverlayView = new GestureOverlayView(context);
        gestureOverlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        gestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureOverlayView.setGestureColor(0xffff0000);
        gestureOverlayView.setEventsInterceptionEnabled(false);
        gestureOverlayView.setGestureStrokeWidth(4);
        gestureOverlayView.setGestureVisible(true);
        gestureOverlayView.setBackgroundColor(0xff999999);
        gestureOverlayView.addOnGesturePerformedListener(new AddGestureListener(this, context, pInfo, dialog, callback));
        dialog.setView(gestureOverlayView);
        dialog.setHeight(Setting.screenHeight / 2);
        // The dialog is not closed by its buttons; saveGesture dismisses it once a gesture is
        // stored, so a failed save leaves it open for another try.
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    /**
     * Only the first entry with this name is rebound, and nothing is saved here; an unknown name
     * changes nothing.
     */
    public void bindAppToGesture(String gestureName, SystemInfo.PInfo pInfo) {
        if (gestureInfos != null) {
            for (int i = 0; i < gestureInfos.size(); i++) {
                GestureInfo info = gestureInfos.get(i);
                if (info.name.equals(gestureName)) {
                    info.pInfo = pInfo;
                    return;
                }
            }
        }
    }

    /**
     * The library entry is removed in memory; it is written only when a later library.save() runs,
     * as saveGesture does. Only the first matching list entry is removed.
     */
    public void removeGesture(String name) {
        library.removeEntry(name);
        if (gestureInfos != null) {
            for (int i = 0; i < gestureInfos.size(); i++) {
                if (gestureInfos.get(i).name.equals(name)) {
                    gestureInfos.remove(i);
                    return;
                }
            }
        }
    }

    final void saveGesture(final Gesture gesture, final SystemInfo.PInfo pInfo, final CommonDialog dialog, Bitmap bitmap) {
        // The name joins package, class and current millis; e.g. pname "p", cname "p.A" and 1000
        // give "pp.A1000", so repeated adds for one app get different names.
        final String name = pInfo.pname + pInfo.cname + System.currentTimeMillis();
        library.addGesture(name, gesture);
        final boolean saved = library.save();
        if (saved) {
            ToastUtils.show(R.string.AddGestureSuccess);
        } else {
            ToastUtils.show(R.string.AddGestureFail);
        }
        // The GestureInfo is added and the dialog dismissed only after the library file was saved,
        // so the list never names a stroke that is missing on disk.
        if (saved) {
            final GestureInfo info = new GestureInfo();
            info.pInfo = pInfo;
            info.name = name;
            info.bitmap = bitmap;
            if (this.gestureInfos == null) {
                this.gestureInfos = new ArrayList<>();
            }
            this.gestureInfos.add(info);
            dialog.dismiss();
        }
    }

    public static void saveGestureInfos(Context context, final List<GestureInfo> gestureInfos) {
        if (gestureInfos != null) {
            for (GestureInfo info : gestureInfos) {
                // Any thumbnail aborts the write silently, because the Bitmap field cannot be
                // serialized; callers clear bitmaps first, as clearBitmaps does.
                if (info.bitmap != null) {
                    return;
                }
            }
        }
        String path = Setting.decorConfigDir + "/gesturelist_file";
        File file = new File(path);
        FileOutputStream out = null;
        try {
            // The old file is deleted and recreated before writing, so a failed write can leave no
            // file, and then loadGestureInfos returns null.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(gestureInfos);
            objectOut.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
