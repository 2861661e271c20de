/*
 * Downloads all illness forms and rebuilds the local forms and their illness links from them. On a
 * successful response both tables are emptied first. Each form is then inserted, followed by one
 * link row for each illness id it lists.
 */
package com.welrilia.download;

import android.text.TextUtils;

import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.gateways.illness.IllnessFormLoadingGateway;
import com.welrilia.api.json_dal.IllnessFormJson;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.IllnessToIllnessFormController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.dal.entities.IllnessToIllnessForm;
import com.welrilia.db.WelriliaDatabase;

public class IllnessFormDownloader extends AbstractEntitiesGatewayDownloader<IllnessForm, IllnessFormJson> {
    private IllnessFormController illnessFormController;
    private IllnessToIllnessFormController illnessToIllnessFormController;

    public IllnessFormDownloader() {
        illnessFormController = new IllnessFormController();
        illnessToIllnessFormController = new IllnessToIllnessFormController();
    }

    @Override
    protected WelriliaSetResultGateway<IllnessFormJson> getGateway() {
        return new IllnessFormLoadingGateway();
    }

    @Override
    protected IllnessForm mapFromJsonEntityToEntity(IllnessFormJson j) {
        IllnessForm illnessForm = new IllnessForm();
        illnessForm.setName(j.getName());
        illnessForm.setDescription(j.getDescription());
        // A form is a group only when it has more than one id and a non-empty description. Ids [3,
        // 4] with a description give true, and ids [3] give false.
        illnessForm.setGroup(j.getIds().size() > 1 && !TextUtils.isEmpty(j.getDescription()));
        // Stored before the links so that each link references the saved form.
        illnessFormController.insertOrUpdate(illnessForm);

        for (Long id : j.getIds()) {
            IllnessToIllnessForm link = new IllnessToIllnessForm();
            link.setIllnessForm(illnessForm);
            link.setIllnessId(id);
            illnessToIllnessFormController.insertOrUpdate(link);
        }
        return illnessForm;
    }

    /**
     * Runs before any mapping, so the old forms and links disappear only after the server has
     * answered. The link table is reset before the form table.
     */
    @Override
    protected void onDownloadingSuccessful() {
        super.onDownloadingSuccessful();
        WelriliaDatabase.getInstance().clearTables(IllnessToIllnessForm.class, IllnessForm.class);
    }
}
