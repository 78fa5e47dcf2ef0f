/*
 * Keeps an IotDeviceControlRespData payload in an mtopsdk BaseOutDo; getData narrows the base
 * accessor to this type and returns whatever setData last stored.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotDeviceControlRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotDeviceControlResp extends BaseOutDo {

    private IotDeviceControlRespData data;

    public void setData(IotDeviceControlRespData data) {
        this.data = data;
    }

    @Override
    public IotDeviceControlRespData getData() {
        return this.data;
    }
}
