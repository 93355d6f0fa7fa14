// Stand-in for IconPagerAdapter of the ViewPagerIndicator library (vendored by the maker as
// com.sollanix.lib.viewpagerindicator): a pager adapter that names an icon for each page.
package com.sollanix.lib.viewpagerindicator;

public interface IconPagerAdapter {
    /** The drawable shown in the indicator for the page at index. */
    int getIconResId(int index);

    int getCount();
}
