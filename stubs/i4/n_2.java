// Stand-in for the Firebase installation service, which no package registry serves (see README).
package i4;

/**
 * Stand-in for the Firebase installation service's stored installation entry: the installation id
 * (nn), its registration status (nnn), the auth token (nnnn), when the token was issued (nnnnnn)
 * and how long it lasts (nnnnnnn), both in seconds.
 */
public final class n_2 extends nnnn_2 {
    public final String nn;
    public final nnn_2.n_2 nnn;
    public final String nnnn;
    public final long nnnnnn;
    public final long nnnnnnn;

    public n_2(String fid, nnn_2.n_2 status, String authToken, long tokenCreationSecs, long expiresInSecs) {
        nn = fid;
        nnn = status;
        nnnn = authToken;
        nnnnnn = tokenCreationSecs;
        nnnnnnn = expiresInSecs;
    }

    @Override
    public boolean nnnnnnnn() {
        return nnn == nnn_2.n_2.REGISTER_ERROR;
    }

    @Override
    public boolean nnnnnnnnn() {
        return nnn == nnn_2.n_2.NOT_GENERATED;
    }
}
