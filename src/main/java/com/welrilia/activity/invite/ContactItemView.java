/*
 * A list row that shows a friend's name, an optional number, a selection checkbox and a rounded
 * picture loaded off the UI thread. setItem binds a FriendItemDataSource. When the picture URI
 * differs from the one already shown, it puts up a shared grey placeholder from ImageCache and
 * starts an AsyncTask. That task applies its bitmap only if the row still shows the same URI.
 * setContactSelected writes the checkbox and the item's flag together, so a rebind does not undo
 * the user's choice.
 */
package com.welrilia.activity.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilia.activity.main.maker.ImageCache;
import com.welrilia.welrilia.R;
import com.welrilia.utils.ImageHelper;
import com.welrilia.utils.Utils;

public class ContactItemView extends RelativeLayout {

  /**
   * Memory-cache key under which one grey placeholder bitmap is stored and shared by every row.
   */
  private static final String CONTACT_PLACEHOLDER = "CONTACT_PLACEHOLDER";

  private ImageView ivPicture;
  private TextView tvName;
  private TextView tvNumber;
  private CheckBox chSelected;
  private FriendItemDataSource item;
  /**
   * URI of the picture this row currently shows; it lets a recycled row skip reloading the same
   * picture, and it lets a late background result detect that the row has moved on.
   */
  private String pictureUri;

  public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public ContactItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ContactItemView(Context context) {
    super(context);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_contact_item, this);
    ivPicture = (ImageView) findViewById(R.id.ivPicture);
      tvName = (TextView) findViewById(R.id.tvName);
      chSelected = (CheckBox) findViewById(R.id.chSelected);
      tvNumber = (TextView) findViewById(R.id.tvNumber);
  }

  public void setItem(FriendItemDataSource item) {
    this.item = item;
      tvName.setText(item.getName());
      if (item.showSelection()){
          chSelected.setVisibility(VISIBLE);
      } else{
          chSelected.setVisibility(INVISIBLE);
      }
      
      // Facebook items carry a Graph id rather than a phone number, so the number line is hidden
      // for them, just as for an empty id.
      if (!Utils.isEmpty(item.getId()) && !(item instanceof FacebookFriendsActivity.FacebookItem)) {
          tvNumber.setVisibility(VISIBLE);
          tvNumber.setText(item.getId());
      } else {
          tvNumber.setVisibility(GONE);
      }
      chSelected.setChecked(item.isSelected());


    // A null or changed URI shows the placeholder at once, rounded with a radius of half the image
    // size, then starts the async load; an unchanged URI keeps the current image.
    if (pictureUri==null || !pictureUri.equals(item.getPictureUri())) {
      pictureUri = item.getPictureUri();
      ivPicture.setImageBitmap(ImageHelper.getRoundedCornerBitmap(getPlaceholderBitmap(), getImageSize()/2));
      new LoadBitmapTast(item).execute();
    }
  }

  private int getImageSize() {
    return getResources().getDimensionPixelSize(R.dimen.contact_image_size);
  }

  private Bitmap getPlaceholderBitmap() {
    int size = getImageSize();
    Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(CONTACT_PLACEHOLDER);
    // The placeholder is built only on a cache miss, as a square of the contact image dimension
    // filled light grey.
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
      bitmap.eraseColor(Color.LTGRAY);
      ImageCache.getInstance().addBitmapToMemoryCache(CONTACT_PLACEHOLDER, bitmap);
    }
    return bitmap;
  }

    /**
     * The item's flag is set as well because setItem copies item.isSelected back into the checkbox
     * on every rebind, so changing only the checkbox would be lost.
     */
    public void setContactSelected(boolean checked) {
        chSelected.setChecked(checked);
        item.setSelected(checked);
    }

    public boolean isContactSelected() {
      return chSelected.isChecked();
    }

    private class LoadBitmapTast extends AsyncTask<Void, Void, Bitmap> {
    private FriendItemDataSource item;

    public LoadBitmapTast(FriendItemDataSource item) {
      this.item = item;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      // Runs off the UI thread because getPicture implementations read from the content resolver
      // or fetch over the network.
      return item.getPicture();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // The row may show another picture by now.
      if (!TextUtils.equals(item.getPictureUri(), pictureUri)) return;
      int size = getImageSize();
      // A null result, such as a missing or unreadable picture, falls back to the placeholder.
      Bitmap bitmap = result == null ? getPlaceholderBitmap() : result;
      ivPicture.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap, size/2));
    }
  }
}
