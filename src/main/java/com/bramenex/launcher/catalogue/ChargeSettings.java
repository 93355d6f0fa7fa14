/*
 * Reads boolean flags from the preferences of a profile slot, which is looked up by index in the
 * CatalogueManager registry.
 */
package com.bramenex.launcher.catalogue;

import android.content.SharedPreferences;

public class ChargeSettings {
    private CatalogueManager.ProfileSlot slot;
    public ChargeSettings() {
        // For -1, getIndex already returns -1 while the slot is null, so setIndex skips the lookup
        // and the slot stays null.
        this(-1);
    }
    public ChargeSettings(int index) {
        setIndex(index);
    }
    public int getIndex() {
        if (slot != null) {
            return slot.getIndex();
        } else {
            return -1;
        }
    }
    public synchronized void setIndex(int index) {
        // The registry is consulted only when the index actually changes.
        if (index != getIndex()) {
            slot = CatalogueManager.getRegistry().getSlot(index);
        }
    }
    public boolean getFlag(String key) {
        if (slot != null) {
            SharedPreferences preferences = slot.getPreferences();
            if (preferences != null) {
                return preferences.getBoolean(key, false);
            }
        }
        // With no slot or no preferences every flag reads true, while a key missing from existing
        // preferences reads false.
        return true;
    }
}
