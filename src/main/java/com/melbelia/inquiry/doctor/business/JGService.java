/*
 * Declares the app's subclass of JPush's common service without adding any behaviour.
 */
package com.melbelia.inquiry.doctor.business;

import cn.jpush.android.service.JCommonService;

public class JGService extends JCommonService {
}
