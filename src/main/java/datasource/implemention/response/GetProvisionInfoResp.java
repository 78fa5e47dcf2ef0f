/*
 * Wraps a GetProvisionInfoRespData payload as an mtopsdk BaseOutDo, so getData returns that type
 * directly instead of the base declaration's type.
 */
package datasource.implemention.response;

import datasource.implemention.data.GetProvisionInfoRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class GetProvisionInfoResp extends BaseOutDo {

    private GetProvisionInfoRespData data;

    public void setData(GetProvisionInfoRespData data) {
        this.data = data;
    }

    @Override
    public GetProvisionInfoRespData getData() {
        return this.data;
    }
}
