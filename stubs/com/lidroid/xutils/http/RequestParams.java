// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the form fields and
// files of a request; com.lidroid.xutils.HttpUtils sends them as a form, or as multipart when
// there is a file.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：表单字段和上传的文件
 */
public class RequestParams {
    final List<String[]> fields = new ArrayList<String[]>();
    final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.add(new Object[]{name, file});
    }
}
