/*
 * Stand-in for JPush's CustomMessage (cn.jpush.android.api): an in-app (not shown) push message; the app
 * only logs it.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
}
