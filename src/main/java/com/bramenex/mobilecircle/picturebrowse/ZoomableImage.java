/*
 * Declares no members; PhotoView implements it as a type marker.
 */
package com.bramenex.mobilecircle.picturebrowse;

public interface ZoomableImage {
}
