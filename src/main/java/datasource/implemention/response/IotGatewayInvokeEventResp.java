/*
 * Holds an IoTGatewayInvokeData payload as an mtopsdk BaseOutDo; setData assigns it and the
 * overriding getData hands it back typed, null if unset.
 */
package datasource.implemention.response;

import datasource.implemention.data.IoTGatewayInvokeData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotGatewayInvokeEventResp extends BaseOutDo {
    private IoTGatewayInvokeData data;

    public void setData(IoTGatewayInvokeData data) {
        this.data = data;
    }

    @Override
    public IoTGatewayInvokeData getData() {
        return this.data;
    }
}
