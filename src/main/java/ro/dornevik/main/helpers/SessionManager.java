/*
 * Keeps the signed-in user's session for Facebook, Google and email login, storing each field in
 * the app's data store along with a numeric state that isLoggedIn checks. The login paths post
 * credentials or a social profile to the server. When the response carries a user token, the
 * matching apply*Profile method copies the server's fields and sets the state. setSessionState
 * notifies the registered listeners on the main thread and refreshes the crash-reporting user.
 * Logout sends a session delete and clears the local fields whatever the server answers.
 * Validation checks the stored token and retries after failures.
 */
package ro.dornevik.main.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.network.ApiEndpoint;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;

public class SessionManager {

    /**
     * Package-visible log tag, also used by FacebookLoginCallback.
     */
    final static String TAG = "i";

    public SessionManager() {
        // A Facebook token left over while the stored state is logged out is dropped before the
        // analytics user is set.
        if (!isLoggedIn()) {
            if (AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut();
        }

        // initialize Crashlytics user
        updateAnalyticsUser();
    }

    /**
     * Asks the server to delete the current session. On a response, a failure or an error alike,
     * it clears every stored field and hides the loading indicator.
     */
    private void logOutEmailSession() {
        String sessionToken = getFacebookUserToken();
        String userId = getFacebookUserId();

        // The getters default missing keys to an empty string, so comparing with "" detects a
        // missing token or user id. In that case the request is skipped and the session is cleared
        // at once.
        if (sessionToken.compareToIgnoreCase("") == 0 || userId.compareToIgnoreCase("") == 0) {
            EVAppController.getInstance().hideLoading();
            this.clearSession();
            return;
        }
        ApiEndpoint endpoint = ApiEndpoint.forSession();
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        formBuilder.add("user_token", getFacebookUserToken());
        // The delete is sent as a POST carrying _method=delete, authenticated by the same stored
        // token.
        formBuilder.add("_method", "delete");


        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.post(endpoint, formBuilder.build());
        builder.requireAuth();
        // Every outcome clears the local session, so the user ends up logged out locally even if
        // the server call fails.
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object, boolean wasRefreshed) {
                clearSession();
                EVAppController.getInstance().hideLoading();
                return;
            }

            @Override
            public void onFailure() {
                Logger.error(TAG,"Error closing Dornevik session");
                EVAppController.getInstance().hideLoading();
                clearSession();
                return;
            }

            @Override
            public void onError(String result) {
                Logger.error(TAG,"Error closing Dornevik session");
                EVAppController.getInstance().hideLoading();
                clearSession();
                return;

            }
        });

        builder.build().submit();
    }

    /**
     * Sends the same server delete as the email logout. The difference is that it clears through
     * clearFacebookSession, which also logs out of the Facebook SDK.
     */
    private void logOutFacebookSession() {
        String sessionToken = this.getFacebookUserToken();
        String userId = this.getFacebookUserId();

        if (sessionToken.compareToIgnoreCase("") == 0 || userId.compareToIgnoreCase("") == 0) {
            this.clearFacebookSession();
            EVAppController.getInstance().hideLoading();
            return;
        }
        ApiEndpoint endpoint = ApiEndpoint.forSession();
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        formBuilder.add("user_token", this.getFacebookUserToken());
        formBuilder.add("_method", "delete");


        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.post(endpoint, formBuilder.build());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object, boolean wasRefreshed) {
                clearFacebookSession();
                EVAppController.getInstance().hideLoading();
                return;
            }

            @Override
            public void onFailure() {
                Logger.error(TAG,"Error closing Dornevik session");
                EVAppController.getInstance().hideLoading();
                clearFacebookSession();
                return;
            }

            @Override
            public void onError(String result) {
                Logger.error(TAG,"Error closing Dornevik session");
                EVAppController.getInstance().hideLoading();
                clearFacebookSession();
                return;

            }
        });

        builder.build().submit();

    }

    /**
     * Create the Facebook login callback.
     *
     * @param activity The activity reference.
     * @return The FB SDK callback.
     */
    public FacebookCallback<LoginResult> createFacebookCallback(Activity activity) {
        return new FacebookLoginCallback(this, activity);
    }

    /**
     * Clears local state according to the session state, with no server call. Google (4) clears
     * the user fields, Facebook (1) also logs out of the SDK, and email (5) clears the session.
     * Any other state does nothing.
     */
    public void logOut2() {
        if (this.getSessionState() == 4) {
            clearUserFields();
        } else if (this.getSessionState() == 1) {
            clearFacebookSession();
        } else if (this.getSessionState() == 5) {
            clearSession();
        }
    }

    /**
     * Close the Google session on the server, then clear the user fields.
     */
    private void logOutGoogleSession() {

        // Nothing is sent unless the stored state is 4. In that case the fields are cleared on a
        // response, a failure or an error alike.
        if (this.getSessionState() == 4) {

            ApiEndpoint endpoint = ApiEndpoint.forSession();
            okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
            formBuilder.add("user_token", this.getFacebookUserToken());
            formBuilder.add("_method", "delete");

            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.post(endpoint, formBuilder.build());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject object, boolean wasRefreshed) {
                    clearUserFields();
                    EVAppController.getInstance().hideLoading();
                    return;
                }

                @Override
                public void onFailure() {
                    Logger.error(TAG,"Error closing Dornevik session");
                    EVAppController.getInstance().hideLoading();
                    clearUserFields();
                    return;
                }

                @Override
                public void onError(String result) {
                    Logger.error(TAG,"Error closing Dornevik session");
                    EVAppController.getInstance().hideLoading();
                    clearUserFields();
                    return;

                }
            });

            builder.build().submit();

        }
    }

    /**
     * Sets each stored user field back to empty or false and the phone to null. The state is set
     * to 0 last, so the synchronous analytics refresh in setSessionState already sees the cleared
     * name and email.
     */
    private void clearUserFields() {
        this.setFacebookUserToken("");
        this.setFacebookUserId("");
        this.setUserPicture("");
        this.setUserName("");
        this.setUserPhoneConfirmed(false);
        this.setUserPhone(null);
        this.setEmail("");
        this.setPublicReportingNotification(false);
        this.setSocialId("");
        this.setSessionState(0);
    }

    /**
     * Update the Crashlytics and Branch user with details from the user, if one is connected, or log out of Branch if not.
     */
    private void updateAnalyticsUser() {

        if (isLoggedIn()) {

            if (EVAppController.getInstance().getAppSettings().isFabricEnabled() == true) {
                String userName = getUserName();
                String firstName = userName;
                String lastName = "";
                // Only the first two space-separated words are used. "John Paul Smith" becomes
                // "John Paul", and "John" becomes "John " with a trailing space because lastName
                // stays empty.
                if (userName.contains(" ")) {
                    String[] fullName = userName.split(" ");
                    if (fullName.length > 0)
                        firstName = fullName[0];
                    if (fullName.length > 1 && fullName[1] != null)
                        lastName = fullName[1];
                }

                Crashlytics.setUserName(firstName + " " + lastName);

                Crashlytics.setUserEmail(getEmail());
            }

            io.branch.referral.b.o().a(getEmail());

        } else {
            io.branch.referral.b.o().i();

        }
    }

    /**
     * Each user field lives in the data store under its own key. The getters read the same keys,
     * so renaming a key means changing both sides.
     */
    public void setUserName(String userName) {
        EVAppController.getInstance().getDataStore().put("userName_2", userName);
    }

    public void setUserPhone(String userPhone) {
        EVAppController.getInstance().getDataStore().put("userPhone_2", userPhone);
    }

    /**
     * Counts validateSession calls since the last startSessionValidation, including calls that
     * return early. SessionValidationResponse compares it with 3 to stop retrying after errors.
     */
    int validationAttempts;;
    /**
     * Holds the validation request in flight. While it is non-null, new validations return early,
     * until SessionValidationResponse sets it back to null.
     */
    ApiRequest validationCall = null;

    final void validateSession(final Runnable onValidated, final Activity activity) {
        validationAttempts++;

        // The attempt has already been counted, so a call that returns here still raises
        // validationAttempts.
        if (validationCall != null)
            return;

        ApiEndpoint endpoint = ApiEndpoint.forSession();
        // Validation is a PUT to the session endpoint with an empty form body.
        final ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.put(endpoint, new okhttp3.FormBody.Builder().build());
        builder.requireAuth();

        // The listener gets this manager, the activity and the runnable, so it can update the
        // token, clear the session, retry or finish.
        builder.setListener(new SessionValidationResponse(this, activity, onValidated));

        validationCall = builder.build();
        // This request is started with execute, while every other request in this class uses
        // submit.
        validationCall.execute();
    }

    /**
     * Performs the same reset as clearUserFields, with the state set to 0 last. Logout by email
     * and failed validation both use it, and subclasses may override it.
     */
    protected void clearSession() {
        this.setFacebookUserToken("");
        this.setFacebookUserId("");
        this.setUserPicture("");
        this.setUserName("");
        this.setUserPhoneConfirmed(false);
        this.setUserPhone(null);
        this.setEmail("");
        this.setPublicReportingNotification(false);
        this.setSocialId("");
        this.setSessionState(0);
    }

    /**
     * Add a state listener.
     * @param listener The listener to add. Nothing happens if null provided.
     */
    public final void addStateListener(SessionStateListener listener) {
        synchronized(stateListeners) {
            // The list is locked here, as in removal and notification. A null listener is skipped,
            // and a listener already present, checked with contains, is not added twice.
            if (listener != null && stateListeners.contains(listener) == false)
                stateListeners.add(listener);
        }
    }

    private void showLogoutDialog(final Activity activity) {
        String userName = getUserName();
        // If no name is stored, the message is just "Logged in". Cancel only dismisses the dialog,
        // while Logout goes through logOutBySessionState.
        String message = (userName == null || userName.isEmpty()) ? "Logged in" : "Logged in as: " + userName;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Logout",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                SessionManager.this.logOutBySessionState(activity);
                            }
                        })
                .setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void setSocialId(String id) {
        EVAppController.getInstance().getDataStore().put("socialId_2", id);
    }

    public void setEmail(String email) {
        EVAppController.getInstance().getDataStore().put("email_2", email);
    }

    public String getEmail() {
        return EVAppController.getInstance().getDataStore().get("email_2", "");
    }

    /**
     * Get a list of needed permissions. We require access to email. No others used at this time.
     *
     * @return Array of strings of required FB permissions.
     */
    public List<String> getReadPermissions() {
        // Arrays.asList returns a fixed-size list, so callers cannot add permissions to it.
        return Arrays.asList("email");
    }

    public void setUserPicture(String url) {
        EVAppController.getInstance().getDataStore().put("userPicture_2", url);
    }

    public void setSessionState(int newState) {
        // Stores the state, then queues listener notifications on the main thread and refreshes
        // the analytics user synchronously.
        Logger.info(TAG, "new session state : " + this.getSessionState());
        EVAppController.getInstance().getDataStore().put("sessionState_2", newState);
        notifyStateListeners();
    }

    /**
     * Remove a state listener.
     * @param listener The listener to remove.
     */
    public final void removeStateListener(SessionStateListener listener) {
        synchronized (stateListeners) {
            // Removing a listener that was never added does nothing.
            stateListeners.remove(listener);
        }
    }

    /**
     * Utility method to set the value of the user's display picture.
     * <p>
     * This method notifies state listeners to allow the user's image to be updated.
     * @param urlOrUri The URL or URI of the image.
     */
    public void setUserPictureAndNotify(String urlOrUri) {
        this.setUserPicture(urlOrUri);

        // Notify
        notifyStateListeners();
    }

    /**
     * Set the user's session token.
     *
     * @param token The new user token.
     */
    public void setFacebookUserToken(String token) {
        // Holds the server user token for every login type: the Facebook, Google and email
        // profiles, fetchProfile and validation all write it.
        EVAppController.getInstance().getDataStore().put("facebookUserToken", token);
    }

    /**
     * Close the Google session on the server, if the current session is a Google one.
     */
    public void refreshProfile() {
        logOutGoogleSession();
    }

    public void logOutBySessionState(Activity activity){
        // Google logout is left to the activity's signOutGoogle and happens only for the two known
        // activity types. Facebook and email go to their server logouts, and any other state does
        // nothing.
        if (this.getSessionState() == 4){
            if (activity instanceof ICMainActivity){
                ((ICMainActivity)activity).signOutGoogle();
            }else if (activity instanceof  ICSplashscreenActivity){
                ((ICSplashscreenActivity)activity).signOutGoogle();
            }
        }else if (this.getSessionState() == 1){
            logOutFacebookSession();
        }else if (this.getSessionState() == 5){
            logOutEmailSession();
        }
    }

    public void updateActivityUi(Activity activity){
        // Starts Google sign-in through the activity only when it is one of the two known types. A
        // null or other activity is ignored.
        if (activity != null){
            if (activity instanceof ICMainActivity){
                ((ICMainActivity)activity).startGoogleSignIn();
            }else if (activity instanceof  ICSplashscreenActivity){
                ((ICSplashscreenActivity)activity).startGoogleSignIn();
            }
        }
    }

    public GoogleApiClient buildGoogleClient(FragmentActivity fragmentActivity,
                                             GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener,
                                             GoogleApiClient.ConnectionCallbacks callbacks){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestId()
                .requestEmail()
                .requestProfile()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(fragmentActivity)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        // Connection callbacks are optional, while the failure listener is always added.
        if (callbacks != null){
            builder.addConnectionCallbacks(callbacks);
        }

        return builder.build();

    }
    public void onConnectedWithGoogle(final GoogleSignInAccount acct, final Activity activity) {
        Logger.error("EVSession", "onConnectedWithGoogle");
        // Does nothing if the state is already Google (4). Otherwise it sends a body shaped as
        // emails[{type, value}], id, image.url and name{familyName, givenName, displayName}.
        if (this.getSessionState() != 4) {

            try {

                JSONObject jsonObject = new JSONObject();

                JSONObject emailObject = new JSONObject();
                emailObject.put("type", "account");
                emailObject.put("value", acct.getEmail());

                JSONArray emails = new JSONArray();
                emails.put(0, emailObject);
                jsonObject.put("emails", emails);
                jsonObject.put("id", acct.getId());
                Logger.error("login google id", acct.getId());
                JSONObject image = new JSONObject();
                // org.json removes a key when it is put with a null value, so a missing photo or
                // name part drops that key from the body.
                image.put("url", acct.getPhotoUrl());
                jsonObject.put("image", image);
                JSONObject name = new JSONObject();
                name.put("familyName", acct.getFamilyName());
                name.put("givenName", acct.getGivenName());
                name.put("displayName", acct.getDisplayName());
                jsonObject.put("name", name);

                Logger.error(TAG + " JSON for server login", jsonObject.toString());

                openGoogleServerSession(acct, jsonObject);

            } catch (JSONException j) {

                // After a JSON error the trace is only printed. No request is sent and the state
                // stays the same.
                j.printStackTrace();
            }
        }
    }

    /**
     * Notify the state listeners on the main thread, then update the analytics user.
     */
    protected void notifyStateListeners() {

        // The outer runnable walks the list under its lock on the main thread and posts one
        // runnable per listener. Each listener is therefore called outside the lock, and it reads
        // the state as it is when that runnable runs, not when the change was made.
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                synchronized(stateListeners) {
                    for (final SessionStateListener listener : stateListeners) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                listener.onSessionStateChanged(getSessionState(), SessionManager.this, SessionManager.this.isLoggedIn());
                            }
                        };
                        mainHandler.post(r);
                    }
                }
            }
        };

        mainHandler.post(notify);


        // Update Crashlytics user
        updateAnalyticsUser();
    }

    public int getSessionState() {
        // Gives 0, logged out, when no state is stored.
        return EVAppController.getInstance().getDataStore().get("sessionState_2", 0);
    }

    public String getFacebookUserId() {
        return EVAppController.getInstance().getDataStore().get("facebookUserId", "");
    }

    public String getFacebookUserToken() {
        return EVAppController.getInstance().getDataStore().get("facebookUserToken", "");
    }

    public String getUserName() {
        return EVAppController.getInstance().getDataStore().get("userName_2", "");
    }

    public String getUserPicture() {
        // Unlike the other string getters, this one defaults to null instead of an empty string.
        return EVAppController.getInstance().getDataStore().get("userPicture_2", (String) null);
    }

    public Boolean getUserPhoneConfirmed() {
        return EVAppController.getInstance().getDataStore().get("userPhoneConfirmed_2", false);
    }

    public void setUserPictureValue(String url) {
        this.setUserPicture(url);
    }


    public void setUserPhoneConfirmed(Boolean confirmedNumber) {
        // The argument must not be null, because it is unboxed before it is stored.
        EVAppController.getInstance().getDataStore().put("userPhoneConfirmed_2", confirmedNumber.booleanValue());
    }

    /**
     * Session states: 1 = Facebook, 4 = Google, 5 = email, 0 = logged out.
     */
    public boolean isLoggedIn() {
        // Any other stored value, including 0, counts as logged out.
        return getSessionState() == 1 ||
                getSessionState() == 4 ||
                getSessionState() == 5;
    }

    public void fetchProfile() {

        // Logged-out users send no request.
        if (!isLoggedIn()) {
            return;
        }


        ApiEndpoint endpoint = ApiEndpoint.forMyAccount();
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(endpoint);
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object, boolean wasRefreshed) {
                // A refreshed response leaves the stored fields as they are. The state is never
                // changed here, and a failure or error is ignored without notifying anyone.
                if (!wasRefreshed) {
                    setUserPhoneConfirmed(object.optBoolean("is_phone_confirmed", false));
                    setFacebookUserToken(object.optString("user_token"));
                    setFacebookUserId(object.optString("user_id"));
                    setUserPicture(object.optString("user_avatar_url"));
                    // A missing part becomes an empty string, so a lone first name "John" is
                    // stored as "John ".
                    setUserName(object.optString("first_name")+ " " +object.optString("last_name"));
                    // The null fallback stores null when phone is absent, which is the same value
                    // that clearing writes.
                    setUserPhone(object.optString("phone", null));
                    setEmail(object.optString("email"));
                    setPublicReportingNotification(object.optBoolean("has_public_reporting_notification"));
                    notifyStateListeners();
                }
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(String result) {
            }
        });

        builder.build().submit();
    }

    /**
     * Open a session with the server using the Google account.
     *
     * @param account The signed-in Google account.
     * @param user    The Google user data sent to the server.
     */
    private void openGoogleServerSession(final GoogleSignInAccount account, final JSONObject user) {

        Logger.error("EVSession", "openGoogleServerSession");
        ApiEndpoint endpoint = ApiEndpoint.forSession();
        okhttp3.FormBody.Builder builder;
        // getExtraAuthParams is called twice, once for the null check and once for the builder
        // used. An override should therefore return a usable builder on both calls. The auth
        // fields are then appended to it.
        if (getExtraAuthParams() == null) {
            builder = new okhttp3.FormBody.Builder();
        } else {
            builder = getExtraAuthParams();
        }
        builder.add("auth_type", "google");
        builder.add("auth", user.toString());

        ApiRequest.RequestBuilder apiRequestBuilder = ApiRequest.RequestBuilder.post(endpoint, builder.build());
        apiRequestBuilder.requireAuth();
        apiRequestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object, boolean wasRefreshed) {
                // An empty user token sets the state to 0, and otherwise the Google profile is
                // stored with state 4. On a failure or error the state is left alone and only the
                // loading indicator is hidden.
                if (object.optString("user_token").isEmpty()) {
                    setSessionState(0);
                } else {
                    applyGoogleProfile(object, account);
                }
                EVAppController.getInstance().hideLoading();
                return;
            }

            @Override
            public void onFailure() {
                Logger.error(TAG, "Error opening Dornevik session");
                EVAppController.getInstance().hideLoading();
                return;
            }

            @Override
            public void onError(String result) {
                Logger.error(TAG, "Error opening Dornevik session");
                EVAppController.getInstance().hideLoading();
                return;
            }
        });

        apiRequestBuilder.build().submit();
    }

    public void applyGoogleProfile(JSONObject dornevikObject, GoogleSignInAccount account) {
        this.setFacebookUserToken(dornevikObject.optString("user_token"));
        this.setFacebookUserId(dornevikObject.optString("user_id"));
        this.setUserPicture(dornevikObject.optString("user_avatar_url"));
        this.setUserPhoneConfirmed(dornevikObject.optBoolean("is_phone_confirmed", false));
        this.setUserPhone(dornevikObject.optString("phone", null));
        // The name and social id come from the Google account, and the rest comes from the server
        // body.
        this.setUserName(account.getDisplayName());
        // setSessionState(4) runs before the email, reporting flag and social id are written. It
        // refreshes the analytics user synchronously, and that refresh reads the email stored at
        // that moment.
        this.setSessionState(4);
        this.setEmail(dornevikObject.optString("email"));
        this.setPublicReportingNotification(dornevikObject.optBoolean("has_public_reporting_notification"));
        this.setSocialId(account.getId());
    }
    /**
     * Open a session with the server using the Facebook user.
     *
     * @param user   The user's Facebook user object.
     * @param token  The Facebook access token.
     */
    public void openFacebookServerSession(final JSONObject user, String token) {

        ApiEndpoint endpoint = ApiEndpoint.forSession();

        try {
            // The token is added into the caller's user object, so that object is changed and the
            // token is sent inside the auth field.
            user.put("token", token);

            okhttp3.FormBody.Builder builder;
            // As with Google, getExtraAuthParams is called twice and the auth fields are appended
            // to the builder it returns.
            if (getExtraAuthParams() == null) {
                builder = new okhttp3.FormBody.Builder();
            } else {
                builder = getExtraAuthParams();
            }

            builder.add("auth_type", "facebook");
            builder.add("auth", user.toString());

            okhttp3.FormBody body = builder.build();
            Logger.info(TAG, "openFacebookServerSession");

            ApiRequest.RequestBuilder apiRequestBuilder = ApiRequest.RequestBuilder.post(endpoint, body);
            apiRequestBuilder.requireAuth();
            apiRequestBuilder.setListener(new ApiRequest.ResponseListener() {


                @Override
                public void onResponse(JSONObject object, boolean wasRefreshed) {
                    // An empty user token is only logged and the state is left as it is. A failure
                    // or error likewise only hides the loading indicator.
                    if (object.optString("user_token").isEmpty()) {

                        Logger.info(TAG, "openFacebookServerSession: On Logged Out");
                    } else {
                        applyFacebookProfile(object, user);
                        Logger.info(TAG, "openFacebookServerSession: On Logged In");

                    }
                    EVAppController.getInstance().hideLoading();
                }

                @Override
                public void onFailure() {
                    Logger.error(TAG, "Error opening Dornevik session");
                    EVAppController.getInstance().hideLoading();
                    return;
                }

                @Override
                public void onError(String result) {
                    Logger.error(TAG, "Error opening Dornevik session");
                    EVAppController.getInstance().hideLoading();
                    return;
                }
            });

            apiRequestBuilder.build().submit();
        } catch (JSONException e) {
            // After a JSON error no request is sent and the loading indicator is not hidden here.
            e.printStackTrace();
        }

    }

    /**
     * Optionally override to provide extra parameters and values to send with the session create call.
     */
    protected okhttp3.FormBody.Builder getExtraAuthParams() {
        // Returning null makes each login call start with a new form. Registration and password
        // reset never call this method.
        return null;
    }

    /**
     * Clear the stored user fields, set the state to logged out and log out of Facebook.
     */
    protected void clearFacebookSession() {
        this.setFacebookUserToken("");
        this.setFacebookUserId("");
        this.setUserPicture("");
        this.setUserName("");
        this.setUserPhoneConfirmed(false);
        this.setUserPhone(null);
        this.setEmail("");
        this.setPublicReportingNotification(false);
        this.setSocialId("");
        this.setSessionState(0);

        // Clear FB session
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();
    }

    /**
     * Store the user details from the Dornevik server response and the Facebook user, then set the
     * session state to Facebook. This results in state notifications.
     *
     * @param dornevikObject The response coming from the Dornevik server.
     * @param facebookUser  The Facebook user object.
     */
    public void applyFacebookProfile(JSONObject dornevikObject, JSONObject facebookUser) {
        this.setFacebookUserToken(dornevikObject.optString("user_token"));
        this.setFacebookUserId(dornevikObject.optString("user_id"));
        this.setUserPicture(dornevikObject.optString("user_avatar_url"));
        this.setUserName(facebookUser.optString("name"));
        this.setUserPhoneConfirmed(dornevikObject.optBoolean("is_phone_confirmed", false));
        this.setUserPhone(dornevikObject.optString("phone", null));
        this.setEmail(dornevikObject.optString("email"));
        this.setPublicReportingNotification(dornevikObject.optBoolean("has_public_reporting_notification"));
        this.setSocialId(facebookUser.optString("id"));
        // Set last, so every field is already in place when the analytics user is refreshed and
        // the notifications are queued.
        this.setSessionState(1);

    }

    public void setFacebookUserId(String userId) {
        EVAppController.getInstance().getDataStore().put("facebookUserId", userId);

        // An empty id is passed to the tracker as null, so "" becomes null while "42" stays "42".
        // A null id also stays null.
        String userIdTracking = (userId != null && userId.isEmpty() ? null : userId);

        EVAppController.getInstance().getTracker().setUserId(userIdTracking);
    }

    public void setPublicReportingNotification(boolean publicReportingNotification) {
        EVAppController.getInstance().getDataStore().put("has_public_reporting_notification_2", publicReportingNotification);
    }

    /**
     * Guarded by its own monitor in add, remove and notify.
     */
    protected final List<SessionStateListener> stateListeners = new ArrayList<>();

    /**
     * Created with each instance and used to post listener notifications to the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Confirm logout.
     * <p>
     * This will show a dialog asking the user to confirm, before proceeding to log out.
     *
     * @param activity Activity reference.
     */
    public void confirmLogout(final Activity activity) {


        // Logged-out users get no dialog.
        if (this.isLoggedIn()) {
            this.showLogoutDialog(activity);
        }
    }

    /**
     * Start the session validation.
     *
     * @param onValidated The runnable to execute once session has been validated
     * @param activity   The activity to attempt to clear the login session, but only if current activity still exists.
     */
    public void startSessionValidation(final Runnable onValidated, final Activity activity) {
        // Reset attempts for validation.
        validationAttempts = 0;
        validateSession(onValidated, activity);
    }

    /**
     * A session state listener, called whenever the state of the Dornevik session changes.
     */
    public interface SessionStateListener {
        /**
         * Called when the session state changes.
         * @param newState New state.
         * @param sessionManager The session manager instance that performed the update.
         * @param isLoggedIn Whether the session manager is currently logged in.
         */
        void onSessionStateChanged(int newState, SessionManager sessionManager, boolean isLoggedIn);
    }


    public void loginWithEmail(Context context, String email, String password, LoginCallback listener) {

        okhttp3.FormBody.Builder builder;
        if (getExtraAuthParams() == null) {
            builder = new okhttp3.FormBody.Builder();
        } else {
            builder = getExtraAuthParams();
        }
        // Any extra parameters come first in the form, followed by auth_type, email and password.
        // EmailLoginResponse reports the result on the main thread and stores the profile on code
        // 201.
        builder.add("auth_type", "email");
        builder.add("email", email);
        builder.add("password", password);

        okhttp3.FormBody body = builder.build();
        ApiRequest.RequestBuilder apiRequestBuilder = ApiRequest.RequestBuilder.post(ApiUrls.getInstance().buildUrl("session.json"), body);
        apiRequestBuilder.requireAuth();
        apiRequestBuilder.setListener(new EmailLoginResponse(this, listener, context));

        apiRequestBuilder.build().submit();
    }

    /**
     * The parameters arrive lastName first, and each one maps to the user[...] key with the
     * matching name. Unlike login, this form never includes getExtraAuthParams.
     */
    public void registerWithEmail(Context context, String lastName, String firstName, String email, String password, String confirmPassword, LoginCallback listener) {

        okhttp3.FormBody.Builder builder;
        builder = new okhttp3.FormBody.Builder();

        builder.add("user[first_name]", firstName);
        builder.add("user[last_name]", lastName);
        builder.add("user[email]", email);
        builder.add("user[password]", password);
        builder.add("user[password_confirmation]", confirmPassword);

        ApiRequest.RequestBuilder apiRequestBuilder = ApiRequest.RequestBuilder.post(ApiUrls.getInstance().buildUrl("registrations.json"), builder.build());
        apiRequestBuilder.requireAuth();
        apiRequestBuilder.setListener(new EmailRegisterResponse(this, listener, context));

        apiRequestBuilder.build().submit();
    }

    public void applyEmailProfile(JSONObject dornevikObject) {
        this.setFacebookUserToken(dornevikObject.optString("user_token"));
        this.setFacebookUserId(dornevikObject.optString("user_id"));
        this.setUserPicture(dornevikObject.optString("user_avatar_url"));
        this.setUserPhoneConfirmed(dornevikObject.optBoolean("is_phone_confirmed", false));
        this.setUserPhone(dornevikObject.optString("phone", null));
        // The name is the first and last names joined by a space. The social id is stored as an
        // empty string.
        this.setUserName(dornevikObject.optString("first_name") + " " + dornevikObject.optString("last_name"));
        // setSessionState(5) runs before the email and reporting flag are written. Its synchronous
        // analytics refresh reads the email stored at that moment.
        this.setSessionState(5);
        this.setEmail(dornevikObject.optString("email"));
        this.setPublicReportingNotification(dornevikObject.optBoolean("has_public_reporting_notification"));
        this.setSocialId("");
    }

    /**
     * The response classes in this package always call it on the main thread. The message is the
     * server text, an error string, the no-internet string or empty.
     */
    public interface LoginCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Static, so it uses no session and changes no stored field. The result goes to
     * PasswordResetResponse.
     */
    public static void requestPasswordReset(Context context, String email, LoginCallback listener) {

        okhttp3.FormBody.Builder builder;

        builder = new okhttp3.FormBody.Builder();
        builder.add("email", email);

        ApiRequest.RequestBuilder apiRequestBuilder = ApiRequest.RequestBuilder.post(ApiUrls.getInstance().buildUrl("passwords.json"), builder.build());
        apiRequestBuilder.requireAuth();
        apiRequestBuilder.setListener(new PasswordResetResponse(listener, context));
        apiRequestBuilder.build().submit();
    }

}
