/*
 * Stand-in for the chat SDK's Firebase sign-in (the SDK, over Firebase, is not served here; this
 * is a small in-memory replacement): accounts held in memory; signing up adds one, logging in
 * checks its password; either makes it the current user.
 */
package co.chatsdk.firebase;

import co.chatsdk.core.error.ChatSDKException;
import co.chatsdk.core.types.AccountDetails;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthenticationHandler {

    // user name -> password, shared by every adapter as the service's own store would be
    private static final Map<String, String> sAccounts = new HashMap<>();
    private static volatile String sCurrentUserID;

    /**
     * Completes on the thread that subscribes, once the account is signed in.
     */
    public Completable authenticate(final AccountDetails details) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                synchronized (sAccounts) {
                    if (details.type == AccountDetails.Type.Register) {
                        if (sAccounts.containsKey(details.username)) {
                            emitter.onError(new ChatSDKException("The account already exists"));
                            return;
                        }
                        sAccounts.put(details.username, details.password);
                    } else if (!details.password.equals(sAccounts.get(details.username))) {
                        emitter.onError(new ChatSDKException("Wrong user name or password"));
                        return;
                    }
                }
                sCurrentUserID = details.username;
                emitter.onComplete();
            }
        });
    }

    /**
     * The signed-in user's name, null before a sign-in.
     */
    public String currentUserID() {
        return sCurrentUserID;
    }
}
