// Stand-in for the Firebase installation service, which no package registry serves (see README).
package h4;

/**
 * Stand-in for the Firebase installation service's id listener: told the new installation id when
 * it changes.
 */
public interface n_2 {
    void n(String fid);
}
