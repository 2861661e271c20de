/*
 * Plain controller for SavedLocation entities using only the inherited operations.
 */
package com.welrilia.bll.controllers;

import com.welrilia.activity.searchlocation.SavedLocation;

public class LocationsController extends EntityController<SavedLocation> {
}
