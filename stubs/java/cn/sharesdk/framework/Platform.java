// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (sharing service not rebuilt here).
package cn.sharesdk.framework;

public abstract class Platform {

    public static class ShareParams {
    }
}
