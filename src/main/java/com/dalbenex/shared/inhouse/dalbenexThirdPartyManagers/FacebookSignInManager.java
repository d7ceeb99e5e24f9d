/*
 * Singleton that performs Facebook login for the SDK and returns the result through
 * FacebookSignInCallbackInterface. doFacebookSignIn creates a fresh CallbackManager, registers a
 * login callback on it and starts a read-permission login. The hosting activity must then pass its
 * activity results to onActivityResult, which relays them to that CallbackManager. On success, a
 * Graph me request fetches id, email and first and last name, and the caller receives the JSON
 * together with the current access token string. Cancel and error are passed straight to the
 * caller.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInManagerSdkInhouseLink;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * All facebook logic will be handled within this class (3rd party).
 * The SDK will make a request via the inhouse-link. (implementation of FacebookSignInManagerSdkInhouseLink.java)
 */
public class FacebookSignInManager implements FacebookSignInManagerSdkInhouseLink
{
    private final static String TAG = "FacebookLoginActivity";

    /**
     * This is null until the first doFacebookSignIn call and replaced on each later one, so
     * onActivityResult must not run before a sign-in has started.
     */
    private CallbackManager callbackManager;
    private static FacebookSignInManager instance;

    // The key must be included in order to obtain these strings values
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String ID = "id";

    private static final String REQUEST_FIELDS_STRING_KEY = "fields";
    private static final String FACEBOOK_PERMISSION_STRING_EMAIL = "email";
    private static final String FACEBOOK_PERMISSION_STRING_PUBLIC_PROFILE = "public_profile";

    private FacebookSignInManager()
    {
    }

    public static synchronized FacebookSignInManager getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookSignInManager();
        }

        return instance;
    }

    @Override
    public void doFacebookSignIn(AppCompatActivity context, final FacebookSignInCallbackInterface signInCallback)
    {
        // Because a new manager is made each time, results forwarded through onActivityResult
        // reach only the callback registered on this call.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        // The token is read from AccessToken.getCurrentAccessToken(), which the
                        // login has just set, not from loginResult. The JSON object can be null if
                        // the Graph request failed.
                        signInCallback.onSuccess(object, AccessToken.getCurrentAccessToken().getToken());
                    }
                });

                Bundle parameters = new Bundle();
                // The fields parameter limits the Graph response to these keys. The format
                // produces the string id,email,first_name,last_name.
                parameters.putString(
                        REQUEST_FIELDS_STRING_KEY,
                        String.format("%s,%s,%s,%s", ID, EMAIL, FIRST_NAME, LAST_NAME) // Use this in order to call the right request from the Facebook SDK to get email, etc
                );
                request.setParameters(parameters);
                // The request runs asynchronously, so signInCallback.onSuccess is called later,
                // after onSuccess here has returned.
                request.executeAsync();
            }

            @Override
            public void onCancel()
            {
                signInCallback.onCancel();
            }

            @Override
            public void onError(FacebookException exception)
            {
                signInCallback.onError(exception.getMessage(), exception.getLocalizedMessage(), exception.getStackTrace(), exception.getSuppressed(), exception.getCause());
            }
        });

        // Login asks for the email and public_profile read permissions. The email field appears in
        // the Graph response only if email is granted.
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList(FACEBOOK_PERMISSION_STRING_EMAIL, FACEBOOK_PERMISSION_STRING_PUBLIC_PROFILE));
    }

    @Override
    public void doFacebookSignOut()
    {
        // Only the Facebook login state is cleared; callbackManager keeps its last value.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
