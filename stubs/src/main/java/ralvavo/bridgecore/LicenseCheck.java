/*
 * Stand-in for the premium licence check. The licence service cannot be had here, so the check
 * always refuses.
 */
package ralvavo.bridgecore;

public final class LicenseCheck {
    private LicenseCheck() {}

    public static boolean check() { return false; }
}
