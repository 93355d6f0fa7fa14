/*
 * Holds five public string fields and has no behavior.
 */
package com.bramenex.control;

public class TextInfo {
	public String label;
	public String value;
	public String name;
	public String extra;
	public String path;
}
