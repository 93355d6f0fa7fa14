package com.sollanix.data;

import java.util.List;

/**
 * The video wallpaper categories (API/GetCategoryList.aspx, read with Gson).
 */
public class MainInfo {
    public List<DataBean> data;

    public static class DataBean {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
