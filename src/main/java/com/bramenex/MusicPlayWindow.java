/*
 * Plays local audio files in a window that stacks a header panel, a song list and a player view,
 * all driving one MediaPlayer. Playback follows index: playNext and playPrevious ask the song list
 * for a neighbouring checked entry, setCurrentIndex stores it, and playSelected passes that
 * entry's path to playFile. playFile prepares the player, takes the title and artist from the file
 * name, loads lyrics from songWordDir and updates the player view. A phone-state listener stops
 * playback when a call rings or connects, and a media-store scan rewrites the saved "PlayList"
 * setting. Song and lyric search windows are added as tagged children and removed when they close.
 */
package com.bramenex;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import com.bramenex.control.FileSearchWindow;
import com.bramenex.control.LyricSearchWindow;
import com.bramenex.control.PlayerWindow;
import com.bramenex.control.SongMenuPanel;
import com.bramenex.control.SongSearchWindow;
import com.bramenex.control.SuperWindow;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayWindow extends SuperWindow {
    private SongMenuPanel headerView;
    /**
     * This is a different class from this window that shares its simple name, so it is written
     * fully qualified.
     */
    private com.bramenex.control.MusicPlayWindow songListView;
    private PlayerWindow musicPlayView = null;
    /**
     * Despite its name, this holds the last value reported by the song search window: either a
     * saved file path or "CloseEvent".
     */
    private String emptyText = "";
    private Context context;
    public MediaPlayer player = null;
    /**
     * Position of the current song in songListView; findNextChecked and findPrevChecked start
     * their lookup from it.
     */
    private int index = 0;
    /**
     * shownParams is the player area below the header while the song list is visible. hiddenParams
     * has the same top and twice the height, for when the list is hidden.
     */
    private AbsoluteLayout.LayoutParams shownParams;
    private AbsoluteLayout.LayoutParams hiddenParams;
    private String songName = "";
    /**
     * Holds the lyric file path (songWordDir plus the audio file name), not the audio path.
     */
    private String songPath = "";
    /**
     * Lines of the current lyric file split on "\r\n", or null when no lyric file exists for the
     * song.
     */
    public String[] lyrics = null;
    public String title = "";
    /**
     * Created when a scan is confirmed; the scan worker thread signals it once playList is filled.
     */
    private Handler handler;
    private CallStateListener callStateListener = new CallStateListener();

    public MusicPlayWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        this.setCancelable(true);
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // When a song ends, the next checked song starts; any exception from that is
                    // swallowed.
                    playNext();
                } catch (Exception ex) {
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means Android also calls the completion listener after an error,
                // so a failing song moves on to the next one.
                return false;
            }
        });
        //标题栏
        headerView = new SongMenuPanel(context, new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size40, 0, 0));
        addView(headerView);
        Setting.LayoutBounds headerBounds = Setting.getBounds(headerView);
        // The area below the header is split in half. For example, height 640 with a 40-pixel
        // header at the top gives 300: the player starts at y 40 with height 300 (600 when
        // hidden), and the list sits at y 340.
        int musicAreaHeight = (windowSettings.height - headerBounds.height) / 2;
        shownParams = new AbsoluteLayout.LayoutParams(windowSettings.width, musicAreaHeight, 0, headerBounds.bottom);
        hiddenParams = new AbsoluteLayout.LayoutParams(windowSettings.width, shownParams.height * 2, 0, headerBounds.bottom);
        songListView = new com.bramenex.control.MusicPlayWindow(context, new AbsoluteLayout.LayoutParams(windowSettings.width, shownParams.height,
                0, shownParams.y + shownParams.height));
        // The list starts invisible and the player gets hiddenParams. toggleMusicView below then
        // shows the list and shrinks the player to shownParams, so the window opens with the list
        // visible.
        songListView.setVisibility(View.INVISIBLE);
        addView(songListView);
        musicPlayView = new PlayerWindow(context, (songListView.getVisibility()
                == View.VISIBLE ? shownParams : hiddenParams));
        musicPlayView.setTag("MusicPlayView");
        addView(musicPlayView);
        toggleMusicView();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registered here and unregistered with LISTEN_NONE in onRemoved.
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void playSelected() {//播放选中的歌曲
        String songPath = getSelectedSongPath();
        playFile(songPath);
    }

    public void playNext() {//播放下一首歌
        // The song list chooses the next checked entry after index, and setCurrentIndex stores it
        // and plays it.
        index = songListView.findNextChecked(index);
        setCurrentIndex(index);
    }

    public void playPrevious() {//播放上一首歌
        index = songListView.findPrevChecked(index);
        setCurrentIndex(index);
    }

    public void rescanSongs() {
        showScanDialog();
    }

    @Override
    protected void onDetachedFromWindow() {//分离出窗口
        try {
            // Detaching only stops playback; the player is released in reportTag or onRemoved.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (Exception ex) {
        }
        super.onDetachedFromWindow();
    }

    public void searchCurrentSong() {//搜索音乐窗口
        addSearchSongView(songName);
    }

    public void searchCurrentWord() {//搜索歌词
        addSearchWordView(songName, songPath);
    }

    public void toggleMusicView() {
        try {
            // Flips the list's visibility, then resizes the player view to match; any exception
            // leaves both as they are.
            songListView.setVisibility(songListView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            musicPlayView.onLayoutParamsChanged(songListView.getVisibility()
                    == View.VISIBLE ? shownParams : hiddenParams);
        } catch (Exception ex) {
        }
    }

    private void stopPlayback() {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (Exception ex) {
        }
        // The player view is told to stop as well, whether or not the MediaPlayer was playing.
        musicPlayView.stopPlayback();
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // 由于我们需要的是来电停止
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Returning to idle only clears the in-call flag; playback is not restarted.
                    com.bramenex.Setting.inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:    //这个是通话接通
                    com.bramenex.Setting.inCall = true;
                    stopPlayback();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    com.bramenex.Setting.inCall = true;
                    stopPlayback();
                    break;
            }
        }
    }

    public void showScanDialog() {
        CommonDialog myDialog = new CommonDialog(context);
        myDialog.setDialogTitle(context.getString(R.string.Alarm));
        myDialog.setMessageText(context.getString(R.string.FileExtSearchTips));
        myDialog.setIconId(R.drawable.icon_question);
        myDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared first so the saved list holds only what this scan finds.
                playList.clear();
                final ProgressDialog pd = ProgressDialog.show(
                        context,
                        context.getString(R.string.Tips),
                        context.getString(R.string.FindFilesProcess), true);
                pd.setCancelable(true);
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface arg0) {
                    }
                });
                // The no-argument Handler binds to the thread running this click handler, so
                // handleMessage runs there. It dismisses the progress dialog, joins the paths with
                // ';' (e.g. "a.mp3;b.mp3;") into the "PlayList" setting and reloads the list.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            pd.dismiss();
                            if (playList == null) {
                                return;
                            }
                            StringBuilder sb = new StringBuilder("");
                            for (String path : playList) {
                                sb.append(path + ";");
                            }
                            Setting.saveSetting(context, "PlayList", sb.toString());
                            songListView.reload();
                        } catch (Exception ex) {

                        }
                    }
                };
                // Started only after handler is assigned, because the worker thread signals it
                // when done.
                scanAudioFiles();
            }
        });
        myDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        myDialog.show();
    }

    /**
     * Written by the scan worker thread and read by the handler after the worker's message
     * arrives.
     */
    private List<String> playList = new ArrayList<String>();

    private void scanAudioFiles() {
        TaskExecutors.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Queries every external audio entry ordered by TITLE_KEY, keeping paths whose
                    // file exists and is not under Setting.recycleBinDir.
                    Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        File file = new File(path);
                        if (file.exists() && !file.getAbsolutePath().contains(Setting.recycleBinDir)) {
                            playList.add(path);
                        }
                    }
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                    }
                    // Tells the handler the scan is finished so it can save and reload on its own
                    // thread.
                    handler.sendEmptyMessage(0);
                } catch (Exception ex) {

                }
            }
        });
    }

    private String getSongPathAt(int index) {
        // Returns the lyric path for the entry and stores it in this.songPath, e.g. a file named
        // a.mp3 gives songWordDir + "a.mp3". Returns "" when there is no path or the file is
        // missing.
        String songPath = songListView.getSongPath(index);
        if (songPath == null || songPath.equals("")) return "";
        try {
            File inputFile = new File(songPath);
            if (!inputFile.exists()) return "";
            this.songPath = com.bramenex.Setting.songWordDir + inputFile.getName() + "";
            return this.songPath;
        } catch (Exception ex) {
            return "";
        }
    }

    private String getSongNameAt(int index) {
        String songPath = songListView.getSongPath(index);
        if (songPath == null || songPath.equals("")) return "";
        try {
            File inputFile = new File(songPath);
            if (!inputFile.exists()) return "";
            String songName = inputFile.getName();
            // Cuts the name at the first dot, then keeps the part after the dash only when there
            // is exactly one dash: "Artist-Title.mp3" gives "Title", while "A-B-C.mp3" stays
            // "A-B-C".
            if (songName.indexOf(".") != -1) {
                songName = songName.substring(0, songName.indexOf("."));
            }
            if (songName.indexOf("-") != -1) {
                String[] tempArray = songName.split("-");
                if (tempArray.length == 2) {
                    songName = songName.split("-")[1];
                }
            }
            return songName;
        } catch (Exception ex) {
            return "";
        }
    }

    private String getSelectedSongPath() {
        if (songListView == null) return "";
        // Starts the lookup at index - 1, the same call playNext makes with index.
        return songListView.getSongPath(songListView.findNextChecked(index - 1));
    }

    @Override
    public void onShown() {
        // Showing this window hides its parent container.
        if (getParent() != null) {
            ((ViewGroup) getParent()).setVisibility(View.INVISIBLE);
        }
    }

    public void searchSongAt(int index) {
        String songName = getSongNameAt(index);
        addSearchSongView(songName);
    }

    public void searchWordAt(int index) {
        String songName = getSongNameAt(index);
        String songPath = getSongPathAt(index);
        addSearchWordView(songName, songPath);
    }

    private void addSearchWordView(final String musicName, final String musicPath) {
        // Both a song name and a lyric path are needed; otherwise a hint toast is shown and no
        // search window is added.
        if (musicName.equals("") || musicPath.equals("")) {
            Setting.showToast(context, context.getString(R.string.SearchWordTips));
            return;
        }
        LyricSearchWindow searchTab = new LyricSearchWindow(context,
                musicName, musicPath, new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
        searchTab.setTag("SearchWord");
        searchTab.setCloseListener(new EventPool().new NoOpListener() {
            public void onOperate(EventPool.OperateEvent e) {
                // "CloseEvent" means the window was just closed; any other value replays the
                // selected song through playSelected.
                String selectMusicPath = e.getPara().toString();
                removeTaggedViewSilently("SearchWord");
                if (!selectMusicPath.equals("CloseEvent")) {
                    playSelected();
                }
            }
        });
        addView(searchTab);
    }

    private void addSearchSongView(String songName) {
        SongSearchWindow searchTab = new SongSearchWindow(context, songName, new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
        searchTab.setTag("SearchSong");
        searchTab.setCloseListener(new EventPool().new NoOpListener() {
            public void onOperate(EventPool.OperateEvent e) {
                emptyText = e.getPara().toString();
                removeTaggedViewSilently("SearchSong");
                if (!emptyText.equals("CloseEvent")) {
                    // A returned path is used only if the file exists. Files under 10240 bytes are
                    // deleted with an error toast; larger ones are added to the list, appended to
                    // the saved "PlayList" with a ';' separator, and played.
                    File saveAudioFile = new File(emptyText);
                    if (saveAudioFile.exists()) {
                        if (saveAudioFile.length() < 10240) {
                            saveAudioFile.delete();
                            Setting.showToast(context, context.getString(R.string.SearchSongError));
                            return;
                        }
                        songListView.songs.add(emptyText);
                        Setting.saveSetting(context, "PlayList", Setting.readSetting(context, "PlayList", "") + ";" + emptyText);
                        songListView.refreshList();
                        playFile(emptyText);
                    }
                }
            }
        });

        addView(searchTab);
    }

    private void playFile(String songPath) {
        if (songPath == null || songPath.equals("")) return;
        File inputFile;
        try {
            inputFile = new File(songPath);
            if (!inputFile.exists()) return;
            // reset returns the player to the idle state, where setDataSource is allowed. If
            // prepare fails, the method returns before the name, title or lyrics change.
            player.reset();
            if (!songPath.equals("")) {
                player.setDataSource(songPath);
            }
            player.prepare();
        } catch (Exception ex) {
            return;
        }
        String songName = inputFile.getName();
        if (songName.indexOf(".") != -1) {
            songName = songName.substring(0, songName.indexOf("."));
        }
        String songArtist = "";
        this.songName = songName;
        // With exactly one dash the name is split into artist and title, so "Artist-Title.mp3"
        // gives songArtist "Artist" and songName "Title". showSong then receives the two joined
        // with no separator, "ArtistTitle".
        if (songName.indexOf("-") != -1) {
            String[] tempArray = songName.split("-");
            if (tempArray.length == 2) {
                songArtist = songName.split("-")[0];
                this.songName = songName.split("-")[1];
            }
        }
        title = "" + this.songName + "";
        this.songPath = com.bramenex.Setting.songWordDir + inputFile.getName() + "";
        // Lyrics are loaded only when a file with the same name as the audio exists in
        // songWordDir; otherwise lyrics is set to null.
        File file = new File(this.songPath);
        if (file.exists()) {
            FileCopier fc = new FileCopier();
            lyrics = fc.readText(this.songPath).split("\r\n");
        } else {
            lyrics = null;
        }
        musicPlayView.showSong(songArtist + this.songName);
        musicPlayView.resume();
    }

    @Override
    public void reportTag() {//释放播放器
        // After the base class reports, the player is stopped, released and set to null so it is
        // released only once here.
        super.reportTag();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onRemoved() {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
        if (songListView.songs != null) {
            songListView.songs.clear();
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        // Recomputes the same header, player and list geometry as the constructor, keeping the
        // list's current visibility. Any child whose tag starts with SearchSong, SearchWord or
        // SearchFiles is then resized to fill the window.
        windowSettings = Setting.getBounds(layoutParams);
        headerView.relayout(new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size40, 0, 0));
        Setting.LayoutBounds headerBounds = Setting.getBounds(headerView);
        int musicAreaHeight = (windowSettings.height - headerBounds.height) / 2;
        shownParams = new AbsoluteLayout.LayoutParams(windowSettings.width, musicAreaHeight, 0, headerBounds.bottom);
        hiddenParams = new AbsoluteLayout.LayoutParams(windowSettings.width, shownParams.height * 2, 0, headerBounds.bottom);
        songListView.onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(windowSettings.width, shownParams.height, 0, shownParams.y + shownParams.height));
        musicPlayView.onLayoutParamsChanged(songListView.getVisibility() == View.VISIBLE ? shownParams : hiddenParams);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null) {
                String tagName = getChildAt(i).getTag().toString();
                if (tagName.startsWith("SearchSong")) {
                    ((SongSearchWindow) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
                } else if (tagName.startsWith("SearchWord")) {
                    ((LyricSearchWindow) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
                } else if (tagName.startsWith("SearchFiles")) {
                    ((FileSearchWindow) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
                }
            }
        }
    }

    /**
     * Storing a new index starts playback of that entry at once.
     */
    public void setCurrentIndex(int index) {
        this.index = index;
        playSelected();
    }
}
