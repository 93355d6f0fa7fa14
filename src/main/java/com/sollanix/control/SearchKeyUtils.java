/*
 * Builds the request URL for the search keyword list and reads keywords from the XML reply.
 * buildSearchKeyUrl appends pagesize only when it is zero or more. parseKeywords empties the
 * caller's list and then adds the text of every keyword element.
 */
package com.sollanix.control;

import com.androidquery.util.XmlDom;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyUtils {

    /**
     * 获取搜索词
     */
    public static String buildSearchKeyUrl(int pagesize) {
        ArrayList<String> paramsArrayList = new ArrayList<String>();

        if (pagesize >= 0) {
            paramsArrayList.add("pagesize=" + pagesize);
        }

        // 根据查询条件组建url
        StringBuffer StringBuf = new StringBuffer();
        StringBuf.append(Setting.defaultServerUrl + "tools/GetSearchKeyList.aspx");
        // The first parameter gets '?' and any later one gets '&': pagesize 20 adds
        // '?pagesize=20', and -1 leaves the base URL alone.
        for (int i = 0; i < paramsArrayList.size(); i++) {
            if (i == 0) {
                StringBuf.append("?" + paramsArrayList.get(i));
            } else {
                StringBuf.append("&" + paramsArrayList.get(i));
            }
        }
        return StringBuf.toString();
    }

    public static void parseKeywords(XmlDom xml,ArrayList<String> keywords) {
        List<XmlDom> menuNodeList = xml.tags("keyword");
        keywords.clear();
        for (XmlDom xmlDom : menuNodeList) {
            keywords.add(xmlDom.text());
        }
    }

}
