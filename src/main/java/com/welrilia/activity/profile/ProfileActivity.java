/*
 * Shows the signed-in user's profile, drawing first from the copy cached in AppSettings and then
 * from a ProfileGateway fetch that, when valid, replaces the cache and redraws. userJson is the
 * shared state: the Edit button passes it on, and both the fetch and a RESULT_OK return from
 * EditProfileActivity replace it before updateUI runs. Logging out signs out of Facebook's
 * LoginManager, deletes all local illness reports, clears AppSettings and finishes with RESULT_OK.
 */
package com.welrilia.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.facebook.login.LoginManager;
import com.welrilia.AppSettings;
import com.welrilia.activity.BaseActionBarActivity;
import com.welrilia.activity.myreports.MyReportsActivity;
import com.welrilia.activity.profile.editprofile.EditProfileActivity;
import com.welrilia.api.gateways.profile.ProfileGateway;
import com.welrilia.api.json_dal.UserJson;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.font.StylizedTextView;
import com.welrilia.welrilia.R;
import com.welrilia.utils.ProfileConstants;
import com.welrilia.utils.Utils;
import com.welrilia.views.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseActionBarActivity
{
    /**
     * Request code sent with startActivityForResult and matched in onActivityResult.
     */
    private static final int EDIT_PROFILE_REQUEST_ID = 0;
    /**
     * Created only when nothing was cached, and dismissed by gatewayHandler whatever the outcome.
     */
    private ProgressDialog progressDialog;
    private UserJson userJson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        setTitle("My Profile");
        setActionBar();

        userJson = AppSettings.getUser();
        // The cached copy is drawn at once, so the screen is filled before the network answers;
        // updateUI skips a null user.
        updateUI(userJson);
        getOnlineProfileResults();

        findViewById(R.id.user_profile_logout_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginManager.getInstance().logOut();
                // Local reports are deleted and settings cleared before finish, so the next user
                // does not see this user's data.
                new MyIllnessController().deleteAll();
                AppSettings.clear();
                logFlurry("User logged out.");
                // Set before finish so the caller receives RESULT_OK on logout.
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.profile_report_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("My Profile, Report History button tapped");

                Intent intent = new Intent(ProfileActivity.this, MyReportsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setActionBar()
    {
        // Padding is given in dp and converted to pixels; both buttons use the same value.
        int padding = Utils.dpToPixel(ACTION_BAR_PREFERRED_BUTTON_PADDING_DP);

        ImageButton backButton = new ImageButton(this);
        backButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        backButton.setImageResource(R.drawable.back_icon);
        backButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
        backButton.setPadding(padding, padding, padding, padding);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        addLeftButton(backButton);

        StylizedTextView editProfileButton = new StylizedTextView(this);
        editProfileButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editProfileButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
        editProfileButton.setGravity(Gravity.CENTER);
        editProfileButton.setPadding(padding, padding, padding, padding);
        editProfileButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editProfileButton.setTextColor(getResources().getColor(R.color.blue_raleway));
        editProfileButton.setText("Edit");
        editProfileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logFlurry("User wants to edit profile.");

                Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                // Passes the current userJson, which can still be null if nothing was cached and
                // the fetch has not returned.
                intent.putExtra(EditProfileActivity.USER_JSON, userJson);
                startActivityForResult(intent, EDIT_PROFILE_REQUEST_ID);
            }
        });
        addRightButton(editProfileButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_PROFILE_REQUEST_ID:
                // Only a RESULT_OK return rereads the user, which EditProfileActivity is expected
                // to have saved to AppSettings; other codes leave the screen as it is.
                if (resultCode == RESULT_OK)
                {
                    userJson = AppSettings.getUser();
                    updateUI(userJson);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * The dialog is dismissed first, so a failed fetch still unblocks the screen. On an error, a
     * null result or an invalid user, the cached data stays on screen and in AppSettings.
     */
    private DomainGatewayHandler<UserJson> gatewayHandler = new DomainGatewayHandler<UserJson>()
    {
        @Override
        public void handleDomainGatewayResult(DomainGatewayResult<UserJson> domainGatewayResult)
        {
            if (progressDialog != null && progressDialog.isShowing() == true)
            {
                progressDialog.dismiss();
            }

            if (domainGatewayResult != null && domainGatewayResult.getGatewayError() == null)
            {
                if (domainGatewayResult.getResult().isValid() == true)
                {
                    userJson = domainGatewayResult.getResult();
                    // Saves the fresh user so that later screens and the next launch start from
                    // it.
                    AppSettings.setUser(userJson);
                    updateUI(userJson);
                }
            }
        }
    };

    private void getOnlineProfileResults()
    {
        // The blocking dialog appears only when there is nothing cached to show; with a cached
        // user, the refresh runs silently.
        if (userJson == null)
        {
            progressDialog = ProgressDialog.show(ProfileActivity.this, "", getString(R.string.loading));
        }
        ProfileGateway profileGateway = new ProfileGateway();
        profileGateway.executeAsync(gatewayHandler);
    }

    private void updateUI(UserJson userJson)
    {
        // With a null user nothing is set, and the views keep their layout defaults.
        if (userJson != null)
        {
            CircleImageView profileImageView = (CircleImageView)findViewById(R.id.user_profile_image);
            profileImageView.setBorderWidth(0);
            profileImageView.displayImage(userJson.getPhotoThumbnail(), R.drawable.avatar_empty);

            ((TextView) findViewById(R.id.user_profile_name)).setText(userJson.getFirstName() + " " + userJson.getLastName());
            ((TextView) findViewById(R.id.user_profile_username)).setText(Utils.isEmpty(userJson.getUsername()) ? "@unknown" : userJson.getUsername());

            ((TextView) findViewById(R.id.user_profile_email)).setText(userJson.getEmail());
            ((TextView) findViewById(R.id.user_profile_gender)).setText(ProfileConstants.getGender(userJson.getGender()));
            ((TextView) findViewById(R.id.user_profile_birthday)).setText(ProfileConstants.getBirthday(userJson.getBirthday()));
            ((TextView) findViewById(R.id.user_profile_city_country)).setText(ProfileConstants.getCityCountry(userJson.getCity(), userJson.getCountry()));
            ((TextView) findViewById(R.id.user_profile_med_pref)).setText(ProfileConstants.getMedPref(userJson.getMedPreferences()));
            ((TextView) findViewById(R.id.user_profile_ethnicity)).setText(ProfileConstants.getRace(userJson.getRace()));
        }
    }

    /**
     * Tags each event with the screen name "User Profile" so that events from this screen can be
     * grouped.
     */
    private void logFlurry(String message)
    {
        Map<String, String> params = new HashMap<>();
        params.put("Screen Name", "User Profile");

        FlurryAgent.logEvent(message, params);
    }
}
