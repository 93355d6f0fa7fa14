/*
 * Orders PInfo entries by their sort letters: equal letters tie, "@" comes before every other
 * value, "#" after every other value, and the rest use String.compareTo.
 */
package com.bramenex;

import com.sollanix.mobiletool.SystemInfo;

import java.util.Comparator;

public class PInfoComparator implements Comparator<SystemInfo.PInfo> {
	@Override
	public int compare(SystemInfo.PInfo o1, SystemInfo.PInfo o2) {
		if(o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if(o1.getSortLetters().equals("@") 
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if(o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().toString().compareTo(o2.getSortLetters());
		}
	}
}
