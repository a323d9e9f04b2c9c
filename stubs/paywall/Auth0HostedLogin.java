/**
 * Stand-in for Auth0's hosted login: signs the user in and gives their Auth0 subject id. It has no
 * accounts of its own, so the subject is the id the user types.
 */
package stubs.paywall;

public final class Auth0HostedLogin {
    public static String signIn(String login) {
        return login.trim();
    }
}
