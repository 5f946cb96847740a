/*
 * Identifies a cached item by scope and package name, optionally bound to a session. equals and
 * hashCode compare those two strings by reference identity, so only keys built from the same
 * string instances are equal, whatever the label or session. Subclasses implement withSession.
 * matchesSession compares session ids with another key, and matchesToken compares them with a
 * caller's token.
 */
package unnamed;

public abstract class CacheKey {
    public final String label;
    public final String scope;
    public final String packageName;
    /**
     * The only mutable field. It starts null and takes no part in equality or hashing.
     */
    public Session session;

    public int getVersion() {
        return 1;
    }

    public CacheKey(String label, String scope, String packageName) {
        this.session = null;
        this.label = label;
        this.scope = scope;
        this.packageName = packageName;
    }

    public int resolveIndex(int index) {
        // Every key that does not override resolveIndex fails here for any index.
        throw new RuntimeException("Internal error");
    }

    public abstract CacheKey withSession(Session session);

    public final boolean isSessionValid() {
        return session == null || (session.id != null) ;
    }

    public final boolean matchesSession(CacheKey other) {
        Session otherSession;
        String str;
        boolean validCall = false;
        if (other == null) return false;
        // Package names are compared by reference, so equal text held in distinct instances fails
        // this check.
        if(other.packageName != this.packageName) return false;
        otherSession = other.session;
        if (otherSession == null) {
            str = null;
        } else {
            str = otherSession.id;
        }
        Session session = this.session;
        // Ids are compared by reference. Two keys with no session (both ids null) match.
        if (str == (session != null ? session.id : null)) {
            validCall = true;
        }

        return validCall;
    }

    public final boolean matchesToken(String sessionToken, String itemToken) {
        boolean condition;
        if(!this.packageName.equals(itemToken)) {
            condition = false;
        } else {
            Session session2 = this.session;
            String codeVerifier = session2 == null ? null : session2.id;
            // A null or empty token means no session is expected: the result is true only when
            // this key has no session id, so token "" gives true with id null and false with id
            // "x".
            if (sessionToken != null && sessionToken.length() != 0) {
                condition = sessionToken.equals(codeVerifier);
            } else if (codeVerifier == null) {
                condition = true;
            } else {
                condition = false;
            }
        }
        return condition;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if(!(obj instanceof CacheKey)) return false;
        CacheKey that = (CacheKey) obj;
        return that.scope == this.scope && that.packageName == this.packageName;
    }

    @Override
    public final int hashCode() {
        // Identity hashes agree with the reference comparison in equals.
        return 31 * System.identityHashCode(this.scope) + System.identityHashCode(this.packageName);
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
