/*
 * Runs the sign-in screen: Facebook login, email and password sign-in, and account registration,
 * finishing with RESULT_OK once a user's credentials are stored. Button clicks either start the
 * Facebook permission flow or push a sign-in or registration fragment onto the back stack, and
 * those fragments call back through onSignBtnClicked and onSubmitClicked. Each network request
 * runs through a gateway whose handler extends AbstractLoginGatewayhandler, which sorts the
 * outcome into an error toast, an invalid result or a valid one. setInputEnabled is the shared
 * switch that locks the buttons, shows the progress bar and passes the same state to whichever
 * fragments are attached. A successful registration chains straight into a normal login with the
 * same email and password.
 */
package com.welrilia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welrilia.AppSettings;
import com.welrilia.api.gateways.auth.FacebookLoginGateway;
import com.welrilia.api.gateways.auth.LoginGateway;
import com.welrilia.api.gateways.auth.RegisterGateway;
import com.welrilia.api.json_dal.login.AbstractUserJson;
import com.welrilia.api.json_dal.login.FacebookLoginJson;
import com.welrilia.api.json_dal.login.LoginPassJson;
import com.welrilia.api.json_dal.login.RegistrationJson;
import com.welrilia.api.json_dal.login.ValidationEntity;
import com.welrilia.facebook.LoginCallback;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.login.ILoginSignInListener;
import com.welrilia.login.IRegistrationListener;
import com.welrilia.login.LoginSignInFragment;
import com.welrilia.login.RegistrationFragment;
import com.welrilia.welrilia.R;
import com.welrilia.utils.InternetAvailability;

public class LoginActivity extends FacebookFragmentActivity implements ILoginSignInListener, IRegistrationListener {
    private Button btnLogin;
    private Button btnSignin;
    private Button btnCreateAccount;
    private ProgressBar progressBar;
    /**
     * Read from the "firstLoad" extra; when true the close button is hidden and the skip text and
     * logo slide in from the top after the start delay.
     */
    private boolean firstLoad;
    private static final String TAG_SIGIN_FRAGMENT = "sign_in";
    private static final String TAG_REGISTRATION_FRAGMENT = "registration";
    /**
     * Read from the "fromReport" extra; it swaps in a white background and the report views, hides
     * the logo, and in setLogged stops the slide-to-bottom exit from being applied.
     */
    private boolean fromReport;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogin:
                    // A successful Facebook login only hands the token on; facebookLogin still
                    // checks it before any request is sent. Cancel and error just restore the
                    // buttons.
                    logInWithReadPermissions(new LoginCallback() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            facebookLogin(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {
                            setInputEnabled(true);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            setInputEnabled(true);
                        }
                    });
                    break;
                case R.id.btSignIn:
                    onChangeLoginTypeClicked();
                    break;
                case R.id.btCreateAccount:
                    onCreateAccountClicked();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromReport = getIntent().getBooleanExtra("fromReport", false);
        firstLoad = getIntent().getBooleanExtra("firstLoad", false);
        setContentView(R.layout.activity_login);
        // The same extra is read again in finish(), so the exit animation mirrors whichever entry
        // animation is chosen here.
        if (getIntent().getBooleanExtra("horizontalTransition", false)) {
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
        }
        init();
    }

    private void init() {
        //Logout, to make sure the state of session is clean.
        LoginManager.getInstance().logOut();
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        if (fromReport) {
            View view = getWindow().getDecorView();
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
            findViewById(R.id.reportImage).setVisibility(View.VISIBLE);
            findViewById(R.id.reportLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.logo).setVisibility(View.GONE);
        } else if (!firstLoad) {
            // Outside report mode, the logo appears at once only when this is not a first load; on
            // a first load it appears later through the delayed animation.
            logo.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        final TextView tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On a first load the skip text is the only way out, and it does the same as the close
        // button: onBackPressed.
        if (firstLoad) {
            findViewById(R.id.btnClose).setVisibility(View.GONE);
        }

        // Waits 200 ms before sliding the action list up from the bottom. On a first load the skip
        // text and logo also slide down from the top using one shared Animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                View actionList = findViewById(R.id.actionList);
                Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_from_bottom);
                actionList.startAnimation(animation);
                actionList.setVisibility(View.VISIBLE);

                if (firstLoad) {
                    Animation slideTop = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_from_top);
                    tvSkip.startAnimation(slideTop);
                    tvSkip.setVisibility(View.VISIBLE);

                    logo.startAnimation(slideTop);
                    logo.setVisibility(View.VISIBLE);
                }
            }
        }, 200);

        // initViews must run before initListeners, because the listeners attach to the button
        // fields it fills in; setInputEnabled relies on those same fields.
        initViews();
        initListeners();
    }

    private void initViews() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSignin = (Button) findViewById(R.id.btSignIn);
        btnCreateAccount = (Button) findViewById(R.id.btCreateAccount);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initListeners() {
        btnLogin.setOnClickListener(onClickListener);
        btnSignin.setOnClickListener(onClickListener);
        btnCreateAccount.setOnClickListener(onClickListener);
    }

    /**
     * Method to login user. Attempts to login, and then executes the respective handlers for success and failure.
     */
    private void login(String userName, String password) {
        // When there is no connection the helper shows its alert and returns false, so nothing is
        // sent and input stays enabled.
        if (InternetAvailability.checkInternetOrShowAlert(this)) {
            setInputEnabled(false);
            new LoginGateway(userName, password).executeAsync(new LoginGatewayHandler());
        }
    }

    /**
     * Checks entered username and password, and displays the appropriate warning if one or either is missing.
     *
     * @return if the entered credentials are valid
     */
    private boolean validateLogin(String userName, String psw) {
        // Only the first problem is reported. An empty email shows the missing-email toast even if
        // the password is empty too.
        boolean isValid = true;
        if (TextUtils.isEmpty(userName)) {
            isValid = false;
            showToast(R.string.missing_email);
        } else if (TextUtils.isEmpty(psw)) {
            isValid = false;
            showToast(R.string.missing_password);
        }
        return isValid;
    }

    private void setInputEnabled(boolean b) {
        btnLogin.setEnabled(b);
        btnSignin.setEnabled(b);
        btnCreateAccount.setEnabled(b);
        if (b) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Fragments are looked up by tag on every call, so only those currently attached are
        // updated; either one may be absent.
        if (findSignInFragment() != null) {
            findSignInFragment().setInputEnabled(b);
        }

        if (findRegistrationFragment() != null) {
            findRegistrationFragment().setInputEnabled(b);
        }
    }

    private LoginSignInFragment findSignInFragment() {
        return (LoginSignInFragment) getSupportFragmentManager().findFragmentByTag(TAG_SIGIN_FRAGMENT);
    }

    private RegistrationFragment findRegistrationFragment() {
        return (RegistrationFragment) getSupportFragmentManager().findFragmentByTag(TAG_REGISTRATION_FRAGMENT);
    }

    private class LoginGatewayHandler extends AbstractLoginGatewayhandler<LoginPassJson> {
        @Override
        protected void handleResult(LoginPassJson result) {
            FlurryAgent.logEvent("Sign In With Welrilia Account");
            setLogged(result);
        }

        @Override
        protected void handleInvalid(LoginPassJson result) {
            // Wrong credentials show a toast and clear the password field, while the email field
            // keeps its text.
            showToast(R.string.invalid_credentials);
            LoginSignInFragment loginSignInFragment = findSignInFragment();
            if (loginSignInFragment != null) {
                loginSignInFragment.setPasswordValue("");
            }
        }
    }


    /**
     * Shared result routing for the login, Facebook and registration gateways. The order matters:
     * an exception error first, then a gateway error, and only when both are null is the result's
     * isValid flag checked.
     */
    private abstract class AbstractLoginGatewayhandler<T extends ValidationEntity> implements DomainGatewayHandler<T> {

        @Override
        public void handleDomainGatewayResult(DomainGatewayResult<T> result) {
            // Input is re-enabled before branching so every outcome leaves the screen usable; a
            // valid result disables it again in setLogged.
            setInputEnabled(true);
            if (result.getError() != null) {
                showToast(result.getError().getMessage());
            } else if (result.getGatewayError() != null) {
                showToast(result.getGatewayError().getErrorMessage());
            } else {
                if (!result.getResult().isValid()) {
                    handleInvalid(result.getResult());
                } else {
                    handleResult(result.getResult());
                }
            }
        }

        protected abstract void handleResult(T result);

        protected void handleInvalid(T result) {
            findSignInFragment().setPasswordValue("");
        }
    }

    private void setLogged(AbstractUserJson userJson) {
        // Input stays locked while the activity closes, so no second request can start. Stored
        // settings are cleared before the new user's id, first name, email and password are
        // written.
        setInputEnabled(false);
        AppSettings.clear();
        AppSettings.setUserCredentials(userJson.getUserId(), userJson.getNameFirst(), userJson.getEmail(), userJson
                .getPassword());

        // The result is set before finish() so the caller receives RESULT_OK. finish() applies its
        // own transition, and the calls below override it.
        setResult(Activity.RESULT_OK);
        finish();
        // On the very first start the flag is cleared and the welcome screen opens with a
        // horizontal slide, so this branch runs only once. In report mode neither override runs
        // and finish()'s transition stays.
        if (AppSettings.isFirstStart()) {
            AppSettings.setFirstStart(false);
            startActivity(new Intent(this, WelcomeActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (!fromReport) {
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
        }

    }

    /**
     * Both display methods add their fragment over content_frame rather than replacing it, and
     * push it onto the back stack so onBackPressed can pop it. The tag is what the find methods
     * use to locate it.
     */
    private void displayRegistrationFragment() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom)
                .add(R.id.content_frame, new RegistrationFragment(), TAG_REGISTRATION_FRAGMENT).addToBackStack(null)
                .commit();
    }

    private void displayLoginSignInFragment() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom)
                .add(R.id.content_frame, new LoginSignInFragment(), TAG_SIGIN_FRAGMENT).addToBackStack(null).commit();
    }

    private void facebookLogin(AccessToken token) {
        // The token must exist, be unexpired and carry the email permission; otherwise the dialog
        // explains why and nothing is sent. Its Ok button only dismisses the dialog.
        if (token == null || token.isExpired() || !token.getPermissions().contains("email")) {
            new AlertDialog.Builder(this).setTitle("Missing Email Error")
                    .setMessage("To sign in using Facebook we need access to your email address. Please try again.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
            return;
        }
        setInputEnabled(false);
        // Only the token string is sent; the server's response decides the user.
        new FacebookLoginGateway(token.getToken()).executeAsync(new FacebookLoginGatewayHandler());
    }

    private class FacebookLoginGatewayHandler extends AbstractLoginGatewayhandler<FacebookLoginJson> {
        @Override
        protected void handleResult(FacebookLoginJson result) {
            FlurryAgent.logEvent("Facebook Signup");
            setLogged(result);
        }

        @Override
        protected void handleInvalid(FacebookLoginJson result) {
            // The base handler has already re-enabled input, so the call below repeats it.
            showToast(R.string.invalid_credentials);
            setInputEnabled(true);
        }
    }

    public void onChangeLoginTypeClicked() {
        // Reached from the email sign-in button and logged as skipping the Facebook sign-in.
        FlurryAgent.logEvent("Skip FB Sign In");
        displayLoginSignInFragment();
    }

    @Override
    public void finish() {
        // Reverses the entry animation chosen in onCreate, horizontal or vertical, for every way
        // this activity closes.
        super.finish();
        if (getIntent().getBooleanExtra("horizontalTransition", false)) {
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
        }
    }

    @Override
    public void onCreateAccountClicked() {
        FlurryAgent.logEvent("Create Account 1");
        displayRegistrationFragment();
    }

    @Override
    public void onSignBtnClicked(String userName, String password) {
        if (validateLogin(userName, password)) {
            login(userName, password);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops an open fragment. Only with an empty back stack is the login marked as
        // skipped and the activity closed; on a first start the welcome screen is opened once.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            AppSettings.setLoginSkip(true);
            super.onBackPressed();
            if (AppSettings.isFirstStart()) {
                AppSettings.setFirstStart(false);
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        }

    }

    @Override
    public void onSubmitClicked(String firstName, String lastName, String email, String password, String repeatPassword) {
        // The handler keeps the email and password because a successful registration logs in with
        // them at once.
        if (InternetAvailability.checkInternetOrShowAlert(this)) {
            setInputEnabled(false);
            new RegisterGateway(firstName, lastName, email, password, repeatPassword).executeAsync(
                    new RegistrationGatewayHandler(email, password));
        }
    }

    /**
     * Handler of {@link RegisterGateway}. In case registration is successfully - log-ins user to the application.
     */
    private class RegistrationGatewayHandler extends AbstractLoginGatewayhandler<RegistrationJson> {
        private String email;
        private String password;

        public RegistrationGatewayHandler(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void handleResult(RegistrationJson result) {
            FlurryAgent.logEvent("Create Account 2");
            // login checks connectivity again and locks input again before sending the sign-in
            // request. The registration result itself is not used.
            login(email, password);
        }

        @Override
        protected void handleInvalid(RegistrationJson result) {
            // Shows the server's error text for a rejected registration, and the form keeps its
            // values so the user can correct them.
            if (result != null) {
                showToast(result.getErrorText());
            }
        }
    }
}
