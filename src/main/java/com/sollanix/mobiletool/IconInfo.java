package com.sollanix.mobiletool;

/**
 * 图标文字的字体设置: 字体名、颜色、大小、粗体、斜体、阴影、下划线。
 */
public class IconInfo {
    public String fontName;
    public int color;
    public float size;
    public boolean bold;
    public boolean italic;
    public boolean shadow;
    public boolean underline;

    public IconInfo(String fontName, int color, float size, boolean bold, boolean italic, boolean shadow, boolean underline) {
        this.fontName = fontName;
        this.color = color;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        this.shadow = shadow;
        this.underline = underline;
    }
}
