// Stand-in for TUIKit's TUIKitConfigs: the kit's settings, handed to TUIKit.init.
package com.tencent.qcloud.tim.uikit.config;

/**
 * Holds the general and custom-emoji settings, and setGeneralConfig ignores null.
 */
public class TUIKitConfigs {
    private GeneralConfig generalConfig = new GeneralConfig();
    private CustomFaceConfig customFaceConfig = new CustomFaceConfig();

    public TUIKitConfigs setGeneralConfig(GeneralConfig generalConfig) {
        if (generalConfig != null) this.generalConfig = generalConfig;
        return this;
    }

    public GeneralConfig getGeneralConfig() { return generalConfig; }

    public TUIKitConfigs setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        this.customFaceConfig = customFaceConfig;
        return this;
    }

    public CustomFaceConfig getCustomFaceConfig() { return customFaceConfig; }
}
