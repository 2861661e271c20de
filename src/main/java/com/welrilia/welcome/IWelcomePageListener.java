package com.welrilia.welcome;

/**
 * Callbacks from a welcome slide; any tap other than Invite or Later arrives as Next.
 */
public interface IWelcomePageListener {

    /**
     * Occurs after user click on Next button.
     */
    void onNextBtnClicked();

    /**
     * Occurs after user click on Later button.
     */
    void onTvLaterClicked();

    /**
     * Occurs after user click on Invite button.
     */
    void onInviteBtnClicked();

}
