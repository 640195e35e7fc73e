// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (sharing service not rebuilt here): records the init.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean inited;

    public static void initSDK(Context context) {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
