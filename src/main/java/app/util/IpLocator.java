package app.util;

import java.net.InetAddress;

/**
 * Latency of a node, measured from this device against the node's address.
 */
public class IpLocator {

    /**
     * Waiting time for one answer. A node that does not answer within it counts as unreachable.
     */
    public static final int TIMEOUT_MS = 999;

    /**
     * Returns the time in ms until the address answered, as text. An unreachable address, or one
     * slower than TIMEOUT_MS, gives "999", so such nodes sort behind the ones that answered.
     * Blocks for up to the timeout, so it runs off the UI thread.
     */
    public static String measureLatency(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            // Timing starts after the name lookup, so DNS time is not counted.
            long start = System.nanoTime();
            // ICMP echo where the system allows it, otherwise a TCP connection to the echo port
            if (address.isReachable(TIMEOUT_MS)) {
                // Nanoseconds become whole milliseconds: 12,700,000 ns gives 12.
                long latency = (System.nanoTime() - start) / 1000000L;
                // A reply that took longer than the timeout still reads at most 999.
                return String.valueOf(Math.min(latency, TIMEOUT_MS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no reply and on any exception, including an unknown host.
        return String.valueOf(TIMEOUT_MS);
    }
}
