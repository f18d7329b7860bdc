/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a sign-in and share platform (WeChat, QQ...),
 * which cannot be reached from here. authorize() signs in and answers with a user id, taken from the
 * system property "sharesdk.<NAME>.userId" (default "openid_<NAME>") and kept in getDb(); showUser()
 * signs in if needed and answers with {openid, nickname}; share() completes when the params carry a url
 * or title url, else fails. Every answer goes to the platformActionListener on the main thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.userId != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
    }

    public void authorize() {
        signIn();
        complete(ACTION_AUTHORIZING, new HashMap<>());
    }

    public void showUser(String account) {
        if (!isAuthValid()) signIn();
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", db.userId);
        user.put("nickname", System.getProperty("sharesdk." + name + ".nickname", name + " user"));
        complete(ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        if (params == null || (params.url == null && params.titleUrl == null)) {
            final PlatformActionListener l = listener;
            if (l != null) main.post(() -> l.onError(this, ACTION_SHARE, new Throwable("share: no url")));
            return;
        }
        complete(ACTION_SHARE, new HashMap<>());
    }

    private void signIn() {
        db.userId = System.getProperty("sharesdk." + name + ".userId", "openid_" + name);
    }

    private void complete(final int action, final HashMap<String, Object> data) {
        final PlatformActionListener l = listener;
        if (l != null) main.post(() -> l.onComplete(this, action, data));
    }

    /** What to share: a web page with title, text, link and image. */
    public static class ShareParams {
        private String title, text, url, titleUrl, imageUrl;
        private Bitmap imageData;
        private int shareType;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
