/*
 * Declares callbacks for the stages of a drag: start on a source, then move, enter, leave and drop
 * on targets. Each call carries coordinates, offsets and the dragged object, and only onDrop
 * returns a value.
 */
package com.bramenex.launcher;

interface DragHandler {
    public void onDragStart(VisibilityListener source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    public void onDragMove(VisibilityListener target, int x, int y, int xOffset, int yOffset, Object dragInfo);
    public void onDragEnter(VisibilityListener target, int x, int y, int xOffset, int yOffset, Object dragInfo);
    public void onDragLeave(VisibilityListener target, int x, int y, int xOffset, int yOffset, Object dragInfo);
    public boolean onDrop(VisibilityListener target, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
