/*
 * Stand-in for Alipay's AuthTask (com.alipay.sdk.app): the Alipay account authorization, which cannot be
 * reached from here. authV2 answers at once, as the user agreeing: resultStatus "9000" and a result
 * "success=true&result_code=200&app_id=..&auth_code=..&scope=kuaijie&alipay_open_id=..&user_id=..&target_id=.."
 * where app_id and target_id come from the authInfo passed, the open id from the system property
 * "alipay.openId" (default "2088000000000001") and the user id from "alipay.userId" (same default).
 * An empty authInfo answers resultStatus "4000" (system error).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        if (authInfo == null || authInfo.trim().isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "authInfo is empty");
            result.put("result", "");
            return result;
        }
        Map<String, String> info = new HashMap<>();
        for (String pair : authInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) info.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        StringBuilder answer = new StringBuilder("success=true&result_code=200");
        if (info.containsKey("app_id")) answer.append("&app_id=").append(info.get("app_id"));
        answer.append("&auth_code=").append(UUID.randomUUID().toString().replace("-", ""));
        answer.append("&scope=kuaijie");
        answer.append("&alipay_open_id=").append(System.getProperty("alipay.openId", "2088000000000001"));
        answer.append("&user_id=").append(System.getProperty("alipay.userId", "2088000000000001"));
        if (info.containsKey("target_id")) answer.append("&target_id=").append(info.get("target_id"));
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", answer.toString());
        return result;
    }
}
