package app.social;

/**
 * Holds the listener that LoginSuccessCallback notifies.
 */
public class ListenerHolder {
    /**
     * Public and mutable: whoever holds this object can replace the listener at any time.
     */
    public SuccessListener listener;
}
