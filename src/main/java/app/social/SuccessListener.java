package app.social;

/**
 * Told when the server confirms a request with success set to true.
 */
public interface SuccessListener {

    void onSuccess();

    /**
     * listener must not be null, and onSuccess runs on the caller's thread.
     */
    static void notifySuccess(SuccessListener listener) {
        listener.onSuccess();
    }
}
