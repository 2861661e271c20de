/*
 * Shows one group's profile screen. It loads the group through GetGroupProfileGateway using the
 * group id or foursquareId from the intent, keeps the result in groupJson, and binds the name,
 * counts, address with distance, the follow, claim and admin buttons, and the message list.
 * Follow, unfollow, claim, post, edit, delete, notification and admin actions each run an
 * asynchronous gateway call; on success they either patch the visible views directly or call
 * reloadGroup to fetch and bind everything again. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, and it reloads when a ReportSharedEvent names this group.
 */
package com.welrilia.activity.groups;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.welrilia.AppSettings;
import com.welrilia.activity.BaseActionBarActivity;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.activity.report.ReportActivity;
import com.welrilia.api.gateways.BaseResultGateway.ResultCallback;
import com.welrilia.api.gateways.group.AddAdminGateway;
import com.welrilia.api.gateways.group.AddGroupFollowerGateway;
import com.welrilia.api.gateways.group.ClaimAdminGateway;
import com.welrilia.api.gateways.group.DeleteMessageGateway;
import com.welrilia.api.gateways.group.EditMessageGateway;
import com.welrilia.api.gateways.group.GetGroupProfileGateway;
import com.welrilia.api.gateways.group.GroupNotificationGateway;
import com.welrilia.api.gateways.group.MessageToGroupGateway;
import com.welrilia.api.gateways.group.RemoveAdminGateway;
import com.welrilia.api.gateways.group.RemoveGroupFollower;
import com.welrilia.api.gateways.group.ReportGroupFollowerGateway;
import com.welrilia.api.gateways.group.ReportGroupGateway;
import com.welrilia.api.json_dal.group.GroupProfileJson;
import com.welrilia.api.json_dal.group.GroupProfileJson.Message;
import com.welrilia.api.json_dal.validationentities.BaseEntity;
import com.welrilia.event.ReportSharedEvent;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.font.CustomFonts;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.Utils;
import com.welrilia.views.DisplayImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * The lint suppression covers the View.inflate calls with a null root that build the message rows
 * and the bottom option sheets.
 */
@SuppressLint("InflateParams")
public class GroupDetailActivity extends BaseActionBarActivity {
	
	/**
	 * Intent extra keys. At least one of the two must be non-empty, or onCreate finishes the
	 * activity at once.
	 */
	public static final String GROUP_ID = "groupID";
	public static final String FOURSQUARE_ID = "foursquare_id";

	/**
	 * These start as the intent values and are replaced by the ids in each loaded profile. A
	 * screen opened with only foursquareId therefore has a null groupId until the first load
	 * completes.
	 */
	private String groupId;
	private String foursquareId;
	

	/**
	 * Null until the first successful load. The listeners read it for the admin, owner and
	 * notification state, and the notification toggle flips it locally.
	 */
	private GroupProfileJson groupJson;
	
	private View messageWriterContainer;
	private TextView messageSendText;
	private EditText messageEditText;
	
	private Button followBtn;
	private Button followingBtn;
	private Button claimBtn;
	private Button adminBtn;
	
	/**
	 * Both the profile binding and a successful follow call addReportButton, so this flag stops a
	 * second report button from being added.
	 */
	boolean reportButtonAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		
		// Registration happens before the id check, so the early finish path still reaches the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		groupId = getIntent().getStringExtra(GROUP_ID);
		foursquareId = getIntent().getStringExtra(FOURSQUARE_ID);
		// When neither id is present there is nothing to load, and the screen closes.
		if(Utils.isEmpty(groupId) && Utils.isEmpty(foursquareId)){
			finish();
		}else{
			setTitle(com.example.gateways.R.string.app_name);
			
			messageWriterContainer = findViewById(R.id.message_writer_container);
			messageSendText = (TextView) findViewById(R.id.message_group_text);
			messageEditText= (EditText) findViewById(R.id.message_group_EditText);
			
			followBtn = (Button) findViewById(R.id.follow_btn);
			followingBtn = (Button) findViewById(R.id.following_btn);
			claimBtn = (Button) findViewById(R.id.claim_btn);
			adminBtn = (Button) findViewById(R.id.admin_btn);
			
			findViewById(R.id.group_options_btn).setOnClickListener(optionsClickListener);
			messageSendText.setOnClickListener(messageSendClickListener);
			messageEditText.addTextChangedListener(messageTextWatcher);
			followBtn.setOnClickListener(followClickListener);
			followingBtn.setOnClickListener(followingClickListener);
			claimBtn.setOnClickListener(claimClickListener);
			
			setActionBar();
			
			// reloadGroup dismisses this dialog when the request returns, whether it succeeds or
			// fails.
			final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
			reloadGroup(progressDialog);
		}
		
	}
	
	/**
	 * EventBus delivers this event. The screen refetches, without a progress dialog, only when the
	 * event's group id list contains this group's id.
	 */
	public void onEvent(ReportSharedEvent reportSharedEvent){
		if(reportSharedEvent.getGroupIds() != null && reportSharedEvent.getGroupIds().contains(groupId)){
			reloadGroup(null);
		}
	}
	
	/**
	 * The back button goes through finish(), so closing this way also plays the reverse slide
	 * animation.
	 */
	private void setActionBar(){
		ImageButton backButton = new ImageButton(this);
		backButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		backButton.setImageResource(R.drawable.back_icon);
		backButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addLeftButton(backButton);
	}
	
	/**
	 * Idempotent. The flag makes repeat calls from binding and following do nothing after the
	 * first.
	 */
	private void addReportButton(){
		if(!reportButtonAdded){
			reportButtonAdded = true;
			ImageButton reportToGroup = new ImageButton(this);
			reportToGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			reportToGroup.setImageResource(R.drawable.ic_action_report);
			reportToGroup.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
			reportToGroup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Report illness from group screen tapped");
					Intent reportIntent = new Intent(GroupDetailActivity.this, ReportActivity.class);
					reportIntent.putExtra(ReportActivity.START_WITH_ANIMATION, true);
					reportIntent.putExtra(ReportActivity.GROUP_ID, groupId);
					startActivity(reportIntent);
				}
			});
			addRightButton(reportToGroup);
		}
	}
	
	/**
	 * removeAllRightButtons clears every right-side action bar button, and the report button is
	 * the only one this screen adds.
	 */
	private void removeReportButton(){
		if(reportButtonAdded){
			removeAllRightButtons();
			reportButtonAdded = false;
		}
	}
	
	/**
	 * Plays the reverse of the slide used in onCreate for every way the screen closes.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	
	/**
	 * The progressDialog argument may be null, as it is for event and admin-change reloads. When
	 * the result is missing, the dialog is still dismissed and the screen keeps showing its
	 * previous data.
	 */
	private void reloadGroup(final ProgressDialog progressDialog){
		new GetGroupProfileGateway(groupId, foursquareId).executeAsync(new DomainGatewayHandler<GroupProfileJson>() {
			
			@Override
			public void handleDomainGatewayResult(DomainGatewayResult<GroupProfileJson> result) {
				if(progressDialog != null)
					progressDialog.dismiss();
				if(result != null && result.getResult() != null){
					GroupProfileJson groupProfileJson = result.getResult();
					// The ids returned by the server are adopted, so later gateway calls use a
					// real group id even when the screen was opened by foursquareId alone.
					groupId = groupProfileJson.getGroupId();
					foursquareId = groupProfileJson.getFourSquareId();
					// groupJson must be assigned before binding, because bindGroupProfileToView
					// and bindMessagesToView read it for the owner and admin checks.
					groupJson = groupProfileJson;
					bindGroupProfileToView(groupProfileJson);					
				}
			}
		});
	}
	
	private void bindGroupProfileToView(GroupProfileJson groupProfileJson){
		((TextView) findViewById(R.id.group_name)).setText(groupProfileJson.getGroupName());
		((TextView) findViewById(R.id.group_report_count)).setText(String.valueOf(groupProfileJson.getReportsCount()));
		((TextView) findViewById(R.id.group_followers_count)).setText(String.valueOf(groupProfileJson.getMembersCount()));
		((TextView) findViewById(R.id.group_admins_count)).setText(String.valueOf(groupProfileJson.getAdminCount()));
		
		// Worked example: a distance of 2.347 mi gives Math.round(23.47) = 23, which becomes 2.3
		// and then "2.3 mi". It is appended with no space, as in "Main St(2.3 mi)", or used alone
		// when the address is empty.
		String address = groupProfileJson.getFullAddress();
		Location location = MainActivity.getLocation();
		
		// The distance is shown only when the group has coordinates and MainActivity has a current
		// location.
		if(groupProfileJson.getLat()!=null && groupProfileJson.getLng()!=null && location!=null){
			double distanceInMiles = Utils.calculateDistanceInMiles(groupProfileJson.getLat(), groupProfileJson.getLng(), location.getLatitude(), location.getLongitude());
			String roundedMileText = String.valueOf(Math.round(distanceInMiles * 10) / 10.0) + " mi";
			if(!Utils.isEmpty(address)){
				address = address + "("+roundedMileText+")";
			}else{
				address = roundedMileText;
			}
		}
		
		
		((TextView) findViewById(R.id.group_address)).setText(address);
		
		// adminBtn is hidden first so that a rebind after a role change resets it. It is shown
		// again only to a following admin of a claimed group.
		adminBtn.setVisibility(View.GONE);
		if(groupProfileJson.isUserFollowing()){
			followBtn.setVisibility(View.GONE);
			followingBtn.setVisibility(View.VISIBLE);
			// An empty admin owner means the group is unclaimed, so a follower is offered the
			// claim button instead of the admin button.
			if(Utils.isEmpty(groupJson.getAdminOwner())){
				claimBtn.setVisibility(View.VISIBLE);
			}else{
				if(groupJson.isAdmin()){
					adminBtn.setVisibility(View.VISIBLE);
				}
				claimBtn.setVisibility(View.GONE);
			}
			messageWriterContainer.setVisibility(View.VISIBLE);
			addReportButton();
		}else{
			followBtn.setVisibility(View.VISIBLE);
			followingBtn.setVisibility(View.GONE);
			claimBtn.setVisibility(View.GONE);
			messageWriterContainer.setVisibility(View.GONE);
		}
		
		bindMessagesToView(groupProfileJson.getMessageList());
	}

	/**
	 * The container is cleared before the rows are added, so each reload replaces the whole list
	 * rather than adding to it.
	 */
	private void bindMessagesToView(List<Message> messageList){
		LinearLayout messagesContainer = ((LinearLayout) findViewById(R.id.group_messages_container));
		messagesContainer.removeAllViews();
		boolean isFirst = true;
		long myUserId = AppSettings.getUserId();
		for(final Message message : messageList){
			View messageView = View.inflate(this, R.layout.view_group_message_item, null);
			// The message id tag lets the delete and edit callbacks find this row later through
			// findViewWithTag.
			messageView.setTag(message.getMessageId());
			
			// Only the first row gets the top and bottom border background.
			if(isFirst){
				isFirst = false;
				messageView.setBackgroundResource(R.drawable.border_top_bottom_white_bg);
			}
			
			// Setting a background can replace a view's padding, so the padding is applied after
			// setBackgroundResource.
			int margin10 = Utils.dpToPixel(10);
			messageView.setPadding(margin10, margin10, margin10, margin10);
			
			((TextView) messageView.findViewById(R.id.message_text)).setText(message.getMessage());
			((TextView) messageView.findViewById(R.id.message_time)).setText(DateUtils.attemptConvertMinutesIntoMinutesDaysAgo(message.getDateCreated()));
			((TextView) messageView.findViewById(R.id.message_username)).setText(message.getUsername());
			((DisplayImageView) messageView.findViewById(R.id.message_user_photo)).displayImage(message.getUserPhoto(), R.drawable.avatar_empty);
			
			// The admin badge is hidden when the author is not an admin.
			if(!message.isAdmin()){
				messageView.findViewById(R.id.admin_container).setVisibility(View.GONE);
			}
			Button messageOptionsBtn = (Button) messageView.findViewById(R.id.message_options_btn);
			// Ownership compares the author's id with the signed-in user id from AppSettings.
			boolean belongsToMe = message.getUserId() == myUserId;
			// Group admins get an options button on every message, and authors get one on their
			// own. The click checks admin first, so an admin always sees the admin sheet, even on
			// their own message.
			if(groupJson.isAdmin() || belongsToMe){
				messageOptionsBtn.setVisibility(View.VISIBLE);
				messageOptionsBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(groupJson.isAdmin()){
							setAdminMessageOptions(message);
						}else{
							setNormalMessageOptions(message);
						}
					}
				});
			}
			
			// setTags creates one child TextView per keyword, so the font is applied afterwards by
			// child index, from 0 to the keyword count minus one.
			TagGroup tagGroup = (TagGroup) messageView.findViewById(R.id.keywords_container);
		    tagGroup.setTags(message.getKeywords());
		    for(int i = 0;i<message.getKeywords().size();i++){
		    	TextView textView = ((TextView) tagGroup.getChildAt(i));
		    	textView.setTypeface(CustomFonts.getTypeface(this, "raleway_regular"));
		    }
			
			messagesContainer.addView(messageView);
		}
	}
	
	
	
	/*
	 *  Listeners
	 */
	
	private OnClickListener followClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing happens until the profile has loaded. On success the views are patched in
			// place instead of reloaded.
			FlurryAgent.logEvent("Follow button tapped in a group listing");
			if(groupJson != null){
				AddGroupFollowerGateway gateway = new AddGroupFollowerGateway(groupId);
				gateway.executeAsync(GroupDetailActivity.this, "Following Group", new ResultCallback<BaseEntity>() {
					@Override
					public void onSuccess(BaseEntity result) {
						super.onSuccess(result);
						// The follower count is read back from the displayed text and incremented,
						// for example from "12" to 13.
						int followersCount = Integer.valueOf(((TextView) findViewById(R.id.group_followers_count)).getText().toString());
						followersCount++;
						((TextView)findViewById(R.id.group_followers_count)).setText(String.valueOf(followersCount));
						followBtn.setVisibility(View.GONE);
						followingBtn.setVisibility(View.VISIBLE);
						// This mirrors the following branch of bindGroupProfileToView: claim for
						// an unclaimed group, or admin for an admin of a claimed one.
						if(Utils.isEmpty(groupJson.getAdminOwner())){
							claimBtn.setVisibility(View.VISIBLE);
						}else{
							if(groupJson.isAdmin()){
								adminBtn.setVisibility(View.VISIBLE);
							}
						}
						messageWriterContainer.setVisibility(View.VISIBLE);
						addReportButton();
					}
				});
			}
		}
	};
	
	private OnClickListener followingClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.logEvent("Following button tapped in a group listing");
			// An admin cannot unfollow through this button; the tap is ignored when groupJson
			// reports admin.
			if(groupJson != null && !groupJson.isAdmin()){
				RemoveGroupFollower gateway = new RemoveGroupFollower(groupId);
				gateway.executeAsync(GroupDetailActivity.this, "Unfollowing group", new ResultCallback<BaseEntity>() {
					@Override
					public void onSuccess(BaseEntity result) {
						super.onSuccess(result);
						// The displayed count is decremented in place, for example from "13" to
						// 12.
						int followersCount = Integer.valueOf(((TextView) findViewById(R.id.group_followers_count)).getText().toString());
						followersCount--;
						((TextView)findViewById(R.id.group_followers_count)).setText(String.valueOf(followersCount));
						followBtn.setVisibility(View.VISIBLE);
						followingBtn.setVisibility(View.GONE);
						// This mirrors the not-following branch of bindGroupProfileToView and
						// hides whichever claim or admin button was showing.
						if(Utils.isEmpty(groupJson.getAdminOwner())){
							claimBtn.setVisibility(View.GONE);
						}else{
							if(groupJson.isAdmin()){
								adminBtn.setVisibility(View.GONE);
							}
						}
						messageWriterContainer.setVisibility(View.GONE);
						removeReportButton();
					}
				});
			}
		}
	};
	
	private OnClickListener claimClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The claim runs only after the user confirms. The gateway is given a progress title
			// and a flag, and no callback here updates the screen afterwards.
			new AlertDialog.Builder(GroupDetailActivity.this)
		    .setTitle("Claim Group")
		    .setMessage("Are you sure to claim this group?")
		    .setIconAttribute(android.R.attr.alertDialogIcon)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
		    	ClaimAdminGateway gateway = new ClaimAdminGateway(groupId);
		    	gateway.executeAsync(GroupDetailActivity.this,"Claiming Group",true);
		    }})
		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		    // No action is needed; an AlertDialog button dismisses the dialog by itself.
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }})
		    .show(); 
		}
	};
	
	private OnClickListener optionsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Before the first load, groupJson is null, so the normal options sheet is shown.
			if(groupJson != null && groupJson.isAdmin()){
				setAdminGroupOptions();
			}else{
				setNormalGroupOptions();
			}
		}
	};
	
	private OnClickListener messageSendClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.logEvent("Send/Post button tapped to add a message to a group");
			// Empty input is ignored, so no request starts and the send control stays as it is.
			if(!Utils.isEmpty(messageEditText.getText().toString())){
				// Disabled to block repeat sends while the request runs; it is enabled again by a
				// text change through messageTextWatcher, or when the request fails.
				messageSendText.setEnabled(false);
				hideKeyboard();
				final ProgressDialog progressDialog = ProgressDialog.show(GroupDetailActivity.this, null, "Submitting Message to Group");
				MessageToGroupGateway gateway = new MessageToGroupGateway(groupId,messageEditText.getText().toString());
				// No gateway title is passed, because this listener shows and manages its own
				// progress dialog.
				gateway.executeAsync(getActivity(), new ResultCallback<BaseEntity>() {
					@Override
					public void onSuccess(BaseEntity result) {
						super.onSuccess(result);
						// Clearing the field fires afterTextChanged with empty text, which keeps
						// the send control disabled. The dialog is passed on so it stays up until
						// the refreshed profile arrives.
						messageEditText.setText("");
						reloadGroup(progressDialog);
					}

					@Override
					public void onFailure() {
						// The message stays in the field, so it can be sent again.
						progressDialog.dismiss();
						messageSendText.setEnabled(true);
					}
				});
			}
		}
	};
	
	private TextWatcher messageTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The send control is enabled exactly when the field holds non-empty text, and this
			// also undoes the disable set during a send.
			if(!Utils.isEmpty(s.toString())){
				messageSendText.setEnabled(true);
			}else{
				messageSendText.setEnabled(false);
			}
		}
	};
	
	/**
	 * The admin sheet is the common sheet plus a release-claim action. setCommonGroupOptions
	 * already shows the dialog, and the listener added afterwards still applies to the same
	 * inflated view.
	 */
	private void setAdminGroupOptions() {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        View adminGroupOptionsView = View.inflate(this, R.layout.view_group_options_admin, null);
        setCommonGroupOptions(adminGroupOptionsView, dialog);
        
        adminGroupOptionsView.findViewById(R.id.group_options_release_claim).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new AlertDialog.Builder(GroupDetailActivity.this)
			    .setTitle("Release Claim")
			    .setMessage("Are you sure to release claim for this group?")
			    .setIconAttribute(android.R.attr.alertDialogIcon)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
			    	final ProgressDialog progressDialog = ProgressDialog.show(GroupDetailActivity.this, null, "Removing Admin");
			    	// The one-argument form is used to release the user's own claim; the
			    	// two-argument form on the message sheet targets another user.
			    	RemoveAdminGateway gateway = new RemoveAdminGateway(groupId);
			    	// No title is passed; this dialog's own progress dialog is shown instead and
			    	// is dismissed by reloadGroup, or at once when the request fails.
			    	gateway.executeAsync(getActivity(), null, new ResultCallback() {
			    		@Override
			    		public void onSuccess(Object result) {
			    			super.onSuccess(result);
			    			reloadGroup(progressDialog);
			    		}

			    		@Override
			    		public void onFailure() {
			    			progressDialog.dismiss();
			    		}
			    	});
			    }})
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }})
			    .show(); 
			}
		});
    }
	
	/**
	 * The normal sheet is the common sheet plus a report-group action.
	 */
	private void setNormalGroupOptions() {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        View normalGroupOptionsView = View.inflate(this, R.layout.view_group_options, null);

        setCommonGroupOptions(normalGroupOptionsView, dialog);
        
        normalGroupOptionsView.findViewById(R.id.group_options_report_group).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Report Inappropriate button tapped");
				dialog.dismiss();
	    		// The sheet is dismissed first, and the report runs with a gateway progress title
	    		// and no result callback.
	    		ReportGroupGateway reportGroupGateway = new ReportGroupGateway(groupId);
	    		reportGroupGateway.executeAsync(getActivity(),"Reporting Group",true);
			}
		});
        
    }

	/**
	 * Fills the cancel and notification actions of either sheet, then shows it as a full-width
	 * dialog at the bottom. Callers must pass a freshly built Dialog, because the window feature
	 * has to be set before its content.
	 */
	private void setCommonGroupOptions(View groupOptionsView, final Dialog dialog) {

		groupOptionsView.findViewById(R.id.group_options_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button notificationsBtn = (Button) groupOptionsView.findViewById(R.id.group_options_notifications_off);
		// The label follows the current flag: when isNotifications is true the label reads "Turn
		// Off Group Notifications" and the request sends false.
		notificationsBtn.setText("Turn "+(groupJson != null && groupJson.isNotifications() ? "Off" : "On")+" Group Notifications");
		notificationsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Turn "+(groupJson != null && groupJson.isNotifications() ? "Off" : "On")+" group notifications button tapped");
				if(groupJson != null){
					dialog.dismiss();
					GroupNotificationGateway gateway = new GroupNotificationGateway(!groupJson.isNotifications(),groupId);
					gateway.executeAsync(getActivity(), "Turning notifications "+(groupJson.isNotifications() ? "off" : "on"),true,new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							// The local flag is flipped only on success, so the label on the next
							// opened sheet matches the server.
							groupJson.setNotifications(!groupJson.isNotifications());
						}
					});
				}
			}
		});

        // requestWindowFeature has to come before setContentView, or Android rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(groupOptionsView);
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
	}
	
	/**
	 * Reporting and the add or remove admin toggle appear only on other users' messages. On the
	 * admin's own message both rows are hidden, leaving the common cancel, delete and edit
	 * actions.
	 */
	private void setAdminMessageOptions(final Message message){
		final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        View adminMessageOptionsView = View.inflate(this, R.layout.view_group_message_options_admin, null);
        setCommonMessageOptions(adminMessageOptionsView, dialog,message);
        
        if(AppSettings.getUserId() != message.getUserId()){
        	adminMessageOptionsView.findViewById(R.id.message_report).setVisibility(View.VISIBLE);
        	adminMessageOptionsView.findViewById(R.id.message_add_admin).setVisibility(View.VISIBLE);
        	adminMessageOptionsView.findViewById(R.id.group_message_options_block_user).setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				FlurryAgent.logEvent("Report user button tapped");
    				dialog.dismiss();
    				new AlertDialog.Builder(GroupDetailActivity.this)
				    .setTitle("Report/Block User")
				    .setMessage("Are you sure to report this user?")
				    .setIconAttribute(android.R.attr.alertDialogIcon)
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		// The report targets the message author's user id within this group.
			    		ReportGroupFollowerGateway gateway = new ReportGroupFollowerGateway(message.getUserId(),groupId);
				    	gateway.executeAsync(getActivity(), "Reporting User",true);
				    }})
				    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    }})
				    .show(); 
    			}
    		});
        	Button addAdminBtn = (Button) adminMessageOptionsView.findViewById(R.id.group_message_options_add_admin);
        	// One button toggles the role. Its label and action come from the author's current
        	// admin flag on this message.
        	addAdminBtn.setText(message.isAdmin() ? "Remove Administrator" : "Add Administrator");
        	addAdminBtn.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				if(message.isAdmin()){
        				RemoveAdminGateway removeAdminGateway = new RemoveAdminGateway(groupId,message.getUserId());
        				// Uses the gateway's own progress dialog, so that a refusal does not leave it up.
        				removeAdminGateway.executeAsync(getActivity(), "Removing Administrator", new ResultCallback() {
        					@Override
        					public void onSuccess(Object result) {
        						super.onSuccess(result);
        						// A full reload refreshes the admin badges and the admin count
        						// after the role change.
        						reloadGroup(null);
        					}
						});
    				}else{
        				AddAdminGateway addAdminGateway = new AddAdminGateway(groupId,message.getUserId());
        				// Uses the gateway's own progress dialog, so that a refusal does not leave it up.
        				addAdminGateway.executeAsync(getActivity(), "Adding Administrator", new ResultCallback() {
        					@Override
        					public void onSuccess(Object result) {
        						super.onSuccess(result);
        						reloadGroup(null);
        					}
						});
    				}
    			}
    		});
        }else{
        	adminMessageOptionsView.findViewById(R.id.message_report).setVisibility(View.GONE);
        	adminMessageOptionsView.findViewById(R.id.message_add_admin).setVisibility(View.GONE);
        }
	}
	
	/**
	 * Non-admins get only the common actions, and this sheet is reached only for the user's own
	 * messages.
	 */
	private void setNormalMessageOptions(final Message message){
		final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        View normalMessageOptionsView = View.inflate(this, R.layout.view_group_message_options, null);
        setCommonMessageOptions(normalMessageOptionsView, dialog,message);
	}
	
	private void setCommonMessageOptions(View commonMessageOptionsView, final Dialog dialog,final Message message){
		commonMessageOptionsView.findViewById(R.id.group_options_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		commonMessageOptionsView.findViewById(R.id.group_message_options_delete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// On success the row is removed in place, found by its message id tag under the
				// content view. Counts and the rest of the profile are not refetched.
				DeleteMessageGateway gateway = new DeleteMessageGateway(message.getMessageId(),groupId);
				gateway.executeAsync(getActivity(), "Deleting Message", new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						View itemContainer = findViewById(android.R.id.content).findViewWithTag(message.getMessageId());
						ViewGroup parent = (ViewGroup) itemContainer.getParent();
						parent.removeView(itemContainer);
					}
				});
			}
		});
		
		Button editMessageBtn = (Button) commonMessageOptionsView.findViewById(R.id.group_message_options_edit);
		// On other users' messages the whole edit row is hidden, not just its button.
		if(AppSettings.getUserId() != message.getUserId()){
			commonMessageOptionsView.findViewById(R.id.message_edit).setVisibility(View.GONE);
		}else{
			editMessageBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(GroupDetailActivity.this);

					 // The EditText uses the alert's context so it takes the dialog's theme, and
					 // it starts with the current message text.
					 final EditText editText = new EditText(alert.getContext());
					 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					 editText.setLayoutParams(lp);
					 editText.setHint("Type your new message");
					 editText.setText(message.getMessage());
					 alert.setTitle("Edit Message").setView(editText);

					 alert.setPositiveButton("Edit", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 // An empty edit sends nothing, and the alert still closes because
						 // AlertDialog buttons dismiss it.
						 if(!Utils.isEmpty(editText.getText().toString())){
							 hideKeyboard(editText);
							 dialog.dismiss();
							 EditMessageGateway editMessageGateway = new EditMessageGateway(message.getMessageId(),editText.getText().toString());
								editMessageGateway.executeAsync(getActivity(), "Editing Message", new ResultCallback() {
									@Override
									public void onSuccess(Object result) {
										super.onSuccess(result);
										// The cached Message and the row's text are both updated,
										// so a later edit starts from the new text without a
										// reload.
										message.setMessage(editText.getText().toString());
										((TextView) findViewById(android.R.id.content).findViewWithTag(message.getMessageId()).findViewById(R.id.message_text)).setText(editText.getText().toString());
									}
								});
						 }
					  }
					});

					alert.setNegativeButton(R.string.cancel,
					    new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					      dialog.dismiss();
					    }
					});

					alert.create().show();
				}
			});
		}
		
		// This repeats the bottom-sheet window setup of setCommonGroupOptions, and it also has to
		// come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(commonMessageOptionsView);
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate, so the bus no longer delivers events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
