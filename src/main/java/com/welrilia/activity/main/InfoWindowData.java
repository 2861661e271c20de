/*
 * Pairs a numeric type code with a long id in two public mutable fields.
 */
package com.welrilia.activity.main;

public class InfoWindowData {
    public long id;

    public int type;

    public InfoWindowData(int type, long id) {
        this.type = type;
        this.id = id;
    }
}
