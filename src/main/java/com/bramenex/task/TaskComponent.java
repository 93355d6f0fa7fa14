/*
 * Declares no members; it only makes a Marker subtype.
 */
package com.bramenex.task;

public interface TaskComponent extends Marker {
}
