/*
 * Holds one IotProvisionCompleteRespData payload as an mtopsdk BaseOutDo; setData stores it and
 * the overriding getData returns it typed, or null before any set.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotProvisionCompleteRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotProvisionCompleteResp extends BaseOutDo {

    private IotProvisionCompleteRespData data;

    public void setData(IotProvisionCompleteRespData data) {
        this.data = data;
    }

    @Override
    public IotProvisionCompleteRespData getData() {
        return this.data;
    }
}
