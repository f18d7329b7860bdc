/*
 * Wraps JPush: initialization with debug logging turned on, setting an alias under the fixed
 * sequence 1, and deleting an alias by a sequence the caller supplies.
 */
package com.melbelia.inquiry.doctor.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JGPushHelper {

    public static void initJGPush(Context context) {
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(context);     		// 初始化 JPush
    }

    public static void setAlias(Context context, String alias) {
        JPushInterface.setAlias(context, 1, alias);
    }

    public static void deleteAlias(Context context, int id) {
        JPushInterface.deleteAlias(context, id);
    }
}
