/*
 * Builds a serialized nine-patch chunk from a bitmap that still has its one-pixel guide border.
 * encodeNinePatch reserves a 32-byte zero header and reads the top row and left column between the
 * corners. It writes a little-endian int for each index where the colour changes, plus a closing
 * index when the line ends black, and then one int per region. It then sets the count bytes and
 * passes the array to writePatchOffsets, which writes padding found from black pixels in the
 * bottom row and right column into fixed header offsets. writeInt appends to the stream;
 * writeIntToBytes overwrites inside the finished array.
 */
package com.bramenex.mobilecircle.tool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description: 9图片生成的工具
 */
public class NinePatchUtil {
    public static byte[] encodeNinePatch(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // These 32 zero bytes are filled in later: counts at bytes 0 to 3 here, and padding ints
        // at 12 to 27 in writePatchOffsets; any field left unwritten stays zero.
        for (int i = 0; i < 32; i++) {
            data.write(0);
        }

        boolean haveStartX = false;
        boolean haveEndX = false;
        int xDivs = 0;
        int xRegions;
        {
            // Width and height must be at least 3, so that pixels[width - 3] and pixels[height -
            // 3] exist.
            int[] pixels = new int[width - 2];
            // Reads row 0 from column 1 to width - 2, skipping both corners.
            bitmap.getPixels(pixels, 0, width, 1, 0, width - 2, 1);
            if (pixels[0] == 0xFF000000) {
                haveStartX = true;
            }
            if (pixels[width - 3] == 0xFF000000) {
                haveEndX = true;
            }

            // last starts at 0 (transparent), so a black first pixel records index 0, and every
            // later colour change in either direction adds a div. Interior [0,B,B,0,0] gives divs
            // 1 and 3 with no start or end, so xRegions is 3; [B,B,0,0,0] gives divs 0 and 2, and
            // with haveStartX xRegions is 2.
            for (int i = 0, last = 0; i < pixels.length; i++) {
                if (last == pixels[i])
                    continue;
                last = pixels[i];
                xDivs++;
                writeInt(data, i);
            }
            // A line that ends black never changes back, so its closing bound width - 2 is added
            // as an extra div.
            if (haveEndX) {
                xDivs++;
                writeInt(data, width - 2);
            }

            xRegions = xDivs + 1;
            if (haveStartX) {
                xRegions--;
            }
            if (haveEndX) {
                xRegions--;
            }
        }

        boolean haveStartY = false;
        boolean haveEndY = false;
        int yDivs = 0;
        int yRegions;
        {
            int[] pixels = new int[height - 2];
            // Stride 1 over a one-pixel-wide area puts column 0, rows 1 to height - 2, into
            // consecutive slots.
            bitmap.getPixels(pixels, 0, 1, 0, 1, 1, height - 2);

            if (pixels[0] == 0xFF000000) {
                haveStartY = true;
            }
            if (pixels[height - 3] == 0xFF000000) {
                haveEndY = true;
            }

            for (int i = 0, last = 0; i < pixels.length; i++) {
                if (last == pixels[i])
                    continue;
                last = pixels[i];
                yDivs++;
                writeInt(data, i);
            }
            if (haveEndY) {
                yDivs++;
                writeInt(data, height - 2);
            }

            yRegions = yDivs + 1;
            if (haveStartY) {
                yRegions--;
            }
            if (haveEndY) {
                yRegions--;
            }
        }

        // Each region gets one int with the value 1, written after all the divs.
        int colors = xRegions * yRegions; // Raw number of colour rectangles
        for (int i = 0; i < colors; i++) {
            writeInt(data, 1);
        }

        byte[] chunk = data.toByteArray();
        chunk[0] = 0x01;
        // These casts keep only the low byte, so counts above 255 wrap.
        chunk[1] = (byte) xDivs; // Number of horizontal div positions
        chunk[2] = (byte) yDivs; // Number of vertical div positions
        chunk[3] = (byte) colors;

        // Now populate the padding offsets

        writePatchOffsets(bitmap, chunk);
        return chunk;
    }

    private static void writePatchOffsets(Bitmap bitmap, byte[] patchData) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Horizontal padding from the bottom row
        {
            int[] pixels = new int[width - 2];
            // Bottom row, columns 1 to width - 2.
            bitmap.getPixels(pixels, 0, width - 2, 1, height - 1, width - 2, 1);

            // Offset 12 gets the number of pixels before the first black one, and offset 16 the
            // number after the last; [0,B,B,0,0] gives 1 and 2. With no black pixel, both stay
            // zero.
            for (int i = 0; i < pixels.length; i++) {
                if (0xFF000000 == pixels[i]) {
                    writeIntToBytes(patchData, 12, i);
                    break;
                }
            }
            for (int i = pixels.length - 1; i >= 0; i--) {
                if (0xFF000000 == pixels[i]) {
                    writeIntToBytes(patchData, 16, pixels.length - i - 1);
                    break;
                }
            }
        }

        // Vertical padding from the right column
        {
            int[] pixels = new int[height - 2];
            // Right column, rows 1 to height - 2; its two ints go to offsets 20 and 24 the same
            // way.
            bitmap.getPixels(pixels, 0, 1, width - 1, 1, 1, height - 2);

            for (int i = 0; i < pixels.length; i++) {
                if (0xFF000000 == pixels[i]) {
                    writeIntToBytes(patchData, 20, i);
                    break;
                }
            }
            for (int i = pixels.length - 1; i >= 0; i--) {
                if (0xFF000000 == pixels[i]) {
                    writeIntToBytes(patchData, 24, pixels.length - i - 1);
                    break;
                }
            }
        }
    }

    /**
     * Little-endian: 300 is written as bytes 44, 1, 0, 0.
     */
    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write((v >> 0) & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeIntToBytes(byte[] out, int index, int v) {
        out[index + 0] = (byte) ((v >> 0) & 0xff);
        out[index + 1] = (byte) ((v >> 8) & 0xff);
        out[index + 2] = (byte) ((v >> 16) & 0xff);
        out[index + 3] = (byte) ((v >> 24) & 0xff);
    }
}
