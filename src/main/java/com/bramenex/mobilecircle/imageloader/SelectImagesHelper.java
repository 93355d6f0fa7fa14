/*
 * Builds an image picker view. init inflates the layout, records the selection limit, sets up the
 * views, starts a background scan of the media store and wires the folder button. The scan groups
 * images by parent folder, counts each folder's image files and makes the fullest folder
 * currentDir. When the scan ends it messages scanHandler, which dismisses the loading dialog,
 * fills the grid from currentDir and builds the folder popup. Choosing a folder in the popup calls
 * onFolderSelected, which rebuilds the grid for that folder. The selection itself lives in
 * ImageGridAdapter's static list.
 */
package com.bramenex.mobilecircle.imageloader;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectImagesHelper implements FolderPopupWindow.OnFolderSelectListener {

    private Context context;
    private View rootView;
    private View topBarView;
    private File currentDir;
    private GridView gridView;
    private TextView dirNameView;
    private int maxImageCount;
    private TextView countView;
    private List<String> currentImagePaths;
    private ImageGridAdapter imageAdapter;
    private ProgressDialog loadingDialog;

    private FolderPopupWindow dirPopup;
    /**
     * This limit is static; init sets it and ImageGridAdapter reads it. It stays 9 until init
     * runs.
     */
    public static int maxSelectCount = 9;
    /**
     * The media store returns one row per image, and this set makes each folder count only once.
     * It is set to null after the scan.
     */
    private HashSet<String> scannedDirs = new HashSet<String>();
    private List<ImageFolder> dirList = new ArrayList<ImageFolder>();
    /**
     * Running sum of every scanned folder's image count.
     */
    int totalImageCount = 0;
    /**
     * The handler belongs to the thread that constructs the helper, so the view work here runs
     * there. Any message triggers it, because what is not checked.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            loadingDialog.dismiss();
            loadCurrentDir();
            showDirPopup();
        }
    };
    /**
     * Matching is case-insensitive, so "A.JPG" passes here. The count filter in scanImages
     * ignores case too.
     */
    private FileFilter imageFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName().toLowerCase();
            if (path.endsWith(".png") || path.endsWith(".jpg")
                    || path.endsWith(".jpeg")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Sorts oldest first. The callers then insert each item at index 0, which flips the order to
     * newest first. Comparing explicitly avoids casting a long difference to int.
     */
    public class ModifiedTimeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            return (o1.lastModified < o2.lastModified) ? -1 :
                    (o1.lastModified == o2.lastModified) ? 0 : 1;
        }
    }

    public SelectImagesHelper(Context context) {
        this.context = context;
    }

    private void loadCurrentDir() {
        // currentDir stays null when no folder reported at least one image. maxImageCount starts
        // at 0, and only a strictly larger count sets currentDir.
        if (currentDir == null) {
            ToastUtils.show("亲，没有找到图片哦！");
            return;
        }
        currentImagePaths = new ArrayList<String>();
        File[] files = currentDir.listFiles(imageFilter);

        ArrayList<FileItem> fileItemArray = new ArrayList<FileItem>();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            FileItem fitem = new FileItem();
            fitem.name = f.getName();
            f.getAbsolutePath();
            fitem.lastModified = f.lastModified();
            fileItemArray.add(fitem);
        }
        Collections.sort(fileItemArray, new ModifiedTimeComparator());

        // Inserting each item at the front reverses the sort: modified times 100, 200 and 300 end
        // up as 300, 200, 100.
        for (FileItem item : fileItemArray) {
            currentImagePaths.add(0, item.name);
        }

        // The adapter receives the folder's absolute path so it can turn these bare names into
        // full paths.
        imageAdapter = new ImageGridAdapter(context, currentImagePaths, R.layout.view_imgrid_item, currentDir.getAbsolutePath(), new ImageGridAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
                int selectedCount = 0;
                if (imageAdapter.selectedPaths != null) {
                    selectedCount =  imageAdapter.selectedPaths.size();
                }
                countView.setText("已选" + selectedCount + context.getString(R.string.number));
            }
        });

        gridView.setAdapter(imageAdapter);

        // The count comes from the shared static list, so selections made earlier show up as soon
        // as the grid appears.
        int selectedNumber = 0;
        if (ImageGridAdapter.selectedPaths != null) {
            selectedNumber = ImageGridAdapter.selectedPaths.size();
        }
        countView.setText("已选" + selectedNumber + context.getString(R.string.number));
    }

    private void scanImages() {
        // Without mounted storage this returns before the dialog or worker starts, so scanHandler
        // never fires and the grid and popup stay unbuilt.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.show("暂无外部存储");
            return;
        }
        loadingDialog = ProgressDialog.show(context, null, "正在加载...");
        TaskExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String firstImage = null;

                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = context.getContentResolver();

                    // The rows are ordered by DATE_MODIFIED, ascending by SQL default. The first
                    // row seen for a folder becomes its cover, so each cover is that folder's
                    // oldest matching image.
                    Cursor cursor = contentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[] { "image/jpeg", "image/png" },
                            MediaStore.Images.Media.DATE_MODIFIED);

                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));

                        if (firstImage == null) {
                            firstImage = path;
                        }
                        if (path == null)
                            continue;

                        // 获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();

                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        // Only the first row from a folder creates an ImageFolder; later rows for
                        // the same folder are skipped.
                        if (scannedDirs.contains(dirPath)) {
                            continue;
                        }
                        scannedDirs.add(dirPath);
                        ImageFolder imageFolder = new ImageFolder();
                        imageFolder.setDirPath(dirPath);
                        imageFolder.setCoverPath(path);

                        int picSize = 0;

                        // 利用一个文件过滤器，获取当前目录下的所有的jpg png jpeg格式的图片
                        FilenameFilter filenameFilter = new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {

                                // Case-insensitive: ".JPG" is counted here too.
                                String lower = filename.toLowerCase();
                                if (lower.endsWith(".jpg") ||
                                        lower.endsWith(".png") ||
                                        lower.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        };
                        if (parentFile != null) {
                            // The count lists the folder on disk rather than counting media store
                            // rows. File.list returns null when the path cannot be listed, which
                            // counts as 0.
                            String[] list = parentFile.list(filenameFilter);
                            picSize = list != null ? list.length : 0;
                        }
                        totalImageCount += picSize;
                        imageFolder.setImageCount(picSize);
                        dirList.add(imageFolder);
                        // The comparison is strictly greater, so on a tie the earlier folder stays
                        // current. Counts of 5, 12 and 12 make the second folder current with
                        // maxImageCount 12.
                        if (picSize > maxImageCount) {
                            maxImageCount = picSize;
                            currentDir = parentFile;
                            // The label is a view, so its update is posted to scanHandler's thread
                            // instead of being set from the worker.
                            scanHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setDirText(dirNameView, imageFolder.getDirName());
                                }
                            });
                        }
                    }
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {

                        }
                    }
                    // 扫描完成，辅助的. HashSet也就可以释放内存了
                    scannedDirs = null;
                    // This is sent only after every row is read, so the handler sees the final
                    // currentDir and dirList.
                    scanHandler.sendEmptyMessage(0x110);
                }
            });
    }

    private void bindDirButton() {
        // The button does nothing until showDirPopup has built the popup after the scan.
        topBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dirPopup != null) {
                    dirPopup.setAnimationStyle(R.style.popwinAnimStyleAlpha);
                    // The popup is shown at the top of rootView, offset down by Setting.size50,
                    // the same height initViews gives the top bar.
                    dirPopup.showAtLocation(rootView, Gravity.TOP, 0, Setting.size50);
                }
            }
        });
    }


    private void showDirPopup() {
        int width = rootView.getWidth();
        // The popup takes rootView's size at the end of the scan, with padding_12 added to the
        // height.
        int height = rootView.getHeight()
                + context.getResources().getDimensionPixelSize(R.dimen.padding_12);
        // A freshly inflated list layout is passed as the popup's content, where FolderPopupWindow
        // looks up its list view.
        dirPopup = new FolderPopupWindow(width, height, dirList, LayoutInflater.from(context).inflate(R.layout.view_list_dir, null));
        dirPopup.setOnFolderSelectedListener(this);
    }

    private void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.id_gridView);
        dirNameView = (TextView) rootView.findViewById(R.id.id_choose_dir);
        countView = (TextView) rootView.findViewById(R.id.id_total_count);
        topBarView = rootView.findViewById(R.id.id_top_ly);

        countView.setTextSize(Setting.scaleMedium(10));
        dirNameView.setTextSize(Setting.scaleMedium(10));
        // The top bar is forced to Setting.size50 in height, the same value bindDirButton uses to
        // offset the popup.
        ViewGroup.LayoutParams layoutParams = topBarView.getLayoutParams();
        layoutParams.height = Setting.size50;
        topBarView.setLayoutParams(layoutParams);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The static list is cleared and then set to null. ImageGridAdapter recreates it on the next
     * tap, and the count code checks for null.
     */
    public void clearSelection() {
        if (ImageGridAdapter.selectedPaths != null) {
            ImageGridAdapter.selectedPaths.clear();
            ImageGridAdapter.selectedPaths = null;
        }
    }

    public void init(int count) {
        rootView = View.inflate(context, R.layout.view_select_picture, null);
        // The limit is set before the scan, so grids built afterwards enforce the new value.
        SelectImagesHelper.maxSelectCount = count;
        initViews();
        scanImages();
        bindDirButton();

    }
    //目录名后加 ◢ 号
    private void setDirText(TextView view, String dirName) {
        // The folder name still has its leading slash, so "/DCIM" shows as "/DCIM ◢".
        view.setText(dirName + " \u25e2");
    }

    public ArrayList<String> getSelectedImages() {
        // Returns a copy of the shared selection, or null rather than an empty list when nothing
        // is chosen.
        if (imageAdapter != null && imageAdapter.selectedPaths != null
                && imageAdapter.selectedPaths.size() > 0) {
            return new ArrayList<String>(imageAdapter.selectedPaths);
        }
        return null;
    }

    @Override
    public void onFolderSelected(ImageFolder folder) {

        // The listing and newest-first ordering match loadCurrentDir, except that a null listing
        // becomes an empty grid here.
        currentDir = new File(folder.getDirPath());

        currentImagePaths = new ArrayList<String>();
        File[] files = currentDir.listFiles(imageFilter);
        if (files == null)
            files = new File[0];

        ArrayList<FileItem> fileItemArray = new ArrayList<FileItem>();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            FileItem fitem = new FileItem();
            fitem.name = f.getName();
            f.getAbsolutePath();
            fitem.lastModified = f.lastModified();
            fileItemArray.add(fitem);
        }
        Collections.sort(fileItemArray, new ModifiedTimeComparator());

        for (FileItem item : fileItemArray) {
            currentImagePaths.add(0, item.name);
        }

        imageAdapter = new ImageGridAdapter(context, currentImagePaths, R.layout.view_imgrid_item, currentDir.getAbsolutePath(), new ImageGridAdapter.SelectionChangeListener() {

            @Override
            public void onSelectionChanged() {

                // When the shared list is null, this listener leaves the count text unchanged
                // instead of showing 0.
                if (imageAdapter.selectedPaths != null) {
                    countView.setText("已选" + imageAdapter.selectedPaths.size() + context.getString(R.string.number));
                }

            }
        });

        gridView.setAdapter(imageAdapter);

        setDirText(dirNameView, folder.getDirName());
        // dirPopup is non-null here because this method runs from that popup's row click.
        dirPopup.dismiss();
    }

}
