// Stand-in for the Facebook SDK 4: com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

	private final Uri contentUrl;
	private final String contentDescription;
	private final String contentTitle;
	private final String placeId;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		contentDescription = builder.contentDescription;
		contentTitle = builder.contentTitle;
		placeId = builder.placeId;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getPlaceId() {
		return placeId;
	}

	public static final class Builder {

		private Uri contentUrl;
		private String contentDescription;
		private String contentTitle;
		private String placeId;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setPlaceId(String placeId) {
			this.placeId = placeId;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
