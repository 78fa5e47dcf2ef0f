/*
 * Carries a ProvisionConfirmRespData payload in an mtopsdk BaseOutDo; setData assigns it and the
 * overriding getData returns it typed, null if never set.
 */
package datasource.implemention.response;

import datasource.implemention.data.ProvisionConfirmRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class ProvisionConfirmResp extends BaseOutDo {

    private ProvisionConfirmRespData data;

    public void setData(ProvisionConfirmRespData data) {
        this.data = data;
    }

    @Override
    public ProvisionConfirmRespData getData() {
        return this.data;
    }
}
