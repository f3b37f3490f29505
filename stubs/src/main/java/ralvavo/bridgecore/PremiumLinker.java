/*
 * Stand-in for the premium licence service's client link. The service cannot be had here, so the
 * link is never made and the player is never entitled.
 */
package ralvavo.bridgecore;

public final class PremiumLinker {
    private PremiumLinker() {}

    public static void link() {}

    public static boolean isEntitled() { return false; }
}
