package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the services tests do as a user or as Android: tap a dialog's button, run a started service. */
public final class SvcUi {

    private SvcUi() {
    }

    /** Lets MediaPlayer play every sound the program gives it, as a device does (Robolectric plays none by default). */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The dialog shown last (CommonDialog and the like). */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the dialog shown last and runs what it posts. */
    public static void tap(int id) {
        View button = dialog().findViewById(id);
        if (button == null) {
            throw new AssertionError("the last dialog has no view " + id);
        }
        button.performClick();
        TestApp.idle();
    }

    /** Taps the confirm button of the CommonDialog shown last. */
    public static void confirm() {
        tap(R.id.confirm);
    }

    /** The starts of the given service that the program asked Android for, in order. */
    public static List<Intent> starts(Class<? extends Service> type) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                found.add(started);
            }
        }
        return found;
    }

    /**
     * Creates the given service as Android would for a bindService with BIND_AUTO_CREATE: later
     * binds of the program get its binder.
     */
    public static <T extends Service> T create(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    private static final Map<Service, Integer> delivered = new WeakHashMap<Service, Integer>();

    /**
     * Delivers to the service, as Android would, each new start of it that the program asked for
     * (without running what they post); returns how many.
     */
    public static int deliverStarts(Service service) {
        List<Intent> all = starts(service.getClass());
        int done = delivered.containsKey(service) ? delivered.get(service) : 0;
        for (int i = done; i < all.size(); i++) {
            service.onStartCommand(all.get(i), 0, i + 1);
        }
        delivered.put(service, all.size());
        return all.size() - done;
    }
}
