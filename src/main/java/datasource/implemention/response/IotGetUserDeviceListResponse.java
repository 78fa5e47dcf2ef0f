/*
 * Carries an IotGetUserDeviceListRespData payload in an mtopsdk BaseOutDo; getData overrides the
 * base accessor with this type and returns the last value set.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotGetUserDeviceListRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotGetUserDeviceListResponse extends BaseOutDo {

    private IotGetUserDeviceListRespData data;

    public void setData(IotGetUserDeviceListRespData data) {
        this.data = data;
    }

    @Override
    public IotGetUserDeviceListRespData getData() {
        return this.data;
    }
}
