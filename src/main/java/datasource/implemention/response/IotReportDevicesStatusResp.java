/*
 * Stores an IotReportDevicesStatusRespData payload in an mtopsdk BaseOutDo, so callers read it
 * through getData, which overrides the base accessor and is null until set.
 */
package datasource.implemention.response;

import datasource.implemention.data.IotReportDevicesStatusRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotReportDevicesStatusResp extends BaseOutDo {

    private IotReportDevicesStatusRespData data;

    public void setData(IotReportDevicesStatusRespData data) {
        this.data = data;
    }

    @Override
    public IotReportDevicesStatusRespData getData() {
        return this.data;
    }
}
