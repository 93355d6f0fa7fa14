package com.bramenex.mobilecircle.tool;

import android.content.Context;

import com.androidquery.util.XmlDom;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.control.SearchKeyUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

/**
 * 搜索框的联想词：向服务器要和输入的文字相关的搜索词 (GetSearchKeyList.aspx 带 key)
 */
public class RelatedKeywordLoader {
    /** 最多要的联想词个数 */
    private static final int PAGE_SIZE = 20;

    /**
     * 成功时 callback.onSuccess 得到 List&lt;String&gt; 联想词
     */
    public static void load(Context context, String keyword, final MobileCircleApi.ResultCallback callback) {
        String url = SearchKeyUtils.buildSearchKeyUrl(PAGE_SIZE) + "&key=" + Setting.urlEncode(keyword);
        NetworkUtils.request(context, url, null, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onRequestSent(String url) {
                callback.onStart(url);
            }

            @Override
            public void onResponse(String url) {
                callback.onCancel(url);
            }

            @Override
            public void onSuccess(XmlDom result, String url) {
                ArrayList<String> keywords = new ArrayList<String>();
                if (result != null) {
                    SearchKeyUtils.parseKeywords(result, keywords);
                }
                callback.onSuccess(keywords);
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum status, String promptMsg, String url) {
                callback.onFailure(promptMsg);
            }
        });
    }
}
