/*
 * Stand-in for JPush's JCommonService (cn.jpush.android.service): the service the app subclasses and
 * declares so the push service can keep a connection; nothing binds to it here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
