/*
 * Wraps an IotGetListDeviceBaseInfoWithStatusRespData payload as an mtopsdk BaseOutDo; the
 * overriding getData returns this concrete type, and it stays null until setData stores a value.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotGetListDeviceBaseInfoWithStatusRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotGetListDeviceBaseInfoWithStatusResp extends BaseOutDo {

    private IotGetListDeviceBaseInfoWithStatusRespData data;

    public void setData(IotGetListDeviceBaseInfoWithStatusRespData data) {
        this.data = data;
    }

    @Override
    public IotGetListDeviceBaseInfoWithStatusRespData getData() {
        return this.data;
    }
}
