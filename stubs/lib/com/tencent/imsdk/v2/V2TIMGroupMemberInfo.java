// Stand-in for Tencent IM SDK's V2TIMGroupMemberInfo: the sender of a group message.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    private final String userID;
    private final String nickName;

    V2TIMGroupMemberInfo(String userID, String nickName) {
        this.userID = userID;
        this.nickName = nickName;
    }

    public String getUserID() { return userID; }

    public String getNickName() { return nickName; }
}
