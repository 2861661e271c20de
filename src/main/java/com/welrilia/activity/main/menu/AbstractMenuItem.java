/*
 * Holds the id, label, icon and count shown for a menu entry; the type parameter is shared by the
 * id and the icon.
 */
package com.welrilia.activity.main.menu;

public abstract class AbstractMenuItem<T> {
    
    protected T id;
    protected String name;
    protected T icon;
    protected int count;

    /**
     * Entries created without a count start at 0.
     */
    protected AbstractMenuItem(T id, String name, T icon) {
        this(id, name, icon, 0);
    }
    
    protected AbstractMenuItem(T id, String name, T icon, int count) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.count = count;
    }
    
    public T getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public T getIcon() {
        return icon;
    }
    
    public int getCount() {
        return count;
    }


}
