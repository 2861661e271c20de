package com.welrilia.activity.invite;

import android.graphics.Bitmap;

/**
 * One row of the friends lists: an id (a phone number or a Facebook id), a name, a picture and
 * whether the row is selected.
 */
public abstract class FriendItemDataSource {

    private String id;
    private String name;
    private String pictureUri;
    private boolean selected;

    public FriendItemDataSource(String id, String name, String pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Whether the row shows its selection box.
     */
    public boolean showSelection() {
        return true;
    }

    /**
     * Called off the main thread by ContactItemView; null keeps the placeholder.
     */
    public abstract Bitmap getPicture();
}
