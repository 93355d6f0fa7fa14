package com.bramenex.mobilecircle.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.TestApp.Answer;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.NoteEntity;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.androidquery.util.XmlDom;
import com.sollanix.mobiletool.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The backend client as the windows call it: account, feed, red packets, tasks, notes, ads, backup. */
@RunWith(RobolectricTestRunner.class)
public class MobileCircleApiTest {

    private static int success(Object json) throws Exception {
        return new JSONObject((String) json).getInt("success");
    }

    @Test
    public void phoneRegistrationNeedsTheSmsCode() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.logoff();
        String phone = "13900000001";
        Answer sent = new Answer();
        MobileCircleApi.sendVerifyCode(launcher, phone, 1, sent);
        assertEquals(1, success(sent.get()));

        Answer early = new Answer();
        MobileCircleApi.registerOrResetByPhone(launcher, phone, "pass99", 1, early);
        assertEquals(0, success(early.get()));
        Answer wrong = new Answer();
        MobileCircleApi.verifyCode(launcher, phone, "000000", 1, wrong);
        assertEquals(0, success(wrong.get()));

        Answer right = new Answer();
        MobileCircleApi.verifyCode(launcher, phone, Backend.verifyCode(phone), 1, right);
        assertEquals(1, success(right.get()));
        Answer registered = new Answer();
        MobileCircleApi.registerOrResetByPhone(launcher, phone, "pass99", 1, registered);
        assertEquals(phone, new JSONObject((String) registered.get()).getString("UserName"));
    }

    @Test
    public void publishedPictureIsListedAndEarnsTheDailyTaskOnce() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.playableMedia();
        String user = TestApp.signIn(launcher, "painter");
        File picture = new File(launcher.getCacheDir(), "spring.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.Upload sent = new TestApp.Upload();
        MobileCircleApi.publishArticle(launcher, user, 1, "春游", "", Collections.singletonList(picture.getPath()), 0, 0, 1,
                "", "", "", sent);
        assertTrue(String.valueOf(sent.get()), String.valueOf(sent.get()).startsWith("1,"));
        assertTrue(TestApp.waitFor(() -> !MobileCircleApi.isDailyTaskDue(launcher, "PublishArticle")));
        assertEquals(20, BackendData.balance(user, "coins"));

        Answer list = new Answer();
        MobileCircleApi.getArticleList(launcher, user, 2, 0, 10, false, "0", list);
        ArticleEntity article = ((List<ArticleEntity>) list.get()).get(0);
        assertEquals("春游", article.getmContent());
        assertEquals(1, article.getmFileList().size());

        TestApp.Upload again = new TestApp.Upload();
        MobileCircleApi.publishArticle(launcher, user, 1, "夏天", "", Collections.<String>emptyList(), 0, 0, 1, "", "", "", again);
        again.get();
        TestApp.waitFor(() -> false);
        assertEquals(20, BackendData.balance(user, "coins"));
    }

    @Test
    public void redPacketForOnePersonIsOpenedByHim() throws Exception {
        Launcher launcher = TestApp.start();
        String friend = BackendData.user("poor");
        String rich = TestApp.signIn(launcher, "rich");
        Backend.setPaid(rich, 100);
        Answer sent = new Answer();
        MobileCircleApi.sendRedPacket(launcher, rich, 2, 10, "恭喜发财", 0, 2, friend, sent);
        String[] answer = ((String) sent.get()).split(";");
        assertEquals("90", answer[0]);
        assertEquals("1", answer[1]);

        Answer own = new Answer();
        MobileCircleApi.openRedBag(launcher, rich, answer[2], own);
        assertEquals(2, ((RedBagEntity) own.get()).getSuccess());
        Answer opened = new Answer();
        MobileCircleApi.openRedBag(launcher, friend, answer[2], opened);
        assertEquals("5", ((RedBagEntity) opened.get()).getMyGetCoin());
        assertEquals(5, BackendData.balance(friend, "mobi"));
    }

    @Test
    public void notesAndFavouritesAreKeptOnTheServer() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "noter");
        Answer saved = new Answer();
        MobileCircleApi.saveNote(launcher, "买牛奶", saved);
        assertTrue(String.valueOf(saved.get()).startsWith("0,"));
        Answer history = new Answer();
        MobileCircleApi.getNoteHistory(launcher, history);
        NoteEntity note = ((List<NoteEntity>) history.get()).get(0);
        assertEquals("买牛奶", note.getNoteMessage());
        Answer deleted = new Answer();
        MobileCircleApi.deleteNote(launcher, 1, String.valueOf(note.getNoteId()), deleted);
        deleted.get();
        assertTrue(BackendData.notes(user).isEmpty());

        Answer kept = new Answer();
        MobileCircleApi.saveIeUrl(launcher, "新闻|http://news.example/", kept);
        kept.get();
        Answer read = new Answer();
        MobileCircleApi.getIeUrl(launcher, read);
        assertEquals("新闻|http://news.example/", String.valueOf(read.get()));
        Answer cleared = new Answer();
        MobileCircleApi.clearIeUrl(launcher, cleared);
        cleared.get();
        Answer empty = new Answer();
        MobileCircleApi.getIeUrl(launcher, empty);
        assertEquals("", String.valueOf(empty.get()));
    }

    @Test
    public void adListAndPortalLinksPointAtTheServer() throws Exception {
        Launcher launcher = TestApp.start();
        Answer ads = new Answer();
        MobileCircleApi.getCustomAdList(launcher, ads);
        ads.get();
        assertEquals(Backend.baseUrl() + "contact.aspx", Setting.readSetting(launcher, "authority_group", ""));
        assertTrue(com.bramenex.Setting.adArticleList.isEmpty());
        String novel = MobileCircleApi.buildPortalUrl(launcher, 1);
        assertTrue(novel, novel.startsWith(Backend.baseUrl()) && novel.contains("type=novel"));
    }

    @Test
    public void configurationBackupIsRestoredFromTheServer() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "backer");
        TestApp.Upload sent = new TestApp.Upload();
        MobileCircleApi.uploadConfigure(launcher, user, new File(launcher.getCacheDir(), "config.zip").getPath(), sent);
        assertTrue(String.valueOf(sent.get()), String.valueOf(sent.get()).startsWith("0,"));
        Answer restored = new Answer();
        MobileCircleApi.getConfigure(launcher, restored);
        assertTrue(String.valueOf(restored.get()), String.valueOf(restored.get()).startsWith(Backend.baseUrl() + "files/"));
    }
}
