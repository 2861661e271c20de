/*
 * Downloads illness markers near a point for the given illness ids and stores each one not already
 * present locally. Each run builds a new gateway from the constructor values, and only newly
 * inserted illnesses reach the listener.
 */
package com.welrilia.download;

import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.gateways.illness.LoadMarkersGateway;
import com.welrilia.api.json_dal.IllnessJson;
import com.welrilia.bll.controllers.IllnessController;
import com.welrilia.dal.entities.illness.Illness;

import java.util.List;

public class IllnessDownloader extends AbstractEntitiesGatewayDownloader<Illness, IllnessJson> {
    private final List<Long> sickIds;
    private final LatLng latLng;
    private final int limit;
    private final float scale;
    private final IllnessController illnessController;

    public IllnessDownloader(List<Long> sickIds, LatLng latLng, int limit, float scale) {
        super();
        this.sickIds = sickIds;
        this.latLng = latLng;
        this.limit = limit;
        this.scale = scale;
        illnessController = new IllnessController();
    }

    @Override
    protected WelriliaSetResultGateway<IllnessJson> getGateway() {
        return new LoadMarkersGateway(sickIds, latLng, limit, scale);
    }

    /**
     * Returns null for a remote id that is already stored, so the base class skips it. Example: a
     * response with ids 5 and 7 where 5 exists inserts and reports only 7. The JSON id becomes the
     * entity's remote id.
     */
    @Override
    protected Illness mapFromJsonEntityToEntity(IllnessJson illnessJson) {
        Illness illness = null;
        if (!illnessController.isExists(illnessJson.getId())) {
            illness = new Illness();
            illness.setRemoteId(illnessJson.getId());
            illness.setIllnessFormId(illnessJson.getIllnessFormId());
            illness.setIllnessWord(illnessJson.getIllnessWord());
            illness.setLat(illnessJson.getLat());
            illness.setLon(illnessJson.getLon());
            illness.setTimeStamp(illnessJson.getTimeStamp());
            illnessController.insert(illness);
        }
        return illness;
    }
}
