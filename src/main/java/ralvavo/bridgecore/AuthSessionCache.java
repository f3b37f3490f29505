/*
 * Keeps one community session token per player UUID and service base URL. A stored token that the
 * service rejects is dropped, and getOrLoad then signs in once more. Requests run off the client
 * thread, so the tokens live in a concurrent map.
 */
package ralvavo.bridgecore;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

final class AuthSessionCache {
    private final ConcurrentHashMap<AuthKey, String> tokens = new ConcurrentHashMap<>();

    record AuthKey(UUID uuid, String baseUrl) {}

    /** A request made with a session token. */
    interface TokenCall<T> {
        T call(String token) throws Exception;
    }

    /** Thrown when the service answers 401: the token is missing, unknown or expired. */
    static final class SessionExpiredException extends IOException {
        SessionExpiredException() {
            super("community request failed (401)");
        }
    }

    String peek(AuthKey key) {
        return tokens.get(key);
    }

    /**
     * Runs call with the stored token, or signs in through loader first and stores its token. A
     * stored token that has expired is dropped and one fresh sign-in is tried; a fresh token that
     * is refused as well is dropped and its exception passed on.
     */
    <T> T getOrLoad(AuthKey key, Callable<String> loader, TokenCall<T> call) throws Exception {
        String stored = tokens.get(key);
        if (stored != null) {
            try {
                return run(key, stored, call);
            } catch (SessionExpiredException expired) {
                // Dropped by run; fall through to a fresh sign-in.
            }
        }
        String token = loader.call();
        tokens.put(key, token);
        return run(key, token, call);
    }

    /** Runs call only with a stored token; gives null, without calling, when there is none. */
    <T> T withSession(AuthKey key, TokenCall<T> call) throws Exception {
        String stored = tokens.get(key);
        return stored == null ? null : run(key, stored, call);
    }

    private <T> T run(AuthKey key, String token, TokenCall<T> call) throws Exception {
        try {
            return call.call(token);
        } catch (SessionExpiredException expired) {
            // Removes only this token, not one another thread stored meanwhile.
            tokens.remove(key, token);
            throw expired;
        }
    }
}
