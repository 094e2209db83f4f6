/*
 * Stand-in for the chat SDK's sign-in details (the SDK, over Firebase, is not served here; this is
 * a small in-memory replacement): a user name and password, to log in with or to sign up.
 */
package co.chatsdk.core.types;

public class AccountDetails {

    public enum Type {
        Username, Register
    }

    public final Type type;
    public final String username;
    public final String password;

    private AccountDetails(Type type, String username, String password) {
        this.type = type;
        this.username = username;
        this.password = password;
    }

    public static AccountDetails username(String username, String password) {
        return new AccountDetails(Type.Username, username, password);
    }

    public static AccountDetails signUp(String username, String password) {
        return new AccountDetails(Type.Register, username, password);
    }
}
