package app.reporting;

/**
 * Ping of a server; the result is handed to a PingCallback (ServerReportTask delivers it).
 */
public final class Pinger {

    /**
     * Pinger has no state of its own; results arrive only through this callback.
     */
    public interface PingCallback {
        void onResult(int code);
    }
}
