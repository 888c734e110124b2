/* Stand-in for the social sharing SDK's sharing platform, the type named in PlatformActionListener; none exists in this build. */
package cn.sharesdk.framework;

public abstract class Platform {
}
