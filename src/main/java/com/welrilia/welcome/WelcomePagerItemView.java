/*
 * Builds one welcome page from an image, two title strings and three visibility flags. It inflates
 * its layout into itself and fills the views. Every tap is routed through one shared click
 * listener to the IWelcomePageListener: Invite and Later map to their own callbacks, and anything
 * else counts as Next.
 */
package com.welrilia.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilia.welrilia.R;

public class WelcomePagerItemView extends LinearLayout {

    private IWelcomePageListener listener;
    private TextView tvLater;
    private Button btnInvite;
    private Button btnNext;
    /**
     * The page's root group; it is made clickable so a tap anywhere on the page reaches the shared
     * listener.
     */
    private ViewGroup viewContainer;


    public WelcomePagerItemView(Context context, int imageResId, int upperTitleResId, int titleResId, boolean isBtnNextVisible, boolean isBtnInviteVisible,
                                boolean isTvLaterVisible) {
        super(context);
        init(imageResId, upperTitleResId, titleResId, isBtnNextVisible, isBtnInviteVisible, isTvLaterVisible);
    }

    private void init(int imageResId, int upperTitleResId, int titleResId, boolean isBtnNextVisible, boolean isBtnInviteVisible, boolean isTvLaterVisible) {
        // Must run first, because the lookups below search the children that inflation adds.
        inflateLayout();

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageResource(imageResId);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(titleResId);

        TextView tvUpperTitle = (TextView) findViewById(R.id.tvUpperTitle);
        tvUpperTitle.setText(upperTitleResId);

        viewContainer = (ViewGroup) findViewById(R.id.welcomePagerMainViewGroup);
        // Without this, taps on empty page areas would not produce the Next callback that the else
        // branch gives them.
        viewContainer.setClickable(true);

        tvLater = (TextView) findViewById(R.id.tvLater);
        // INVISIBLE keeps Later's space in the layout, while the buttons below use GONE and
        // collapse.
        tvLater.setVisibility(isTvLaterVisible ? VISIBLE : INVISIBLE);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setVisibility(isBtnNextVisible ? VISIBLE : GONE);

        btnInvite = (Button) findViewById(R.id.btnInvite);
        btnInvite.setVisibility(isBtnInviteVisible ? VISIBLE : GONE);

        setListeners();
    }

    private void setListeners() {
        viewContainer.setOnClickListener(clickButtonsListener);
        btnInvite.setOnClickListener(clickButtonsListener);
        tvLater.setOnClickListener(clickButtonsListener);
        btnNext.setOnClickListener(clickButtonsListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init calls setListeners.
     */
    private final OnClickListener clickButtonsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener is set.
            if (listener != null) {
                if (view.getId() == R.id.btnInvite) {
                    listener.onInviteBtnClicked();
                } else if (view.getId() == R.id.tvLater) {
                    listener.onTvLaterClicked();
                } else {
                    listener.onNextBtnClicked();
                }
            }
        }
    };

    private void inflateLayout() {
        // Attaching to this LinearLayout makes the inflated views its children, so the
        // findViewById calls in init find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_welcome_pager_item_view, this, true);
    }

    public void setWelcomePageListener(IWelcomePageListener listener) {
        this.listener = listener;
    }
}
