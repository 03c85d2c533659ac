/*
 * Runs the sign-in screen. The user can sign in with an email and password, which are posted to
 * the login endpoint, or with Facebook or Google, which supply a name, email, id and picture
 * before an Account Kit phone check and a social login request. Both login requests store the
 * returned access token and then load the profile, whose otp_activation flag chooses between
 * another phone check and the main screen. The Google, Account Kit and Facebook screens all report
 * back through onActivityResult, told apart by request code. Fields such as the name parts, email,
 * unique id, picture and isSocialLogin are written by one step and read by a later one, so the
 * order of the steps matters.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.konabra.R;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Helper.Utils;
import com.app.konabra.Volley.ApiCall;
import com.app.konabra.Volley.VolleyCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Handles clicks on its own views and Google API connection failures, which enableAutoManage in
 * initSocialLogins routes to onConnectionFailed.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    ImageView bg_img;
    TextView forgot_password, sign_up;
    Button sign_in;
    EditText emailId, passWord;
    SharedHelper sharedHelper = new SharedHelper(this);
    /**
     * Set to true when the Facebook or Google button is tapped and to false for email sign-in;
     * getPhonenumber reads it to choose between the social login request and a phone-number
     * update.
     */
    boolean isSocialLogin = false;
    Context context;
    /**
     * Request code for the Account Kit phone screen; onActivityResult compares the incoming code
     * with this value and with RC_SIGN_IN (10) to decide which handler runs.
     */
    public static int APP_REQUEST_CODE = 99;
    private String TAG = SignInActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws if a window
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_in);
        // initViews must come first, because initListeners and initSocialLogins use the views it
        // looks up; fblogin stays null until it runs.
        initViews();
        initValues();
        initListeners();
        initSocialLogins();
    }

    private void initSocialLogins() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Takes a SHA digest of each signing certificate and logs it in Base64, the key hash form
        // that Facebook login uses to recognise the app.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error:" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "error:" + e.getMessage());
        }

        // The email permission matters here, because the Graph callback below rejects any profile
        // that comes back without an email.
        fblogin.setReadPermissions(Arrays.asList(
                "user_friends", "email", "public_profile"));
        // The manager must exist before registerCallback; onActivityResult passes every result to
        // it so the LoginButton callback gets called.
        callbackManager = CallbackManager.Factory.create();
        fblogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Requests the current user from the Graph API with the fields set below;
                // onCompleted runs later, after executeAsync returns.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("facebookSignin", object.toString());
                                try {
                                    // If there is no email, the Facebook session is logged out and
                                    // an error toast is shown, so none of this profile's data goes
                                    // further.
                                    if (object.has("email")) {
                                        fb_email = object.getString("email");
                                        fb_name = object.getString("name");
                                        firstSubString = "";
                                        secondSubString = "";
                                        try {
                                            // Example: "Ana Lopez" gives first "Ana" and last
                                            // "Lopez"; "Ana" alone makes parts[1] throw, so the
                                            // catch keeps the whole name as the first name; "Ana
                                            // Maria Lopez" gives "Ana" and "Maria".
                                            String[] parts = fb_name.split(" "); // first and last name separated by a space
                                            firstSubString = parts[0];
                                            secondSubString = parts[1];
                                        } catch (Exception e) {
                                            firstSubString = fb_name;
                                            secondSubString = "";
                                        }
                                        unique_id = object.getString("id");
                                        Log.e("unique_id", "unique_id" + unique_id);
                                        // The profile picture URL is built from the Facebook id
                                        // and asks for the large size.
                                        imageURL = "https://graph.facebook.com/" + unique_id +
                                                "/picture?type=large";
                                        social_login_type = "facebook";
                                        // The social login request is not sent here; it waits
                                        // until Account Kit returns a phone number, which
                                        // getPhonenumber then handles.
                                        phoneLogin();

                                    } else {
                                        LoginManager.getInstance().logOut();
                                        Toast.makeText(SignInActivity.this, getResources()
                                                .getString(R.string.fb_error), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    LoginManager.getInstance().logOut();
                                    Toast.makeText(SignInActivity.this, getResources().getString(R.string.fb_error), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                Log.v("LoginActivity", e.getCause().toString());
            }
        });
    }

    /**
     * Builds the social login body from fields set by the Facebook or Google handler and by
     * getPhonenumber, so it should run only after both have finished.
     */
    private void sociallogin() {
        JSONObject object = new JSONObject();
        try {
            // Concatenating with an empty string turns a null token into the text "null", so the
            // key is still present; a null passed to put would remove it.
            object.put("device_token",""+sharedHelper.getFireBaseToken());
            object.put("device_type","android");
            object.put("device_id",device_UDID);
            object.put("avatar",imageURL);
            object.put("login_by",social_login_type);
            object.put("first_name",firstSubString);
            object.put("last_name",secondSubString);
            object.put("email",fb_email);
            object.put("mobile",phoneNumberString);
            object.put("country_code",country_code);
            object.put("social_unique_id",unique_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiCall.PostMethod(this, UrlHelper.SOCIAL_LOGIN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess: res"+response);
               // The token is stored before getProfileData is called, so the profile request comes
               // after it.
               sharedHelper.setToken(response.optString("access_token"));
                getProfileData();

            }
        });
    }

    /**
     * Name parts and picture URL, filled by the Facebook or Google handler and read by
     * sociallogin.
     */
    private String firstSubString, secondSubString, imageURL;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initListeners() {
        forgot_password.setOnClickListener(this);
        sign_up.setOnClickListener(this);
        faceBook.setOnClickListener(this);
        google.setOnClickListener(this);
        sign_in.setOnClickListener(this);
    }

    private void initViews() {
        bg_img = findViewById(R.id.bg_img);

        forgot_password = findViewById(R.id.forgot_password);
        sign_up = findViewById(R.id.sign_up);
        sign_in = findViewById(R.id.sign_in);
        emailId = findViewById(R.id.emailId);
        passWord = findViewById(R.id.passWord);
        faceBook = findViewById(R.id.faceBook);
        google = findViewById(R.id.google);
        fblogin = findViewById(R.id.fb_login_button);

    }

    RelativeLayout faceBook, google;
    LoginButton fblogin;

    private void initValues() {
        try {
            // ANDROID_ID is read from the secure settings; if the read throws, a fixed fallback
            // text is stored instead, so device_id is always set in both login bodies.
            device_UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utils.log(TAG, "Device UDID:" + device_UDID);
        } catch (Exception e) {
            device_UDID = "COULD NOT GET UDID";
            e.printStackTrace();
            Utils.log(TAG, "Failed to complete device UDID");
        }

    }

    @Override
    public void onClick(View v) {
        // Compares view identity to tell which of the five registered views was tapped.
        if (v == forgot_password) {
           moveForgotpassActivity();
        } else if (v == sign_up) {
            moveRegisterActivity();
        } else if (v == sign_in) {
            isSocialLogin = false;
            // isValidInputs returns the literal "true" when all checks pass and an error message
            // otherwise, so a non-"true" result is shown as a toast.
            if (isValidInputs().equalsIgnoreCase("true")) signIn();
            else Utils.toast(this, isValidInputs());
        } else if (v == faceBook) {
            isSocialLogin = true;
            // The layout's Facebook view only forwards the tap to the SDK LoginButton, whose
            // registered callback handles the result.
            fblogin.performClick();
        } else if (v == google) {
            isSocialLogin = true;
            googlesign();
        }

    }

    /**
     * Checks run in order: empty email, then empty password, then email format. For example, an
     * email of "abc" with any password fails only the third check and returns the address message.
     */
    private String isValidInputs() {
        if (emailId.getText().toString().length() == 0) {
            return getResources().getString(R.string.please_enter_valid_email);
        } else if (passWord.getText().toString().length() == 0) {
            return getResources().getString(R.string.please_enter_valid_password);
        } else if (!isEmailValid()) {
            return getResources().getString(R.string.please_enter_valid_email_addresss);
        } else {
            return "true";
        }
    }

    boolean isEmailValid() {
        String email = emailId.getText().toString();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sign In with given email and password.
     * inputs: email, password
     */
    private void signIn() {
        isSocialLogin = false;
        ApiCall.PostMethod(this, UrlHelper.LOGIN, getInputs(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                sharedHelper.setToken(response.optString("access_token"));

                getProfileData();
            }
        });
    }

    /**
     * Get Profile Details of current user and store them locally.
     */
    private void getProfileData() {
        // Reads the profile under the response's data key and copies its fields into SharedHelper;
        // optString gives an empty string for any key that is missing.
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response1) {
                JSONObject response = new JSONObject();
                 response = response1.optJSONObject("data");
                // The logged-in flag is set before the OTP check, so a user sent on to phone
                // verification is already marked as logged in locally.
                sharedHelper.setIsLogged("true");
                sharedHelper.setEmail(response.optString("email"));
                sharedHelper.setfName(response.optString("first_name"));
                sharedHelper.setlName(response.optString("last_name"));
                sharedHelper.setMobileNumber(response.optString("mobile"));
                sharedHelper.setCountryCode(response.optString("country_code"));
                sharedHelper.setReferralCode(response.optString("referal"));
                sharedHelper.setMyId(response.optString("id"));
                sharedHelper.setImageWelcome(response.optString("welcome_image"));
                sharedHelper.setProfilePic(response.optString("picture"));
                sharedHelper.setWalletBalance(response.optString("wallet_balance"));
                // Only the value "0" starts phone verification; any other value, including an
                // empty one from a missing key, opens the main screen.
                if (response.optString("otp_activation").equalsIgnoreCase("0"))
                    phoneLogin();
                else
                    moveMainActivity();

            }
        });
    }

    /**
     * Opens the Account Kit phone screen and asks for an access token rather than an authorization
     * code; the result comes back in onActivityResult under APP_REQUEST_CODE.
     */
    public void phoneLogin() {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * input for api as Post Body..
     *
     * @return the login request body
     */
    private JSONObject getInputs() {
        // Body for the password grant: the typed credentials plus device data and the client id
        // and secret from UrlHelper.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", emailId.getText().toString());
            jsonObject.put("password", passWord.getText().toString());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", sharedHelper.getFireBaseToken());
            jsonObject.put("device_id", device_UDID);
            jsonObject.put("grant_type", "password");
            jsonObject.put("client_secret", UrlHelper.CLIENT_SECRET);
            jsonObject.put("client_id", UrlHelper.CLIENT_ID);
            jsonObject.put("grant_type", "password");
        } catch (Exception e) {

        }
        return jsonObject;
    }

    private String device_UDID;
    private GoogleApiClient mGoogleApiClient;

    private void googlesign() {
        // The Google chooser's result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private int RC_SIGN_IN = 10;
    private CallbackManager callbackManager;
    private String social_login_type;
    private String fb_email;
    private String fb_name;
    private String unique_id, phoneNumberString;


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        Log.d(TAG, "data: " + data);
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // Account Kit puts its result in this extra; the three branches below cover an error,
            // a cancellation and a success.
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;

            if (loginResult.getError() != null) {
                // The error type's message is shown as a toast, and the full error is logged.
                toastMessage = loginResult.getError().getErrorType().getMessage();
               Utils.toast(this, toastMessage);
                Log.d(TAG, "onActivityResult: " + loginResult.getError());

            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
                Utils.toast(this, toastMessage);
            } else {
                // With the TOKEN response type an access token is expected; requireNonNull throws
                // a NullPointerException if it is absent.
                Log.d(TAG, "onActivityResultbf: " + Objects.requireNonNull(loginResult.getAccessToken()).getToken());

                getPhonenumber();
            }
        }
        // Called for every request code, not only Facebook's, so the Facebook SDK can pick out the
        // results meant for it.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * Fetches the verified Account Kit account asynchronously and stores its phone number and
     * country code in fields for the next request.
     */
    private void getPhonenumber() {

        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                // Get Account Kit ID
                String accountKitId = account.getId();

                // Get phone number
                PhoneNumber phoneNumber = account.getPhoneNumber();
                phoneNumberString = phoneNumber.getPhoneNumber();
                country_code = phoneNumber.getCountryCode();
                Log.d(TAG, "onSuccess: " + phoneNumberString);

                // After a Facebook or Google tap the number goes into the social login body. After
                // an email sign-in it goes through updatePhoneNumber, then confirmOtp, then
                // getProfileData.
                if (isSocialLogin) sociallogin();
                else {
                    try {
                        updatePhoneNumber(phoneNumberString, country_code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final AccountKitError error) {
            }
        });
    }

    /**
     * Posts the verified mobile number and country code to the profile update endpoint, then
     * continues with confirmOtp once that succeeds.
     */
    private void updatePhoneNumber(String phoneNumber, String country_code) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", phoneNumber);
        jsonObject.put("country_code", country_code);

        ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    confirmOtp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts a fixed otp value of "1" to the verify endpoint and then reloads the profile, whose
     * otp_activation flag again decides the next screen.
     */
    private void confirmOtp() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("otp", "1");

        ApiCall.PostMethodHeaders(this, UrlHelper.VERIFY, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getProfileData();

            }
        });
    }

    private String country_code;

    /**
     * Copies the Google account's email, id, names and photo into the same fields the Facebook
     * path fills, so sociallogin can use either; an unsuccessful result does nothing.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            try {
                // Signed in successfully, continue with phone verification.
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.e(TAG, "display name: " + acct.getDisplayName());
                Log.d(TAG, "handleSignInResult: " + acct.getPhotoUrl());
                String googleFirstName = acct.getDisplayName();
                // Concatenation turns a missing photo URL into the text "null" instead of leaving
                // the field null.
                imageURL = acct.getPhotoUrl() + "";

                fb_email = acct.getEmail();
                unique_id = acct.getId();
                firstSubString = "";
                secondSubString = "";
                firstSubString = acct.getGivenName();
                secondSubString = acct.getFamilyName();
                social_login_type = "google";
                // As with Facebook, the social login request waits for the phone check started
                // here.
                phoneLogin();
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // silentSignIn needs the client built in initSocialLogins, which onCreate runs before
        // onStart.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
        } else {
            // Otherwise the silent sign-in completes asynchronously; its result is ignored.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends automatic management and disconnects the Google client when the activity pauses.
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }


    private void moveRegisterActivity() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void moveForgotpassActivity() {
        startActivity(new Intent( this, ForgotPassword.class));
    }

    private void moveMainActivity() {
        // The flags clear the task, so pressing back from the main screen does not return to this
        // sign-in screen.
        sharedHelper.setIsLogged("true");
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
