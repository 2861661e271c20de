/*
 * Plain controller for KeyValue entities using only the inherited operations.
 */
package com.welrilia.bll.controllers;

import com.welrilia.dal.entities.KeyValue;

public class KeyValueController extends EntityController<KeyValue> {
}
