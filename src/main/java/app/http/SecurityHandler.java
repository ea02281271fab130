package app.http;

/** The "Secure" value that registerSecure puts in a script's scope; only as far as that line needs. */
final class SecurityHandler {
    private final Cipher cipher;

    SecurityHandler(Cipher cipher) {
        this.cipher = cipher;
    }
}
