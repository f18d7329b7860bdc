// Stand-in for TUIKit's CustomFaceConfig: extra emoji groups (the app adds none).
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
