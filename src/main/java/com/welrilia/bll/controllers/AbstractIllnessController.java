/*
 * Shared controller base restricted to AbstractIllness entities, adding nothing to
 * EntityController.
 */
package com.welrilia.bll.controllers;

import com.welrilia.dal.entities.illness.AbstractIllness;

public abstract class AbstractIllnessController<T extends AbstractIllness> extends
        EntityController<T> {
}
