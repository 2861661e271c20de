/*
 * Adapts an illness form to a row of the alerts list, using its first illness id as the row id.
 */
package com.welrilia.alerts;

import com.welrilia.activity.filter.Filterable;
import com.welrilia.dal.entities.IllnessForm;

import java.util.List;

public class IllnessFormWrapper implements Filterable {

	private final IllnessForm illnessForm;

	public IllnessFormWrapper(IllnessForm illnessForm) {
		this.illnessForm = illnessForm;
	}

	public IllnessForm getIllnessForm() {
		return illnessForm;
	}

	@Override
	public long getUniqueId() {
        List<Long> ids = illnessForm.getIllnessIds();
		// A form with ids [7, 9] gets id 7. An empty id list gives 0.
		return ids.size() > 0 ? ids.get(0) : 0 ;
	}

	@Override
	public String getText() {
		return illnessForm.getText();
	}

	@Override
	public String getDescription() {
		return illnessForm.getDescription();
	}
}
