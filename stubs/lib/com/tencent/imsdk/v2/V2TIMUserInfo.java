// Stand-in for Tencent IM SDK's V2TIMUserInfo: the sender of a one-to-one message.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    private final String userID;
    private final String nickName;

    V2TIMUserInfo(String userID, String nickName) {
        this.userID = userID;
        this.nickName = nickName;
    }

    public String getUserID() { return userID; }

    public String getNickName() { return nickName; }
}
