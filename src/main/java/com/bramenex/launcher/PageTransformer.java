package com.bramenex.launcher;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Transforms concatenated onto the canvas before a page draws. A negative time pivots on the left
 * edge, otherwise on the right, always at mid-height.
 */
public class PageTransformer {
	private static Camera camera;

	// Change the visible area of the CellLayout
	public static void applyCameraRotation(CellLayout cellLayout, Canvas canvas, float time) {
		try {
			if (camera == null) {
				camera = new Camera();
			}

			// 현재페지의 x축
			float finalX = cellLayout.getWidth();
			// 현재페지의 y축
			float finalY = cellLayout.getHeight() / 2;
			if (time < 0) {
				finalX = 0;
			}

			Matrix matrix = cellLayout.getMatrix();

			matrix.reset();
			camera.save();

			// Turns about the Y axis by -60 degrees times time, so time 1 gives -60.
			camera.rotateY(-60f * time);

			camera.getMatrix(matrix);
			camera.restore();

			// The pre and post translations move the pivot from the origin to (finalX, finalY).
			matrix.preTranslate(-finalX, -finalY);
			matrix.postTranslate(finalX, finalY);

			canvas.concat(matrix);
		} catch (Exception e) {
		}
	}

	public static void applyScale(CellLayout cellLayout, Canvas canvas, float time) {
		// 현재페지의 x축
		float finalX = cellLayout.getWidth();
		// 현재페지의 y축
		float finalY = cellLayout.getHeight() / 2;

		if (time < 0) {
			finalX = 0;
		}

		Matrix matrix = cellLayout.getMatrix();

		Matrix m = new Matrix();
		m.set(matrix);
		// setScale replaces the copied matrix. time 0.25 scales to 75%.
		m.setScale(1.0f - Math.abs(time), 1.0f - Math.abs(time), time, time);

		m.preTranslate(-finalX, -finalY);
		m.postTranslate(finalX, finalY);

		canvas.concat(m);
	}

	public static void applyRotation(CellLayout cellLayout, Canvas canvas, float time) {
		// 현재페지의 x축
		float finalX = cellLayout.getWidth();
		// 현재페지의 y축
		float finalY = cellLayout.getHeight() / 2;

		if (time < 0) {
			finalX = 0;
		}

		Matrix matrix = cellLayout.getMatrix();

		// Rotates by -60 degrees times time about the origin, then shifts the pivot as in the
		// methods above.
		matrix.setRotate(-60f * time);

		matrix.preTranslate(-finalX, -finalY);
		matrix.postTranslate(finalX, finalY);

		canvas.concat(matrix);
	}
}
