/*
 * Builds the app's side menu view and keeps its three sections filled: the user's own groups,
 * groups near the current location, and a list of settings and account rows. The constructor
 * inflates the layout, wires the search box and the section headers to a GroupSearchListener, then
 * calls reset(). Group data arrives asynchronously: resetGroups posts a delayed task that geocodes
 * the location and starts a gateway request, and gatewayHandler replaces the locally stored own
 * groups with the response before redrawing both group sections. Every row, whether a group or a
 * setting, is built by bindAbstractMenuItemToView and reports taps to the
 * MainMenuItemClickListener.
 */
package com.welrilia.activity.main.menu;

import android.location.Address;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welrilia.AppSettings;
import com.welrilia.activity.groups.MyGroups;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.api.gateways.group.GetGroupsGateway;
import com.welrilia.api.json_dal.group.GetGroupsJson;
import com.welrilia.bll.controllers.MyGroupsController;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.shealth.SHealthDataStore;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Callback;
import com.welrilia.utils.GeocoderHelper;
import com.welrilia.utils.Utils;
import com.welrilia.views.DisplayImageView;

import java.util.ArrayList;
import java.util.List;

public class MainMenu {


    /**
     * Caps the rows drawn in each group section. With five groups only the first three appear, and
     * the third one (index 2, since i + 1 == 3) is the row drawn with the alternate background.
     */
    private static final int MAX_GROUPS_TO_SHOW = 3;

    private MainActivity activity;
    private View menuView;
    private SearchView searchView;
    private LinearLayout myGroupsContainer;
    private LinearLayout nearbyGroupsContainer;
    private LinearLayout accountSettingsContainer;
    private MyGroupsController myGroupsController;
    private MainMenuItemClickListener mainMenuItemClickListener;

    /**
     * Receives the group request's result. Own groups are not drawn from the response directly:
     * the local store is wiped and refilled first, then resetMyGroupsContainer reads it back, so
     * the section shows whatever the store holds. A null result or a null payload leaves the store
     * and both sections as they were.
     */
    private DomainGatewayHandler<GetGroupsJson> gatewayHandler = new DomainGatewayHandler<GetGroupsJson>() {
        @Override
        public void handleDomainGatewayResult(DomainGatewayResult<GetGroupsJson> result) {
            if (result != null && result.getResult() != null) {

                // Cleared even when the response lists no own groups, so an empty own-groups list
                // empties the store and hides the My Groups header.
                myGroupsController.deleteAll();

                GetGroupsJson.MyGroupsJson myGroupsJson = result.getResult().getMyGroupsJson();
                if (myGroupsJson != null && myGroupsJson.getGroups() != null && myGroupsJson.getGroups().size() > 0) {
                    for (GetGroupsJson.Group item : myGroupsJson.getGroups()) {
                        myGroupsController.insert(new MyGroups(item.getId(), item.getFourSquareId(), item.getName(), item.getAddress(), item.getCity(), item.getState(), item.getCategories(), item.getThumbnailImageUrl(), item.getReportsCount(), item.getMembersCount(), item.getAdminsCount()));
                    }
                }
                resetMyGroupsContainer();
                // Nearby rows come from the response's top-level group list, not from its
                // own-groups part.
                addNearbyGroups(result.getResult().getGroups());
            }
        }
    };

    /**
     * Receives taps on rows: settings rows go to onMenuItemClick and group rows go to
     * onGroupItemClick.
     */
    public interface MainMenuItemClickListener {
        void onMenuItemClick(MenuItem menuItem);

        void onGroupItemClick(GroupItem groupItem);
    }

    /**
     * myGroupsOnly is true only from the My Groups header; submitting the search box and tapping
     * the nearby header both pass false.
     */
    public interface GroupSearchListener {
        void onGroupSearch(String searchText, boolean myGroupsOnly);
    }

    /**
     * Takes a MainActivity because the settings rows read its health data store. Ends by calling
     * reset(), which also schedules the first group request with no delay.
     */
    public MainMenu(MainActivity context, final GroupSearchListener groupSearchListener, MainMenuItemClickListener mainMenuItemClickListener) {
        this.activity = context;

        this.myGroupsController = new MyGroupsController();

        menuView = View.inflate(activity, R.layout.view_main_menu, null);
        searchView = (SearchView) menuView.findViewById(R.id.search_groups);
        myGroupsContainer = (LinearLayout) menuView.findViewById(R.id.my_groups_container);
        nearbyGroupsContainer = (LinearLayout) menuView.findViewById(R.id.nearby_groups_container);
        accountSettingsContainer = (LinearLayout) menuView.findViewById(R.id.account_settings_container);

        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search for groups...");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                FlurryAgent.logEvent("Search All Groups, Search button tapped");
                groupSearchListener.onGroupSearch(s, false);
                // Returning false lets the SearchView carry out its default submit handling after
                // the search has been forwarded.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Stored before reset() binds the rows, whose click handlers read this field at tap time.
        this.mainMenuItemClickListener = mainMenuItemClickListener;

        menuView.findViewById(R.id.my_groups_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("View All My Groups button tapped");
                // The header reuses whatever text is currently in the search box, which may be
                // empty.
                groupSearchListener.onGroupSearch(searchView.getQuery().toString(), true);
            }
        });

        menuView.findViewById(R.id.nearby_groups_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("View All Groups button tapped");
                groupSearchListener.onGroupSearch(searchView.getQuery().toString(), false);
            }
        });

        reset();
    }

    public View getView() {
        return menuView;
    }

    /**
     * Rebuilds every section from the current state: own groups from the local store, account rows
     * from login and coupon state, and a fresh group request. The query is cleared without being
     * submitted.
     */
    public void reset() {
        resetMyGroupsContainer();
        resetGroups(0);
        resetAccountSettingsContainer();
        searchView.setQuery("", false);
    }

    /**
     * delay is in milliseconds, as for Handler.postDelayed. The new Handler binds to the calling
     * thread's Looper, so this must be called on a thread that has one, such as the UI thread.
     */
    public void resetGroups(long delay) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Without a known location, groups are requested without a location filter
                if (MainActivity.getLocation() != null) {
                    // Geocoding answers through the callback. If it yields no address, no request
                    // is sent and the group sections keep their previous content.
                    GeocoderHelper.fetchAddress(activity, MainActivity.getLocation(), new Callback<Address>() {
                        @Override
                        public void call(Address address) {
                            if (address != null) {
                                // Forms a location string of region, city and country, for example
                                // "California, San Jose, United States". Any missing part appears
                                // as the text null.
                                String userLocationOnMap = address.getAdminArea() + ", " + address.getLocality() + ", " + address.getCountryName();
                                GetGroupsGateway getGroupsGateway = new GetGroupsGateway(userLocationOnMap, "", true);
                                getGroupsGateway.executeAsync(gatewayHandler);
                            }
                        }
                    });
                } else {
                    GetGroupsGateway getGroupsGateway = new GetGroupsGateway("", "", true);
                    getGroupsGateway.executeAsync(gatewayHandler);
                }

            }
        }, delay);
    }

    /**
     * Reads only the local store, not the network, so it shows the groups saved by the last
     * handled response. Logged-out users and users with no stored groups get an empty section with
     * its header hidden.
     */
    private void resetMyGroupsContainer() {
        myGroupsContainer.removeAllViews();

        View myGroupHeader = menuView.findViewById(R.id.my_groups_header);

        if (AppSettings.isLogged()) {
            List<GroupItem> groupItemList = getMyGroupsFromDB();

            if (groupItemList.size() > 0) {
                for (int i = 0; i < Math.min(MAX_GROUPS_TO_SHOW, groupItemList.size()); i++) {
                    bindAbstractMenuItemToView(myGroupsContainer, groupItemList.get(i), i + 1 == MAX_GROUPS_TO_SHOW);
                }

                myGroupHeader.setVisibility(View.VISIBLE);
            } else {
                myGroupHeader.setVisibility(View.GONE);
            }
        } else {
            myGroupHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilt on each reset so that the login/profile label, the coupon badge and the S Health row
     * follow the current state.
     */
    private void resetAccountSettingsContainer() {
        accountSettingsContainer.removeAllViews();

        List<MenuItem> menuItemList = getMenuItemList();

        for (MenuItem menuItem : menuItemList) {
            bindAbstractMenuItemToView(accountSettingsContainer, menuItem, false);
        }
    }

    /**
     * Always returns a list, which is empty when the store returns null or no rows.
     */
    private List<GroupItem> getMyGroupsFromDB() {
        List<MyGroups> myGroupsList = myGroupsController.loadAll();
        List<GroupItem> groupItems = new ArrayList<>();

        if (myGroupsList != null && myGroupsList.size() > 0) {
            for (MyGroups myGroup : myGroupsList) {
                groupItems.add(new GroupItem(myGroup));
            }
        }

        return groupItems;
    }

    /**
     * Rows use the group's address as subtext. The section follows the same cap and last-row
     * background rule as the own-groups section, and an empty list hides the header.
     */
    private void addNearbyGroups(List<GetGroupsJson.Group> groupItemList) {
        nearbyGroupsContainer.removeAllViews();
        if (groupItemList.size() > 0) {

            for (int i = 0; i < Math.min(MAX_GROUPS_TO_SHOW, groupItemList.size()); i++) {
                GetGroupsJson.Group group = groupItemList.get(i);
                String subText = group.getAddress();

                bindAbstractMenuItemToView(nearbyGroupsContainer, new GroupItem(group.getId(), group.getName(), group.getFourSquareId(), subText), i + 1 == MAX_GROUPS_TO_SHOW);
            }

            menuView.findViewById(R.id.nearby_groups_header).setVisibility(View.VISIBLE);
        } else {
            menuView.findViewById(R.id.nearby_groups_header).setVisibility(View.GONE);
        }
    }

    private List<MenuItem> getMenuItemList() {
        // Runs a blocking query against Parse's local datastore for coupons marked enabled. No
        // network call happens here.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Coupon").fromLocalDatastore().whereEqualTo("enabled", true);
        List<ParseObject> coupons = new ArrayList<>();
        try {
            coupons = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(MenuItem.ILLNESS_ID, "Illness Map", R.drawable.menu_icon_illness_map, "Menu Illness Map button tapped"));
        menuItems.add(new MenuItem(MenuItem.ALERT_ID, "Alert Settings", R.drawable.menu_icon_manage_alerts, "Menu Manage Alerts button tapped"));
        menuItems.add(new MenuItem(MenuItem.INVITE_ID, "Invite Friends", R.drawable.menu_icon_invite_friends, "Menu Invite button tapped"));
        // Special Offers appears only when there is at least one enabled coupon, and it shows
        // their number as its badge; for example, two coupons give a badge of 2.
        if (coupons != null && coupons.size() > 0) {
            menuItems.add(new MenuItem(MenuItem.SPECIAL_OFFERS_ID, "Special Offers", R.drawable.menu_icon_special_offers, coupons.size(), "Menu Special Offers button tapped"));
        }
        menuItems.add(new MenuItem(MenuItem.NOTIFICATION_ID, "Notifications", R.drawable.menu_icon_notifications, "Menu Notifications tapped"));
        menuItems.add(new MenuItem(MenuItem.ABOUT_ID, "About Us", R.drawable.menu_icon_about_us, "Menu About Us button tapped"));

        // Both labels share LOGIN_PROFILE_ID; only the text and the analytics event differ with
        // login state.
        if (AppSettings.isLogged()) {
            menuItems.add(new MenuItem(MenuItem.LOGIN_PROFILE_ID, "My Profile", R.drawable.menu_icon_my_profile, "Menu Profile button tapped"));
        } else {
            menuItems.add(new MenuItem(MenuItem.LOGIN_PROFILE_ID, "Login", R.drawable.menu_icon_my_profile, "Menu Log In button tapped"));
        }

        SHealthDataStore healthDataStore = activity.getHealthDataStore();

        // The S Health row is added only when the store can connect. Its label asks for
        // permissions once the user has been asked and the store is connected, and offers to
        // connect otherwise.
        if (healthDataStore.isConnectable()) {
            if (AppSettings.isSHealthNotificationAsked() && healthDataStore.isConnected()) {
                menuItems.add(new MenuItem(MenuItem.SHEALTH_ID, activity.getString(R.string.shealth_permissions), R.drawable.menu_icon_shealth, "Menu S Health Permissions button tapped"));
            } else
                menuItems.add(new MenuItem(MenuItem.SHEALTH_ID, activity.getString(R.string.connect_to_shealth), R.drawable.menu_icon_shealth, "Menu Connect to S Health button tapped"));
        }


        return menuItems;
    }

    /**
     * Inflates one row, fills it from a group item or a settings item and appends it to parent.
     * When removeBottomBorder is true, the row's background drawable is swapped.
     */
    private void bindAbstractMenuItemToView(LinearLayout parent, final AbstractMenuItem abstractMenuItem, boolean removeBottomBorder) {
        View view = View.inflate(activity, R.layout.view_menu_item, null);
        DisplayImageView imageView = (DisplayImageView) view.findViewById(R.id.drawer_item_left_image_view);
        TextView textView = (TextView) view.findViewById(R.id.drawer_item_text_view);
        TextView subTextView = (TextView) view.findViewById(R.id.drawer_item_subtext_view);
        TextView countTextView = (TextView) view.findViewById(R.id.menu_count_text_view);

        if (removeBottomBorder) {
            view.setBackgroundResource(R.drawable.bg_white_press_effect);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only settings rows log an analytics event on tap; group taps go straight to the
                // listener.
                if (abstractMenuItem instanceof MenuItem) {
                    FlurryAgent.logEvent(((MenuItem) abstractMenuItem).event);
                    mainMenuItemClickListener.onMenuItemClick((MenuItem) abstractMenuItem);
                } else if (abstractMenuItem instanceof GroupItem) {
                    mainMenuItemClickListener.onGroupItemClick((GroupItem) abstractMenuItem);
                }
            }
        });

        textView.setText(abstractMenuItem.getName());

        if (abstractMenuItem instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) abstractMenuItem;
            if (Utils.isEmpty(groupItem.getSubText())) {
                subTextView.setVisibility(View.GONE);
            } else {
                subTextView.setText(groupItem.getSubText());
                subTextView.setVisibility(View.VISIBLE);
            }
            if (!Utils.isEmpty(groupItem.getIcon())) {
                imageView.setVisibility(View.VISIBLE);
                imageView.displayImage(groupItem.getIcon());
            } else {
                ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).rightMargin = 0;
                imageView.setVisibility(View.INVISIBLE);
            }
        } else if (abstractMenuItem instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) abstractMenuItem;
            // An icon of 0 means there is no drawable, so the image is left in its layout default
            // state.
            if(menuItem.getIcon() != 0)
            {
                imageView.setImageResource(menuItem.getIcon());
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // The badge shows for any positive count, such as the coupon total; a count of zero hides
        // it.
        if (abstractMenuItem.getCount() > 0) {
            countTextView.setText(String.valueOf(abstractMenuItem.getCount()));
            countTextView.setVisibility(View.VISIBLE);
        } else {
            countTextView.setVisibility(View.GONE);
        }

        // Row height is fixed at 50dp, converted to pixels for the device density.
        parent.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixel(50));
    }
}
