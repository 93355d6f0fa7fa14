/*
 * A bare custom view whose onDraw draws nothing, so only its background shows.
 */
package com.bramenex.game.tetris;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class MenuView extends View {
	public MenuView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
	}

}
