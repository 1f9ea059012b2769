// Stand-in for the Firebase installation service, which no package registry serves (see README).
package i4;

/**
 * Stand-in for the Firebase installation service's stored installation entry (the fields are in
 * i4.n_2).
 */
public abstract class nnnn_2 {
    /**
     * True when the registration of this installation was refused.
     */
    public abstract boolean nnnnnnnn();

    /**
     * True when the entry holds no installation id any more.
     */
    public abstract boolean nnnnnnnnn();
}
