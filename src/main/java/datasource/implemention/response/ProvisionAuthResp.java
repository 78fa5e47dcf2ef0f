/*
 * Wraps a ProvisionAuthRespData payload as an mtopsdk BaseOutDo; getData narrows the base accessor
 * to this type and returns what setData last assigned.
 */
package datasource.implemention.response;

import datasource.implemention.data.ProvisionAuthRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class ProvisionAuthResp extends BaseOutDo {

    private ProvisionAuthRespData data;

    public void setData(ProvisionAuthRespData data) {
        this.data = data;
    }

    @Override
    public ProvisionAuthRespData getData() {
        return this.data;
    }
}
