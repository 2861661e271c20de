package com.welrilia.welcome;

/**
 * Immutable description of one welcome slide: the image and two text resource ids, plus whether
 * each of the Next, Invite and Later controls is shown.
 */
public class PagerSlide {

    private final int imageResourceId;

    private final int upperTitleResourceId;

    private final int titleResourceId;

    private final boolean btnNextVisible;
    private final boolean btnInviteVisible;
    /**
     * When false, Later becomes INVISIBLE and keeps its space, while Next and Invite become GONE
     * and collapse.
     */
    private final boolean tvLaterVisible;

    /**
     * @param imageResourceId  identifier of slide image
     * @param titleResourceId  identifier of title text
     * @param tvLaterVisible   determines is view should be visible
     * @param btnInviteVisible determines is view should be visible
     */
    public PagerSlide(int imageResourceId, int upperTitleResourceId, int titleResourceId, boolean btnNextVisible, boolean btnInviteVisible,
                      boolean tvLaterVisible) {
        this.imageResourceId = imageResourceId;
        this.upperTitleResourceId = upperTitleResourceId;
        this.titleResourceId = titleResourceId;
        this.btnNextVisible = btnNextVisible;
        this.btnInviteVisible = btnInviteVisible;
        this.tvLaterVisible = tvLaterVisible;
    }

    /**
     * Returns imageResourceId.
     */
    public int getSlideResourceId() {
        return imageResourceId;
    }

    public int getUpperTitleResourceId() {
        return upperTitleResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public boolean isBtnNextVisible() {
        return btnNextVisible;
    }

    public boolean isBtnInviteVisible() {
        return btnInviteVisible;
    }

    public boolean isTvLaterVisible() {
        return tvLaterVisible;
    }
}
