package com.bramenex.launcher.catalogue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramenex.Setting;

import java.util.ArrayList;
import java.util.Map;

/**
 * 应用分组：应用列表按当前分组过滤。每个分组一个编号，标题记在 app_catalogue 里（title_编号），
 * 组内应用的开关记在 app_catalogue_编号 里。
 */
public class CatalogueManager {
    private static CatalogueManager instance;
    private static Registry registry;
    /** 应用列表当前使用的分组，起初为全部应用 */
    private final ChargeSettings catalogue = new ChargeSettings();

    public static synchronized CatalogueManager getInstance() {
        if (instance == null) {
            instance = new CatalogueManager();
        }
        return instance;
    }

    public ChargeSettings getCatalogue() {
        return catalogue;
    }

    /**
     * The saved groups. Before the launcher exists there is no context to read them from, so an
     * empty registry is returned and the groups are read on a later call.
     */
    public static synchronized Registry getRegistry() {
        if (registry != null) {
            return registry;
        }
        Context context = Setting.getAppContext();
        if (context == null) {
            return new Registry(null);
        }
        registry = new Registry(context);
        return registry;
    }

    public static class Registry {
        private final ArrayList<ProfileSlot> slots = new ArrayList<ProfileSlot>();

        Registry(Context context) {
            if (context == null) {
                return;
            }
            SharedPreferences titles = context.getSharedPreferences("app_catalogue", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : titles.getAll().entrySet()) {
                if (entry.getKey().startsWith("title_")) {
                    int index = Integer.parseInt(entry.getKey().substring("title_".length()));
                    slots.add(new ProfileSlot(context, index, String.valueOf(entry.getValue())));
                }
            }
        }

        public Iterable<ProfileSlot> getSlots() {
            return slots;
        }

        /**
         * The group with this number, or null.
         */
        public ProfileSlot getSlot(int index) {
            for (ProfileSlot slot : slots) {
                if (slot.getIndex() == index) {
                    return slot;
                }
            }
            return null;
        }
    }

    public static class ProfileSlot {
        private final Context context;
        private final int index;
        private final String title;

        ProfileSlot(Context context, int index, String title) {
            this.context = context;
            this.index = index;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getIndex() {
            return index;
        }

        /**
         * One boolean per app of the group, keyed by the app's component name.
         */
        public SharedPreferences getPreferences() {
            return context.getSharedPreferences("app_catalogue_" + index, Context.MODE_PRIVATE);
        }
    }
}
