/*
 * Runs Google sign-in to get a server auth code and reports the outcome to Unity. A shared
 * singleton builds one sign-in client the first time it is needed. login starts the sign-in
 * activity with request code CODE_SIGN_IN. handleSignInResult then takes the completed task and
 * sends either the auth code or an error message under GoogleLoginBack, with a true or false
 * success flag.
 */
package com.telnoren.library.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.OnBackCode;

public class GoogleLoginUtils {

    private GoogleSignInClient googleSignInClient;

    private static volatile GoogleLoginUtils instance;

    /**
     * Double-checked locking on the volatile field, so concurrent first callers still end up
     * sharing one instance.
     */
    public static GoogleLoginUtils getInstance() {
        if (instance == null) {
            synchronized (GoogleLoginUtils.class) {
                if (instance == null) {
                    instance = new GoogleLoginUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Request code passed to startActivityForResult; the activity result carrying it is the one
     * whose task belongs in handleSignInResult.
     */
    public final static int CODE_SIGN_IN = 100001;

    public void initGoogleSignInClient(Context context, String ServerClientId) {
        // The client is built only once, so a later call with a different ServerClientId keeps the
        // options from the first call.
        if (googleSignInClient == null)
            googleSignInClient = GoogleSignIn.getClient(context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestServerAuthCode(ServerClientId)
                            .requestEmail()
                            .build());
    }

    /**
     * The sign-in outcome does not come back here; it arrives in the activity's result for
     * CODE_SIGN_IN.
     */
    public void login(Activity context, String ServerClientId) {
        initGoogleSignInClient(context, ServerClientId);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        context.startActivityForResult(signInIntent, CODE_SIGN_IN);
    }

    private void outLogin() {
        googleSignInClient.signOut();
    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (completedTask != null) {
            try {
                // getResult rethrows a failed sign-in as ApiException, so any failure goes to the
                // catch block and its message is sent with a false flag.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                //完成了Google登录
                AndroidBridge.callUnity(OnBackCode.GoogleLoginBack, account.getServerAuthCode(), true);
            } catch (ApiException e) {
                AndroidBridge.callUnity(OnBackCode.GoogleLoginBack, e.getMessage(), false);
            }
        } else {
            // A null task is reported as a failure with fixed text, so Unity gets an answer on
            // every path.
            AndroidBridge.callUnity(OnBackCode.GoogleLoginBack, "GoogleSignInAccount Task null", false);
        }
    }

}
