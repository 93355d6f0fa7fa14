package com.bramenex.ad;

import com.bramenex.TestApp;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.TaskListEntity;
import com.bramenex.launcher.Launcher;

import java.util.concurrent.atomic.AtomicReference;

/** The user's coins as the task centre's request (MobileCircleApi.getTaskList) reads them from the backend stand-in. */
final class TaskCoins {

    private TaskCoins() {
    }

    static String of(Launcher launcher, String user) throws InterruptedException {
        AtomicReference<TaskListEntity> list = new AtomicReference<>();
        MobileCircleApi.getTaskList(launcher, user, false, new MobileCircleApi.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                list.set((TaskListEntity) obj);
            }

            @Override
            public void onFailure2(String msg) {
            }

            @Override
            public void onCancel(String tab) {
            }

            @Override
            public void onStart2(String tab) {
            }
        });
        TestApp.waitFor(() -> list.get() != null);
        return list.get().getCurCoins();
    }
}
