/*
 * Holds a display name with a modify time and size, and orders instances by the static sort
 * settings in MyComputer, read anew on every comparison.
 */
package com.bramenex;

import java.io.Serializable;
import java.util.Locale;

public class IconifiedText implements Comparable<IconifiedText>, Serializable {
    public String mText = "";       // 文本
    public String modifyDate = "";     // 文件修改时间
    public String fileSize = "";       // 文件大小



    public boolean isSelsed = false;

    public IconifiedText(String text, long modifyTime, long size) {
        // Zero-padding to 15 digits makes string order match numeric order for non-negative
        // values: 5 becomes "000000000000005" and sorts before 42 as "000000000000042", while
        // plain "5" would sort after "42".
        fileSize = String.format("%015d", size);
        modifyDate = String.format("%015d", modifyTime);
        mText = text;
    }

    private String getFileSize() {
        return fileSize;
    }

    private String getModifyDate() {
        return modifyDate;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int compareTo(IconifiedText other) {
        // Any sortType besides the two named ones sorts by name, lower-cased in the default
        // locale; any sequence other than "SortASC" sorts descending.
        if (MyComputer.sortType.equals("SortByDate")) {
            if (MyComputer.sortSequence.equals("SortASC")) {
                return getModifyDate().compareTo(other.getModifyDate());
            } else {
                return other.getModifyDate().compareTo(getModifyDate());
            }
        } else if (MyComputer.sortType.equals("SortBySize")) {
            if (MyComputer.sortSequence.equals("SortASC")) {
                return getFileSize().compareTo(other.getFileSize());
            } else {
                return other.getFileSize().compareTo(getFileSize());
            }

        } else {
            if (MyComputer.sortSequence.equals("SortASC")) {
                return this.mText.toLowerCase(Locale.getDefault()).compareTo(
                        other.getText().toLowerCase(Locale.getDefault()));
            } else {
                return other.mText.toLowerCase(Locale.getDefault()).compareTo(
                        this.getText().toLowerCase(Locale.getDefault()));
            }
        }
    }

}
