package android.app.wallpaper;

/**
 * Test-host stand-in for the Android 16 class of this name, which android-all 35 lacks. Robolectric
 * 4.18.1's ShadowWallpaperManager declares members of this type, so without it WallpaperManager
 * fails to load (NoClassDefFoundError) on SDK 35. Nothing calls it.
 */
public final class WallpaperDescription {
}
