/*
 * Screen that lists device contacts with phone numbers and invites the selected ones by SMS.
 * onCreate reads phone rows from the contacts provider using ContactsQuery and wraps each row in a
 * ContacsBookItem. It passes the list to fillView with the select-all row enabled. Tapping a row
 * toggles either one item or all items, and updateActionContainer slides the action bar in while
 * something is selected and out when nothing is. share joins the selected ids, which are phone
 * numbers, into an sms: URI and opens a messaging app.
 */
package com.welrilia.activity.invite;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactsBookActivity extends ViewFriendsActivity<ContactsBookActivity.ContacsBookItem> {

    /**
     * Only the first slide-in makes the container visible immediately; later slide-ins set it
     * visible when the animation ends.
     */
    private boolean firstAnimation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_with_contacts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the select-all row that FriendsAdapter draws when fillView gets
                // true; the toggled state of its checkbox is applied to every item.
                if (position == 0) {
                    CheckBox check = (CheckBox) view.findViewById(R.id.chSelected);
                    check.setChecked(!check.isChecked());
                    selectAll(check.isChecked());
                } else {
                    ContactItemView contactItemView = (ContactItemView) view;
                    contactItemView.setContactSelected(!contactItemView.isContactSelected());
                    // Redrawing lets the select-all row recheck whether every item is now
                    // selected.
                    adapter.notifyDataSetChanged();
                    updateActionContainer();
                    FlurryAgent.logEvent("Friend " +(contactItemView.isContactSelected() ? "Selected" : "Unselected"));
                }
            }
        });
        // Load the contacts list
        final List<ContacsBookItem> contacts = new ArrayList<>();

     // Retrieve the cursor for iterating the list of contacts.
       final ContentResolver cResolver = getContentResolver();

       //get all contacts the user has (name, # number),
         //as well as their photo thumbnail uri, (photo image availability)
// Get all phone numbers.
       final Cursor contactsCursor = cResolver.query(Phone.CONTENT_URI,
                                                     ContactsQuery.PROJECTION,
                                                     ContactsQuery.SELECTION,
                                              null, ContactsQuery.SORT_ORDER);

       try {
       // The query runs on phone rows, so a contact with several numbers produces one item per
       // number.
       if (contactsCursor.getCount() >0) {

         while (contactsCursor.moveToNext()) {
           // HAS_PHONE_NUMBER is read as text and parsed; rows with 0 are skipped.
           int hasPhoneNumber =
             Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER)));

           if (hasPhoneNumber >0) {
             String name = contactsCursor.getString(contactsCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
             String number = contactsCursor.getString(contactsCursor.getColumnIndex(Phone.NUMBER));
             String pic =
               contactsCursor.getString(contactsCursor.getColumnIndex(PhoneLookup.PHOTO_THUMBNAIL_URI));
               // The phone number becomes the item id, and share later joins these ids into the
               // SMS recipient list.
               contacts.add(new ContacsBookItem(number,name, pic));
         }

         }

       }
       } finally {
         // Closing in finally releases the cursor even if parsing a row throws.
         contactsCursor.close();
       }
        fillView(contacts, true);
    }
    public interface ContactsQuery {

      /**
       * Excludes rows whose display name or number is an empty string.
       */
      String SELECTION = ((Utils.hasHoneycomb()) ? ContactsContract.Data.DISPLAY_NAME_PRIMARY : PhoneLookup.DISPLAY_NAME) + "<>''" + " AND " +
                         ((Utils.hasHoneycomb()) ? Phone.NUMBER : Phone.NUMBER) + "<>''";

      /**
       * Column names are picked per API level by the helper methods below.
       */
      @SuppressLint("InlinedApi") String[] PROJECTION = {
        Phone._ID,
        Phone.LOOKUP_KEY,
        getDisplayName(),
        getPicture(),
        getSortOrder(),
        Phone.HAS_PHONE_NUMBER,
        Phone.NUMBER,
      };

      @SuppressLint("InlinedApi") String SORT_ORDER =
        Utils.hasHoneycomb() ? ContactsContract.Data.SORT_KEY_PRIMARY
                             : PhoneLookup.DISPLAY_NAME;

     /**
      * These indexes follow the order of the first five PROJECTION entries; the loop above looks
      * columns up by name instead.
      */
     int ID                       = 0;
      int LOOKUP_KEY               = 1;
      int DISPLAY_NAME             = 2;
      int PHOTO_THUMBNAIL_DATA     = 3;
      int SORT_KEY                 = 4;

    private static  String getDisplayName(){
      String display_name;
      if (Utils.hasHoneycomb()) {
        display_name = ContactsContract.Data.DISPLAY_NAME_PRIMARY;
      } else {
        display_name = PhoneLookup.DISPLAY_NAME;
      }
      return display_name;
    }

    private static String getPicture(){
      String pic_uri;
      if (Utils.hasHoneycomb()) {
       pic_uri = Phone.PHOTO_THUMBNAIL_URI;
      } else {
       pic_uri = Phone._ID;
      }
      return pic_uri;
    }

    private static String getSortOrder(){

      return (Utils.hasHoneycomb()) ? ContactsContract.Data.SORT_KEY_PRIMARY
                             : PhoneLookup.DISPLAY_NAME;
    }

    }

    /**
     * Only the data flags change here; the rows pick up the new state on redraw because setItem
     * reads isSelected.
     */
    public void selectAll(boolean selected) {
        for (ContacsBookItem item : items) {
            item.setSelected(selected);
        }
        adapter.notifyDataSetChanged();
        updateActionContainer();
    }

    private void updateActionContainer() {
        // At least one selection shows the bar; a slide-in starts only while the bar is not
        // already visible, so repeated taps do not replay it.
        if (getSelectedIds().size() > 0) {
            if (actionContainer.getVisibility() != View.VISIBLE) {
                Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
                actionContainer.startAnimation(slideAnimation);
                if (firstAnimation) {
                    firstAnimation = false;
                    actionContainer.setVisibility(View.VISIBLE);
                }
                slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            // When the slide-out starts, the container is set to GONE.
            if (actionContainer.getVisibility() == View.VISIBLE) {
                Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
                actionContainer.startAnimation(slideAnimation);
                slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        actionContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
        }
    }

    @Override
    public void share() {
        // For selected ids 123 and 456 the URI is sms:123;456.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "sms:" +TextUtils.join(";", getSelectedIds())));
        // The sms_body extra pre-fills the message with the app name string followed by the app
        // URL.
        intent.putExtra("sms_body", getString(R.string.welrilia_for_android) + " " + getString(R.string.app_url));
        startActivity(intent);
    }
    /**
     * Declared as an inner class so that getPicture can use the activity's content resolver.
     */
    public class ContacsBookItem extends FriendItemDataSource {

        public ContacsBookItem(String id, String name, String pictureUri) {
            super(id, name, pictureUri);
        }

        @Override
        public Bitmap getPicture() {
            // An empty URI or any exception leaves the result null, and ContactItemView then shows
            // the placeholder.
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(getPictureUri()))
                try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(getPictureUri()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return bitmap;
        }
    }

}
