/*
 * Adds display text and a description to an Identifiable id.
 */
package com.welrilia.activity.filter;

public interface Filterable extends Identifiable {
    String getText();
    String getDescription();
}
