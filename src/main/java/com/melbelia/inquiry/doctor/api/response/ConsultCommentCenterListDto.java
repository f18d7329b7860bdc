package com.melbelia.inquiry.doctor.api.response;

/**
 * One patient evaluation of a consultation, as listed by NewApi.getZixunCommentList: who wrote
 * it (appUser), when, and what. Gson fills the fields by name.
 */
public class ConsultCommentCenterListDto {

    private AppUser appUser = new AppUser();
    private String createTime = "";
    private String content = "";

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The patient who wrote the evaluation. */
    public static class AppUser {
        private String avatar = "";
        private String name = "";

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
