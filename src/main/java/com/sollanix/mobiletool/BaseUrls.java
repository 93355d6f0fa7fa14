package com.sollanix.mobiletool;

/**
 * 服务器地址表的基类 (com.ixvaria.ServerUrls)。
 */
public class BaseUrls {
}
