/*
 * The cloud stand-in's actions for sign-up and sign-in (verification codes, accounts).
 */
package standin;

public class MemberActions {

    MemberActions(CloudServer server) {
    }
}
