/*
 * Holds one process-wide Wi-Fi timestamp in a static field, starting at 0.
 */
package velverix.context.sensor;

public class WifiClock {
    public static long timestamp = 0;
}
