/*
 * Stand-in for support-v13's ActivityCompat: support-v13 is served in no version, so this class
 * only names the real support-v4 ActivityCompat, which does the work (requestPermissions).
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
