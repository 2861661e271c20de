/*
 * Plain controller for the illness-to-form link table, used as a join source.
 */
package com.welrilia.bll.controllers;

import com.welrilia.dal.entities.IllnessToIllnessForm;

public class IllnessToIllnessFormController extends
        EntityController<IllnessToIllnessForm> {
}
