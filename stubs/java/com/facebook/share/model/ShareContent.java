// Stand-in for the Facebook SDK 4: com.facebook.share.model.ShareContent, what a ShareDialog
// shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
