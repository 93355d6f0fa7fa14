package com.bramenex.launcher;

import android.graphics.Rect;

/**
 * Interface que define o listener para mudancas de bounds
 */
public interface BoundsListener {
    /**
     * Chamado quando os bounds mudam
     * @param bounds Rect com os novos bounds
     */
    void onBoundsChanged(Rect bounds);
}
