/*
 * Input filter that caps text length, counting CJK characters as two units and all others as one.
 * filter works out the units left in the destination once the replaced span is removed. It accepts
 * the source unchanged when it fits, rejects it when nothing is left, and otherwise keeps the
 * longest prefix that fits.
 */
package com.ixvaria;

import android.text.InputFilter;
import android.text.Spanned;

import java.lang.Character.UnicodeBlock;

/**
 * 限制输入长度，中文字符按两个字符计算
 */
public class CjkLengthFilter implements InputFilter {

    int maxLength;

    public CjkLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }


    private static final boolean isCjkChar(char input) {
        UnicodeBlock ub = UnicodeBlock.of(input);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        int inputLen = countCjkChars(source.toString());
        int destLen = countCjkChars(dest.toString())
                - countCjkChars(dest.subSequence(dstart, dend).toString());

        // Units left are maxLength minus what the kept text uses: its remaining char count plus
        // one extra per remaining CJK char. E.g. maxLength 10 and dest "ab中" with nothing replaced
        // gives 10 - 1 - 3 = 6.
        int cafLen = maxLength - destLen - (dest.length() - (dend - dstart));

        if (cafLen <= 0) {
            return "";
        }

        // The source needs its char count plus one extra unit per CJK char; e.g. cafLen 6 and two
        // CJK chars need 2 + 2 = 4, so null keeps the input as typed.
        if (cafLen - inputLen >= end - start) {
            return null;
        }

        char[] input = source.toString().toCharArray();

        int cutLen = 0;
        // Keeps characters until the budget reaches zero; a CJK char that would need more than
        // the remaining budget is dropped.
        for (int i = 0; i < input.length; i++) {
            if (isCjkChar(input[i])) {
                if (cafLen < 2) {
                    break;
                }
                cafLen -= 2;
            } else {
                cafLen--;
            }
            cutLen += 1;
            if (cafLen <= 0) {
                break;
            }
        }
        return source.subSequence(start, cutLen + start);
    }

    int countCjkChars(String str) {
        char[] chars = str.toCharArray();
        int cnt = 0;
        for (int i = 0; i < chars.length; i++) {
            if (isCjkChar(chars[i])) {
                ++cnt;
            }
        }
        return cnt;
    }
}
