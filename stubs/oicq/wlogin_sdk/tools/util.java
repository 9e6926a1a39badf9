/*
 * Stand-in for the QQ wtlogin SDK's helpers (oicq.wlogin_sdk.tools.util).
 */
package oicq.wlogin_sdk.tools;

public class util {
    /** The saved tickets were revoked or have expired. */
    public static final int E_TICKET_EXPIRED = 15;
    public static final int E_TICKET_REVOKED = 16;

    /** True where the saved tickets can't be renewed, so the user has to sign in again. */
    public static boolean shouldKick(int ret) {
        return ret == E_TICKET_EXPIRED || ret == E_TICKET_REVOKED;
    }
}
