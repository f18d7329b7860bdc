/*
 * Video variant of ServiceSettingsActivity, also implementing IServiceSettingsVideo with no
 * members.
 */
package com.melbelia.inquiry.doctor.business.workbench

class ServiceSettingsVideoActivity : ServiceSettingsActivity(), IServiceSettingsVideo
