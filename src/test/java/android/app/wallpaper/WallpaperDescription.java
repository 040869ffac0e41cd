// Test class path only, not part of the app: an empty class of the SDK 36 name that Robolectric
// 4.18.1's wallpaper shadow refers to. android-all 15 (SDK 35) lacks it, so without it the first
// use of WallpaperManager fails with NoClassDefFoundError.
package android.app.wallpaper;

public class WallpaperDescription {
}
