/*
 * Shows a short toast when NetworkState finds no connected network; the caller is never blocked or
 * stopped.
 */
package com.renmero.until;

import android.content.Context;

public class NetworkUtils {

    /**
     * 无网络时提示
     */
    public static void checkNetwork(Context context) {
        if (!NetworkState.networkConnected(context)) {
            T.showShort(context, "检查网络设置！");
        }
    }
}
