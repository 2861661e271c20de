/*
 * Map marker carrying a sponsor's remote id, contact and display data, link and image strings, an
 * advertiser id and a status. SponsoredMarkersDownloader copies every one of these fields from the
 * JSON unchanged. onUpgrade adds the advertiser, offer and status columns when upgrading from
 * versions 4 to 7.
 */
package com.welrilia.dal.interfaces.illness;

public interface ISponsoredMarker extends IAbstractMapMarker {

    long getRemoteId();

    void setRemoteId(long remoteId);

    String getPhone();

    void setPhone(String phone);

    String getTitle();

    void setTitle(String title);

    String getDisplayText();

    void setDisplayText(String displayText);

    String getUrlLink();

    void setUrlLink(String urlLink);

    String getUrl();

    void setUrl(String url);

    String getPopupLogo();

    void setPopupLogo(String popupLogo);

    String getMarkerImg();

    void setMarkerImg(String markerImg);

    int getAdvertiserId();

    void setAdvertiserId(int advertiserId);

    String getSpecialOffersLink();

    void setSpecialOffersLink(String offersLink);

    String getSpecialOffersImg();

    void setSpecialOffersImg(String offersImg);

    String getStatus();

    void setStatus(String status);
}
