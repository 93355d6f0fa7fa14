// Stand-in for the app's own server (see Backend): builds the XML answers that the app reads
// through AQuery's XmlDom. Everything sits under one root element, so XmlDom's text(tag) finds
// the top-level values and tag(s)(name) the lists.
package com.bramenex.backend;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * XML 应答：begin/put/end 按顺序写元素
 */
final class Xml {
    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    private final Deque<String> open = new ArrayDeque<>();

    private Xml() {
    }

    /** 以 &lt;root&gt; 为根的新文档 */
    static Xml doc() {
        return new Xml().begin("root");
    }

    /** 打开一个元素，之后 put 的都在它里面，直到 end() */
    Xml begin(String tag) {
        out.append('<').append(tag).append('>');
        open.push(tag);
        return this;
    }

    Xml end() {
        out.append("</").append(open.pop()).append('>');
        return this;
    }

    /** 一个只有文字的元素；null 写成空元素 */
    Xml put(String tag, Object value) {
        out.append('<').append(tag).append('>');
        if (value != null) {
            out.append(escape(String.valueOf(value)));
        }
        out.append("</").append(tag).append('>');
        return this;
    }

    /** 当前元素里的一段文字 */
    Xml text(Object value) {
        out.append(escape(String.valueOf(value)));
        return this;
    }

    /** 带一个属性的文字元素，如 &lt;keyword url="..."&gt;文字&lt;/keyword&gt; */
    Xml putWithAttr(String tag, String attr, String attrValue, Object value) {
        out.append('<').append(tag).append(' ').append(attr).append("=\"").append(escape(attrValue)).append("\">");
        if (value != null) {
            out.append(escape(String.valueOf(value)));
        }
        out.append("</").append(tag).append('>');
        return this;
    }

    /** 依次 put 成对的 名字, 值 */
    Xml put(Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder done = new StringBuilder(out);
        for (String tag : open) {
            done.append("</").append(tag).append('>');
        }
        return done.toString();
    }

    static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
