/*
 * Reads a camera's supported preview sizes and supplies a comparator that orders sizes by height
 * ascending, breaking ties by width, so a sorted list runs from the shortest preview to the
 * tallest.
 */
package com.bramenex.newmobiletool;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.Comparator;
import java.util.List;

public class CameraUtil {
	public static List<Size> getPreviewSizes(Camera camera) {
		Parameters para = camera.getParameters();
		return para.getSupportedPreviewSizes();
	}

	public static class PreviewSizeComparator implements Comparator<Size> {
		@Override
		public int compare(Size size1, Size size2) {
			int width1 = size1.height;
			int width2 = size2.height;
			if (width1 != width2)
				return width1 - width2;
			return size1.width - size2.width;
		}
	}
}
