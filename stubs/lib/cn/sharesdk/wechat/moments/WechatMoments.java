/*
 * Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments): its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
