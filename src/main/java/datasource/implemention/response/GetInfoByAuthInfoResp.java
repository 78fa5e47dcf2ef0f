/*
 * Carries a GetInfoByAuthInfoRespData payload in an mtopsdk BaseOutDo; setData stores it and the
 * overriding getData returns it typed, or null if never set.
 */
package datasource.implemention.response;

import datasource.implemention.data.GetInfoByAuthInfoRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class GetInfoByAuthInfoResp extends BaseOutDo {

    private GetInfoByAuthInfoRespData data;

    public void setData(GetInfoByAuthInfoRespData data) {
        this.data = data;
    }

    @Override
    public GetInfoByAuthInfoRespData getData() {
        return this.data;
    }
}
