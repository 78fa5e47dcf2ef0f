/*
 * Holds an IoTWakeUpData payload for mtopsdk; getData overrides BaseOutDo's accessor with this
 * type and yields null before setData.
 */
package datasource.implemention.response;

import datasource.implemention.data.IoTWakeUpData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IoTWakeUpResp extends BaseOutDo {
    private IoTWakeUpData data;

    public void setData(IoTWakeUpData data) {
        this.data = data;
    }

    @Override
    public IoTWakeUpData getData() {
        return this.data;
    }
}
