/*
 * Shows an illness forecast for a place and lets the user share it or change the place. The host
 * activity must implement both listener interfaces; onAttach checks this, and clicks are forwarded
 * to it. After the view is created, init looks up the views and wires the buttons, then
 * reloadForecast fetches a forecast asynchronously and updateForecast writes its words into three
 * labels and one joined sentence. The words field, kept from the last accepted result, is shared
 * by the orientation handler, which switches between the labels and the sentence, and by
 * buildShareMessage.
 */
package com.welrilia.forecast;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.gateways.forecast.GetForecastGateway;
import com.welrilia.api.json_dal.ForecastJson;
import com.welrilia.fragment.BaseSupportFragment;
import com.welrilia.gps.GPSTrackingNotifier;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForecastPanelFragment extends BaseSupportFragment {

    private TextView tvTitle;
    private ImageView ivFbShare;
    private ImageView ivTwitterShare;
    private ImageView ivTextShare;
    private ImageView ivChangeLocation;

    private ForecastSharingListener sharingListener;
    private ForecastPanelListener panelListener;

    private TextView tvLocation;
    private TextView tvNoLocation;
    private TextView tvSick;

    private TextView tvSick1;
    private TextView tvSick2;
    private TextView tvSick3;

    /**
     * Exactly the three word labels, in order; updateForecast fills them by index.
     */
    private ArrayList<TextView> labels;

    /**
     * Words of the last accepted forecast; null until one arrives.
     */
    private List<String> words;

    /**
     * Routes clicks from the share buttons, the change-location button and the no-location notice
     * to the host, each share button with its own message variant.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvNoLocationServices:
                    // Reachable only while the notice is visible; initViews hides it when GPS is
                    // on and reloadForecast always hides it.
                    GPSTrackingNotifier.showGpsActivity(getActivity());
                    break;
                case R.id.ivFbShare: // on share buttons clicked
                    sharingListener.onFacebookShareClicked(buildShareMessage(true,false));
                    break;
                case R.id.ivTwitterShare:
                    sharingListener.onTwitterShareClicked(buildShareMessage(false,true));
                    break;
                case R.id.ivTextShare:
                    sharingListener.onTextShareClicked(buildShareMessage(false,false));
                    break;
                case R.id.ivChangeLocation: // on change location
                    panelListener.startSearchLocationActivity();
                    break;
            }
        }
    };

    private final View.OnClickListener wordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the illness id set in updateForecast; e.g. a tag of 42 becomes "42" and
            // then 42L for the host.
            panelListener.onForecastIllnessClicked(Long.valueOf(v.getTag().toString()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached here; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_forecast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here because getView() returns the inflated layout only after
        // onCreateView.
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts must succeed, since the click listeners call these fields without null
        // checks; a host missing either interface fails at attach with a named message.
        try {
            panelListener = (ForecastPanelListener) activity;
            sharingListener = (ForecastSharingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    ForecastPanelListener.class.getSimpleName() + " and " +
                    ForecastSharingListener.class.getSimpleName());
        }
    }

    private void init() {
        initViews();
        initListeners();

        // Labels start hidden so nothing shows before a forecast arrives.
        makeLabelsGone();
    }

    private void makeLabelsGone() {
        for (TextView view : labels) {
            view.setVisibility(View.GONE);
        }
    }

    private void makeLabelsVisible() {
        for (TextView tv : labels) {
            if (!TextUtils.isEmpty(tv.getText())) {
                tv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps an empty label's space, so the filled ones stay in their slots.
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initViews() {
        tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
        tvSick = (TextView) getView().findViewById(R.id.tvSick);
        tvSick1 = (TextView) getView().findViewById(R.id.tvSick1);
        tvSick2 = (TextView) getView().findViewById(R.id.tvSick2);
        tvSick3 = (TextView) getView().findViewById(R.id.tvSick3);

        labels = new ArrayList<TextView>(Arrays.asList(tvSick1, tvSick2, tvSick3));

        tvLocation = (TextView) getView().findViewById(R.id.tvLocation);
        ivFbShare = (ImageView) getView().findViewById(R.id.ivFbShare);
        ivTwitterShare = (ImageView) getView().findViewById(R.id.ivTwitterShare);
        ivTextShare = (ImageView) getView().findViewById(R.id.ivTextShare);
        ivChangeLocation = (ImageView) getView().findViewById(R.id.ivChangeLocation);
        tvNoLocation = (TextView) getView().findViewById(R.id.tvNoLocationServices);

        // With GPS off the notice keeps the visibility set in the layout.
        if (GPSTrackingNotifier.isGpsEnabled(getActivity())) {
            tvNoLocation.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        ivFbShare.setOnClickListener(onClickListener);
        ivTwitterShare.setOnClickListener(onClickListener);
        ivTextShare.setOnClickListener(onClickListener);
        ivChangeLocation.setOnClickListener(onClickListener);
        tvNoLocation.setOnClickListener(onClickListener);
    }

    public void reloadForecast(LatLng latitudeLongitudeURLParam, String locationURLParam, String zipCode, String locationStringLabel) {
        tvNoLocation.setVisibility(View.GONE);//Otherwise, the tv IS visible.
        // An empty label keeps the previous place text, which buildShareMessage also reads.
        if (!TextUtils.isEmpty(locationStringLabel)) {
            tvLocation.setText(String.format(getResources().getString(R.string.forecast_place_label), locationStringLabel));
        }

        GetForecastGateway getForecastGateway = new GetForecastGateway(latitudeLongitudeURLParam, locationURLParam, zipCode);
        // The result arrives later; a null result or payload, or either error being set, leaves
        // the panel showing the previous forecast.
        getForecastGateway.executeAsync(new DomainGatewayHandler<ForecastJson>() {
            @Override
            public void handleDomainGatewayResult(DomainGatewayResult<ForecastJson> result) {
                if (result != null && result.getResult() != null && result.getError() == null && result.getGatewayError() == null) {
                    updateForecast(result.getResult());
                }
            }
        });
    }

    public void handleOrientationChange(int orientation) {
        orientationChangeHandler(orientation);
    }

    /**
     * Does nothing until a forecast with at least one word has loaded, so earlier calls leave the
     * layout unchanged.
     */
    private void orientationChangeHandler(int orientation) {
        if (words != null && words.size() >= 1) {
            // Landscape shows the joined sentence in tvSick, centered; any other orientation shows
            // the separate labels aligned to the start.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //expand forecast section if there is at least one result
                makeLabelsGone();
                tvSick.setVisibility(View.VISIBLE);
                tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                tvLocation.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                makeLabelsVisible();
                tvSick.setVisibility(View.GONE);
                tvTitle.setGravity(Gravity.START);
                tvLocation.setGravity(Gravity.START);
            }
        }
    }

    private void updateForecast(ForecastJson forecastJson) {

        // Words and ids are read as parallel lists: ids.get(i) belongs to words.get(i).
        if (forecastJson == null || forecastJson.getWords() == null || forecastJson.getIds() == null) {
            return;
        }

        // Stored before the labels change, so later shares and orientation switches use this
        // forecast.
        words = forecastJson.getWords();
        int totalWords = words.size();
        String commaSeparatedWords = "";
        // Labels past the new word count are emptied and hidden, so no word of an earlier place
        // stays shown or can be tapped for its illness.
        for (TextView label : labels) {
            label.setText("");
            label.setVisibility(View.GONE);
        }

        // For words A, B, C the sentence becomes "A, B and C"; two give "A and B", one gives "A",
        // none leaves it empty.
        for (int i = 0; i < totalWords; i++) {
            String word = Utils.toTitleCase(words.get(i));
            TextView textView = labels.get(i);

            textView.setText(word);
            textView.setTag(forecastJson.getIds().get(i));
            textView.setOnClickListener(wordClickListener);

            if (i == totalWords - 1) {
                commaSeparatedWords += word;
            } else if (i == totalWords - 2) {
                commaSeparatedWords += word + " and ";
            } else {
                commaSeparatedWords += word + ", ";
            }
        }

        tvSick.setText(commaSeparatedWords);

        // The callback can land after the fragment is detached, when getResources() would throw;
        // then the views are updated but the orientation layout is not applied.
        if (isAdded()) {
            orientationChangeHandler(getResources().getConfiguration().orientation);
        }
    }

    /**
     * The sentence part appears only when there are words and a place text; otherwise the message
     * is just the get-the-app text.
     */
    private String buildShareMessage(boolean isFacebookShare, boolean isTwitterShare) {
        StringBuilder messageBuilder = new StringBuilder();
        String locationString = tvLocation.getText().toString();
        if (words != null && words.size() > 0 && !TextUtils.isEmpty(locationString)) {
            // Only the first three words are used, joined differently from tvSick: two words give
            // "A, B", three give "A, B and C".
            messageBuilder.append(Utils.toTitleCase(words.get(0)));
            if (words.size() > 1) {
                messageBuilder.append(String.format(", %s", Utils.toTitleCase(words.get(1))));
                if (words.size() > 2) {
                    messageBuilder.append(String.format(" and %s", Utils.toTitleCase(words.get(2))));
                }
            } else {
                // With a single word, the label's leading "are" becomes "is" for singular
                // agreement; the place name after it is left as it is.
                locationString = locationString.replaceFirst("are", "is");
            }
            // Gives e.g. "A, B <place text>. " before the get-the-app part.
            messageBuilder.append(String.format(" %s. ", locationString));
        }
        String getTheApp = getString(R.string.get_the_app);
        // Twitter gets its own get-the-app wording; Facebook omits the app URL, while Twitter and
        // text append it after a space.
        if (isTwitterShare) {
            getTheApp = getString(R.string.get_the_app_twitter);
        }
        if (isFacebookShare) {
            messageBuilder.append(getTheApp);
        } else {
            messageBuilder.append(String.format("%s %s", getTheApp, getString(R.string.app_url)));
        }
        return messageBuilder.toString();
    }
}
