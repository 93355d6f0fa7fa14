/*
 * Interface with no members, so implementers have nothing to provide.
 */
package com.bramenex.task;

public interface Marker {

}
