/*
 * Plain controller for MyGroups entities using only the inherited operations.
 */
package com.welrilia.bll.controllers;

import com.welrilia.activity.groups.MyGroups;

public class MyGroupsController extends EntityController<MyGroups> {

}
