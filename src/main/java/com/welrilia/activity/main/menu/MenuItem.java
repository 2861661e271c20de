/*
 * A settings row for the main menu, holding a numeric id for its action, a label, a drawable icon,
 * an optional badge count and an analytics event name.
 */
package com.welrilia.activity.main.menu;

public class MenuItem extends AbstractMenuItem<Integer> {
    /**
     * Ids let the click listener tell rows apart; Login and My Profile both use LOGIN_PROFILE_ID.
     */
    public static final int ILLNESS_ID = 1;
    public static final int ALERT_ID = 2;
    public static final int INVITE_ID = 3;
    public static final int NOTIFICATION_ID = 4;
    public static final int SPECIAL_OFFERS_ID = 5;
    public static final int ABOUT_ID = 6;
    public static final int LOGIN_PROFILE_ID = 7;
    public static final int SHEALTH_ID = 8;
    public String event;


    public MenuItem(Integer id, String name, int icon, String event) {
        super(id, name, icon);
        this.event = event;
    }
    public MenuItem(Integer id, String name, int icon, int count, String event) {
        super(id, name, icon,count);
        this.event = event;
    }

}
