/*
 * Holds one process-wide location timestamp in a static field, starting at 0.
 */
package velverix.context.sensor;

public class LocationClock {
    public static long timestamp = 0;
}
