// Stand-in for the VPN tunnel engine (the tun device and the OpenVPN protocol): it opens no device
// and reaches no server. Once started it walks through the engine's connection states, one every
// STATE_STEP_MS, then reports simulated byte counts (a fixed amount per second) until stopped.
package vpn.engine;

public class TunnelEngine {

    public static final String STATE_NOPROCESS = "NOPROCESS";
    public static final String STATE_CONNECTED = "CONNECTED";

    // The states reported while connecting, in order.
    static final String[] CONNECT_STATES = {
            "VPN_GENERATE_CONFIG", "WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", STATE_CONNECTED
    };

    static final long STATE_STEP_MS = 400;
    static final long BYTE_COUNT_INTERVAL_MS = 1000;
    static final long SIMULATED_IN_PER_SECOND = 24 * 1024;
    static final long SIMULATED_OUT_PER_SECOND = 6 * 1024;

    public interface Listener {
        void onStateChanged(String state);

        // Totals since the start and the amounts of the last second, in bytes.
        void onByteCount(long in, long out, long diffIn, long diffOut);
    }

    private final Listener listener;
    private Thread thread;
    private volatile boolean running;

    public TunnelEngine(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start(final String host, final String port, final boolean udp) {
        if (running)
            return;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String state : CONNECT_STATES) {
                        Thread.sleep(STATE_STEP_MS);
                        synchronized (TunnelEngine.this) {
                            if (!running)
                                return;
                            listener.onStateChanged(state);
                        }
                    }
                    long in = 0;
                    long out = 0;
                    while (running) {
                        Thread.sleep(BYTE_COUNT_INTERVAL_MS);
                        in += SIMULATED_IN_PER_SECOND;
                        out += SIMULATED_OUT_PER_SECOND;
                        synchronized (TunnelEngine.this) {
                            if (!running)
                                return;
                            listener.onByteCount(in, out, SIMULATED_IN_PER_SECOND, SIMULATED_OUT_PER_SECOND);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "tunnel-" + host + ":" + port + (udp ? "/udp" : "/tcp"));
        thread.start();
    }

    // After stop returns the listener hears nothing more from this engine.
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
