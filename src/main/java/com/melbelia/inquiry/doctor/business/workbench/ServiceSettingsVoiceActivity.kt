package com.melbelia.inquiry.doctor.business.workbench

/**
 * 服务设置
 */
class ServiceSettingsVoiceActivity : ServiceSettingsActivity(), IServiceSettingsVoice
