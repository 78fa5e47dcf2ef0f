/*
 * Stores an IotCustomGroupControllRespData payload in an mtopsdk BaseOutDo; setData assigns it,
 * and the overriding getData returns it with that concrete type.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotCustomGroupControllRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotCustomGroupControlResp extends BaseOutDo {

    private IotCustomGroupControllRespData data;

    public void setData(IotCustomGroupControllRespData data) {
        this.data = data;
    }

    @Override
    public IotCustomGroupControllRespData getData() {
        return this.data;
    }
}
