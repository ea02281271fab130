package app.http;

/** The cipher that registerSecure hands to SecurityHandler; only as far as that line needs. */
final class Cipher {
}
