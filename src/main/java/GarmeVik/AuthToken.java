package GarmeVik;

/**
 * Holds a token and its secret together with the time it was set, used to judge age and freshness.
 */
public class AuthToken {

    private byte[] token;
    private byte[] secret;
    private long created;
    private String tag;
    private long expiresIn = 0L;
    private long age = 0L;
    private byte[] sessionId = CryptoConstants.EMPTY_BYTES;
    private byte[] payload = CryptoConstants.EMPTY_BYTES;
    private int keyVer = 0;

    // Constructs a new AuthToken object with the data given.
    public AuthToken(byte[] token, byte[] secret) {
        this.token = token;
        this.secret = secret;
        this.created = System.currentTimeMillis();
    }

    /**
     * Clears the age offset, payload and key version while replacing the token.
     */
    public void reset(byte[] token, byte[] secret, byte[] sessionId, long expiresIn, String tag) {
        assign(token, secret, sessionId, expiresIn, 0L, CryptoConstants.EMPTY_BYTES, tag, 0);
    }

    // Replaces the token data and restarts its creation time.
    public void assign(byte[] token, byte[] secret, byte[] sessionId, long expiresIn, long age, byte[] payload, String tag, int keyVer) {
        this.token = token;
        this.secret = secret;
        this.created = System.currentTimeMillis();
        this.tag = tag;
        this.expiresIn = expiresIn;
        this.age = age;
        this.payload = payload;
        this.sessionId = sessionId;
        this.keyVer = keyVer;
    }

    // Returns the token data.
    public byte[] getToken() {
        return token;
    }

    // Returns the secret for the session.
    public byte[] getSecret() {
        return secret;
    }

    // Returns true if an age offset or a payload was given.
    public boolean hasExtra() {
        return age > 0L || payload.length > 0;
    }

    // Returns the session identifier.
    public byte[] getLease() {
        return sessionId;
    }

    // Returns the payload given with the token.
    public byte[] getPayload() {
        return payload;
    }

    // Returns how old the auth token is, in milliseconds.
    public long getAge() {
        // The age offset is added so a token handed over with a known age keeps counting from that
        // age.
        return System.currentTimeMillis() - created + age;
    }

    // Returns the key version.
    public int getVersion() {
        return keyVer;
    }

    // Sets this token's tag.
    public void setTag(String tag) {
        this.tag = tag;
    }

    // Returns true if this token has the given tag.
    public boolean matchesTag(String tag) {
        if (tag != null) {
            return tag.equals(this.tag);
        }
        return false;
    }

    // Returns the token in string form.
    public String getTokenString() {
        return toBase64(token);
    }

    // Returns true while the token is within its expiration period
    // (ten hours when no session identifier is set).
    public boolean isFresh() {
        if (sessionId.length > 0) {
            // With a session identifier, expiresIn is in seconds; e.g. 3600 keeps the token fresh
            // for one hour after creation.
            return System.currentTimeMillis() < created + expiresIn * 1000L;
        }
        // 36000000 ms is ten hours; an empty or null token is never fresh.
        return token != null && token.length != 0 && System.currentTimeMillis() < created + 36000000L;
    }

    public static String toBase64(byte[] data) {
        return Encoding.asString(Base64Util.encode(data, true));
    }

    /**
     * Throws if the argument or the stored token is null.
     */
    public boolean matchesToken(byte[] token) {
        if (token.length != this.token.length) {
            return false;
        }
        for (int i = 0; i < token.length; i++) {
            if (token[i] != this.token[i]) {
                return false;
            }
        }
        return true;
    }

    // Returns true if this auth token is older than the given one by timestamp.
    public boolean isOlderThan(AuthToken authToken) {
        if (authToken == null) {
            return true;
        }
        return created < authToken.created;
    }


}
