/*
 * Declares Marker, an interface with no methods or constants.
 */
package com.bramenex.mobilecircle.tool;

public interface Marker {
}
