/*
 * Invite hub where the user picks Facebook friends or phone contacts. Each choice opens its own
 * screen and logs the choice to Flurry. The from_main extra picks between two entries. From main,
 * the skip link is hidden and the button list slides in after 200 ms; otherwise the action bar is
 * hidden and the list appears at once. finish is overridden so that leaving the non-main entry
 * opens AlertsActivity flagged as first start, while the main entry only plays a reverse slide.
 */
package com.welrilia.activity.invite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.flurry.android.FlurryAgent;
import com.welrilia.activity.AlertsActivity;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.welrilia.R;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendsActivity extends BackButtonActivity {

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvSkip:
                    finish();
                    break;
                case R.id.btShareFacebook:
                    logFlurrySelectTab("Facebook");
                    startActivity(new Intent(InviteFriendsActivity.this, FacebookFriendsActivity.class));
                    break;
                case R.id.btShareContacts:
                    logFlurrySelectTab("Contacts");
                    startActivity(new Intent(InviteFriendsActivity.this, ContactsBookActivity.class));
                    break;
                case R.id.btnClose:
                    finish();
                    break;
            }
        }
    };
    private boolean fromMain = false;

    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_friends);
    overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
    setTitle(R.string.invite);
    // The extra defaults to false, so launching without it takes the first-start path.
    fromMain = getIntent().getBooleanExtra("from_main", false);
    if (fromMain) {
        findViewById(R.id.tvSkip).setVisibility(View.GONE);
    } else {
        hideActionBar();
    }
    findViewById(R.id.tvSkip).setOnClickListener(onClickListener);
    findViewById(R.id.btShareFacebook).setOnClickListener(onClickListener);
    findViewById(R.id.btShareContacts).setOnClickListener(onClickListener);
      if (fromMain) {
          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  View buttonHolder = findViewById(R.id.actionList);
                  Animation slideAnimation = AnimationUtils.loadAnimation(InviteFriendsActivity.this, R.anim.slide_in_from_bottom);
                  buttonHolder.startAnimation(slideAnimation);
                  buttonHolder.setVisibility(View.VISIBLE);
              }
          }, 200);
      } else {
          findViewById(R.id.actionList).setVisibility(View.VISIBLE);
      }
  }

    private void logFlurrySelectTab(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("Type", type);
        FlurryAgent.logEvent("Toggle Contact Type", params);
    }

    /**
     * Skip and close both go through here, so every finish via these buttons also runs
     * openFirstSettingsScreen.
     */
    @Override
    public void finish() {
        super.finish();
        openFirstSettingsScreen();
    }

    private void openFirstSettingsScreen() {
        if (fromMain) {
            // This is called after super.finish, so it sets the exit animation of the closing
            // screen.
            overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
        } else {
            // The alerts screen opens with FIRST_START set to true.
            Intent intent = new Intent(this, AlertsActivity.class);
            intent.putExtra(AlertsActivity.FIRST_START, true);
            startActivity(intent);
        }
    }
}
