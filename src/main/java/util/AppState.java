/*
 * Static and process-wide; the values last until FBMainActivity's next onCreate overwrites them.
 */
package util;

/**
 * The saved theme and purchase state, set by FBMainActivity when it starts.
 */
public class AppState {
    public static int themeMode;
    public static boolean isPremium;
}
