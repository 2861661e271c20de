/*
 * An Android screen that edits a user profile held in a UserJson passed in through the launching
 * Intent. The four text fields write into that object on every change. Gender, location, medical
 * preference and race are edited in child activities whose results are copied back in
 * onActivityResult, and the birthday comes from a date picker. Saving sends the profile fields to
 * EditProfileGateway asynchronously behind a progress dialog; on a valid reply the new hash and
 * the user are stored in AppSettings and the screen finishes with RESULT_OK. A picked picture is
 * uploaded at once through ProfileImageGateway, apart from the save, and events are logged to
 * Flurry tagged with this screen's name.
 */
package com.welrilia.activity.profile.editprofile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.welrilia.AppSettings;
import com.welrilia.activity.BaseActionBarActivity;
import com.welrilia.api.gateways.profile.EditProfileGateway;
import com.welrilia.api.gateways.profile.ProfileImageGateway;
import com.welrilia.api.json_dal.EditProfileJson;
import com.welrilia.api.json_dal.ProfileImageJson;
import com.welrilia.api.json_dal.UserJson;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.font.StylizedTextView;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.InternetAvailability;
import com.welrilia.utils.ProfileConstants;
import com.welrilia.utils.Utils;
import com.welrilia.views.CirclePictureImageView;
import com.welrilia.views.PictureSelection;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class EditProfileActivity extends BaseActionBarActivity
{
	/**
	 * Intent extra key under which the caller must put a parcelable UserJson; if it is missing the
	 * screen finishes as soon as it is created.
	 */
	public static final String USER_JSON = "userJson";
	/**
	 * The one mutable copy of the profile: every editor on this screen writes into it and the save
	 * request reads from it.
	 */
	private UserJson userJson;
	/**
	 * Kept as a field so that both the save callback and onDestroy can dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * These codes tell onActivityResult which child editor returned, so they must stay distinct.
	 */
	private static final int EDIT_GENDER_REQUEST_CODE = 0;
	private static final int EDIT_LOCATION_REQUEST_CODE = 1;
	private static final int EDIT_MED_PREF_REQUEST_CODE = 2;
	private static final int EDIT_RACE_REQUEST_CODE = 3;

	/**
	 * The user is read from the Intent before the click actions are attached, because those
	 * actions pass its current values to the child editors.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

		setTitle("Edit Your Profile");
		setActionBar();
		bindUserJsonToViewAndAddActions();
		addActions();
	}

	private void setActionBar()
	{
		// One padding value, converted from dp to pixels, is shared by the back and save buttons.
		int padding = Utils.dpToPixel(ACTION_BAR_PREFERRED_BUTTON_PADDING_DP);

		/** Back button. */
		ImageButton backButton = new ImageButton(this);
		backButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		backButton.setImageResource(R.drawable.back_icon);
		backButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
		backButton.setPadding(padding, padding, padding, padding);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		addLeftButton(backButton);

		/** Save button. */
		StylizedTextView saveProfileButton = new StylizedTextView(this);
		saveProfileButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		saveProfileButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
		saveProfileButton.setGravity(Gravity.CENTER);
		saveProfileButton.setPadding(padding, padding, padding, padding);
		saveProfileButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		saveProfileButton.setTextColor(getResources().getColor(R.color.blue_raleway));
		saveProfileButton.setText("Save");
		saveProfileButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The keyboard is closed first; text edits already reached userJson through the
				// watchers, so nothing typed is lost by saving now.
				Utils.hideSoftKeyboard(getCurrentFocus());
				startRequestProcess();
			}
		});
		addRightButton(saveProfileButton);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK leaves userJson unchanged; for the int extras -1 is the
		// default when the extra is absent, and that value is ignored.
		switch (requestCode)
		{
			case EDIT_GENDER_REQUEST_CODE:
				if (resultCode == RESULT_OK)
				{
					int gender = data.getIntExtra(EditGenderActivity.GENDER, -1);
					if (gender != -1)
					{
						userJson.setGender(gender);
						((TextView) findViewById(R.id.edit_profile_gender_TextView)).setText(ProfileConstants.getGender(gender));
					}
					
					// Logged for any OK result, even when no gender value came back.
					logFlurry("User changed Gender.");
				}
				break;
			case EDIT_LOCATION_REQUEST_CODE:
				if (resultCode == RESULT_OK)
				{					
					// getStringExtra gives null for an absent extra, and that null is stored as
					// is.
					userJson.setCity(data.getStringExtra(EditLocationActivity.CITY));
					userJson.setState(data.getStringExtra(EditLocationActivity.STATE));
					userJson.setCountry(data.getStringExtra(EditLocationActivity.COUNTRY));
					((TextView) findViewById(R.id.edit_profile_city_country_TextView)).setText(ProfileConstants.getCityCountry(userJson.getCity(), userJson.getCountry()));
					logFlurry("User changed Location.");
				}
				break;
			case EDIT_MED_PREF_REQUEST_CODE:
				if (resultCode == RESULT_OK)
				{
					int medPref = data.getIntExtra(EditMedicalPrefActivity.MED_PREF, -1);
					if (medPref != -1)
					{
						userJson.setMedPreferences(medPref);

						((TextView) findViewById(R.id.edit_profile_med_pref_TextView)).setText(ProfileConstants.getMedPref(medPref));
						logFlurry("User changed Medical Preferences.");
					}
				}
				break;
			case EDIT_RACE_REQUEST_CODE:
				if (resultCode == RESULT_OK)
				{
					int race = data.getIntExtra(EditRaceActivity.RACE, -1);

					if (race != -1)
					{
						userJson.setRace(race);
						((TextView) findViewById(R.id.edit_profile_race_TextView)).setText(ProfileConstants.getRace(race));
						
						logFlurry("User changed Race.");
					}
				}
				break;
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// The reverse of the transition set in onCreate, played on every exit: back, a successful
		// save, or a missing user.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	protected void onDestroy()
	{
		// A save still running ends after this screen: its dialog must not outlive the window.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void startRequestProcess()
	{
		// Without a connection only a toast is shown: no dialog is opened and no request is sent.
		if (InternetAvailability.hasInternetConnection(this))
		{
			// Assigned before executeAsync so that the result handler finds the dialog to dismiss.
			progressDialog = ProgressDialog.show(this, "", "Saving...");
			
			logFlurry("User wants to save changes to Profile.");
			// The birthday is split into month, day and year through DateUtils; the photo fields
			// are not sent here, since the picture is uploaded on its own when picked.
			EditProfileGateway editProfileGateway = new EditProfileGateway(userJson.getFirstName(), userJson.getLastName(), userJson.getUsername(), userJson.getEmail(),
				userJson.getGender(), DateUtils.getMonth(userJson.getBirthday()), DateUtils.getDate(userJson.getBirthday()), DateUtils.getYear(userJson.getBirthday()),
				userJson.getCity(), userJson.getState(), userJson.getCountry(), userJson.getMedPreferences(), userJson.getRace());
			editProfileGateway.executeAsync(gatewayHandler);
		}
		else
		{
			showToast(R.string.internet_connection_required_text);
		}
	}

	/**
	 * Runs when the save request completes. The dialog is dismissed first, so it closes for
	 * success, a server rejection and a gateway error alike; a null result closes it with no
	 * message.
	 */
	private DomainGatewayHandler<EditProfileJson> gatewayHandler = new DomainGatewayHandler<EditProfileJson>()
	{
		@Override
		public void handleDomainGatewayResult(DomainGatewayResult<EditProfileJson> result)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result != null)
			{
				if (result.getResult() != null)
				{					
					// The server's message is shown whether or not the save was accepted.
					showToast(result.getResult().getMessage());
					if (result.getResult().isValid())
					{
						// Stored before finish, so AppSettings holds the new hash and the edited
						// user by the time RESULT_OK is delivered.
						AppSettings.setEHash(result.getResult().getEhash());
						AppSettings.setUser(userJson);

						setResult(RESULT_OK);
						finish();
					}
					else
					{
						Map<String, String> params = new HashMap<String, String>();
						params.put("Error", result.getResult().getMessage());
						logFlurry("User tried to save profile but failed.", params);
					}
				}
				else if (result.getGatewayError() != null)
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("Error Code", String.valueOf(result.getGatewayError().getErrorCode()));
					params.put("Error Message", result.getGatewayError().getErrorMessage());
					params.put("Error Details", result.getGatewayError().getErrorDetails());
					logFlurry("User tried to save profile but failed.", params);
				}
			}
		}
	};

	private void bindUserJsonToViewAndAddActions()
	{
		// A null user ends the screen here, so none of the fields below are bound.
		userJson = getIntent().getParcelableExtra(USER_JSON);
		if (userJson == null)
		{
			finish();
			return;
		}

		final CirclePictureImageView displayImageView = (CirclePictureImageView) findViewById(R.id.edit_profile_image);
		// Shows the current thumbnail, with avatar_empty as the placeholder image.
		displayImageView.displayImage(userJson.getPhotoThumbnail(), R.drawable.avatar_empty);
		displayImageView.setOnPictureSelectionListener(new PictureSelection.OnPictureSelectionListener()
		{
			public void onPictureSelected(Bitmap bitmap)
			{
				if (InternetAvailability.hasInternetConnection(EditProfileActivity.this))
				{
					// The new picture is displayed before the upload completes; userJson's photo
					// URLs change only when the server reports the upload as valid.
					displayImageView.setImageBitmap(bitmap);

					/** Send selection to API, which will update the photoThumbnail and photoOriginal. */
					ProfileImageGateway profileImageGateway = new ProfileImageGateway(bitmap);
					profileImageGateway.executeAsync(new DomainGatewayHandler<ProfileImageJson>()
					{
						@Override
						public void handleDomainGatewayResult(DomainGatewayResult<ProfileImageJson> result)
						{
							if (result != null)
							{
								if (result.getResult() != null)
								{									
									if (result.getResult().isValid())
									{
										userJson.setPhotoThumbnail(result.getResult().getPhotoThumb());
										userJson.setPhotoOriginal(result.getResult().getPhotoOriginal());
									}
									else
									{
										Map<String, String> params = new HashMap<String, String>();
										params.put("Error", result.getResult().getMessage());
										logFlurry("User tried to change profile picture but failed.", params);
									}
									// The server's message is shown for both accepted and rejected
									// uploads.
									showToast(result.getResult().getMessage());
								}
								else if (result.getGatewayError() != null)
								{
									Map<String, String> params = new HashMap<String, String>();
									params.put("Error Code", String.valueOf(result.getGatewayError().getErrorCode()));
									params.put("Error Message", result.getGatewayError().getErrorMessage());
									params.put("Error Details", result.getGatewayError().getErrorDetails());
									logFlurry("User tried to change profile picture but failed.", params);
								}
							}
						}
					});
				}
				else
				{
					showToast(R.string.internet_connection_required_text);
				}
			}

			// Nothing needs to happen when a picture download starts.
			public void onPictureDownloadStart()
			{
			}
		});

		final EditText firstName = (EditText) findViewById(R.id.edit_profile_first_name);
		final EditText lastName = (EditText) findViewById(R.id.edit_profile_last_name);
		final EditText username = (EditText) findViewById(R.id.edit_profile_username);
		final EditText email = (EditText) findViewById(R.id.edit_profile_email);

		firstName.setText(userJson.getFirstName());
		lastName.setText(userJson.getLastName());
		// The watchers are attached after these setText calls, so filling the fields writes
		// nothing back. An empty username shows "@unknown" on screen while userJson keeps its
		// empty value until the field is edited.
		username.setText(Utils.isEmpty(userJson.getUsername()) ? "@unknown" : userJson.getUsername());
		email.setText(userJson.getEmail());

		// Each edit to the field overwrites the matching value in userJson at once, so the save
		// step does not need to read the views.
		firstName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				userJson.setFirstName(s.toString());
			}
		});

		lastName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				userJson.setLastName(s.toString());
			}
		});

		username.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				userJson.setUsername(s.toString());
			}
		});

		email.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				userJson.setEmail(s.toString());
			}
		});

		((TextView) findViewById(R.id.edit_profile_gender_TextView)).setText(ProfileConstants.getGender(userJson.getGender()));
		((TextView) findViewById(R.id.edit_profile_birthday_TextView)).setText(ProfileConstants.getBirthday(userJson.getBirthday()));
		((TextView) findViewById(R.id.edit_profile_city_country_TextView)).setText(ProfileConstants.getCityCountry(userJson.getCity(), userJson.getCountry()));
		((TextView) findViewById(R.id.edit_profile_med_pref_TextView)).setText(ProfileConstants.getMedPref(userJson.getMedPreferences()));
		((TextView) findViewById(R.id.edit_profile_race_TextView)).setText(ProfileConstants.getRace(userJson.getRace()));
	}

	private void addActions()
	{
		findViewById(R.id.edit_profile_gender).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logFlurry("User wants to edit Gender.");
				Intent intent = new Intent(EditProfileActivity.this, EditGenderActivity.class);
				// The current value is passed so the child editor can start from it.
				intent.putExtra(EditGenderActivity.GENDER, userJson.getGender());
				startActivityForResult(intent, EDIT_GENDER_REQUEST_CODE);
			}
		});

		findViewById(R.id.edit_profile_birthday).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logFlurry("User wants to edit Birthday.");
				// The picker always opens at 1 January 1990 (month 0 is January in
				// GregorianCalendar), not at the stored birthday.
				Calendar calendar = new GregorianCalendar(1990, 0, 1);
				DatePickerDialog datePickerDialog = new DatePickerDialog(EditProfileActivity.this, new DatePickerDialog.OnDateSetListener()
				{
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// DatePicker's month is 0-based like GregorianCalendar's, so choosing 5
						// March 2000 gives (2000, 2, 5), at midnight in the default time zone.
						userJson.setBirthday(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime());
						((TextView) findViewById(R.id.edit_profile_birthday_TextView)).setText(ProfileConstants.getBirthday(userJson.getBirthday()));
						logFlurry("User changed Birthday.");
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		findViewById(R.id.edit_profile_city_country).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logFlurry("User wants to edit Location.");
				Intent intent = new Intent(EditProfileActivity.this, EditLocationActivity.class);
				intent.putExtra(EditLocationActivity.CITY, userJson.getCity());
				intent.putExtra(EditLocationActivity.STATE, userJson.getState());
				intent.putExtra(EditLocationActivity.COUNTRY, userJson.getCountry());
				startActivityForResult(intent, EDIT_LOCATION_REQUEST_CODE);
			}
		});

		findViewById(R.id.edit_profile_med_pref).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logFlurry("User wants to edit Medical Preferences.");
				Intent intent = new Intent(EditProfileActivity.this, EditMedicalPrefActivity.class);
				intent.putExtra(EditMedicalPrefActivity.MED_PREF, userJson.getMedPreferences());
				startActivityForResult(intent, EDIT_MED_PREF_REQUEST_CODE);
			}
		});

		findViewById(R.id.edit_profile_race).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				logFlurry("User wants to edit Race.");
				Intent intent = new Intent(EditProfileActivity.this, EditRaceActivity.class);
				intent.putExtra(EditRaceActivity.RACE, userJson.getRace());
				startActivityForResult(intent, EDIT_RACE_REQUEST_CODE);
			}
		});
	}
	
	
	/**
	 * Every event from this screen carries a "Screen Name" parameter of "Edit Profile".
	 */
	private void logFlurry(String eventName)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("Screen Name", "Edit Profile");
		FlurryAgent.logEvent(eventName, params);
	}
	
	/**
	 * Adds the "Screen Name" key to the caller's map itself, so the map must be modifiable.
	 */
	private void logFlurry(String eventName, Map<String, String> params)
	{
		params.put("Screen Name", "Edit Profile");
		FlurryAgent.logEvent(eventName, params);
	}
}
