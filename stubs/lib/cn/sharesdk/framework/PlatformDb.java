/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the account a platform holds after sign-in.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;

    public String getUserId() {
        return userId;
    }
}
