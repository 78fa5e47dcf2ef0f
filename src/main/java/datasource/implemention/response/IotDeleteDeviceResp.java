/*
 * Carries one IotDeleteDeviceRespData payload as an mtopsdk BaseOutDo, returned by the overriding
 * getData, which is null until setData is called.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotDeleteDeviceRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotDeleteDeviceResp extends BaseOutDo {

    private IotDeleteDeviceRespData data;

    public void setData(IotDeleteDeviceRespData data) {
        this.data = data;
    }

    @Override
    public IotDeleteDeviceRespData getData() {
        return this.data;
    }
}
