/*
 * Gives an object a long unique id through getUniqueId.
 */
package com.welrilia.activity.filter;

public interface Identifiable {
    long getUniqueId();
}
