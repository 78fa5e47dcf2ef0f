/*
 * Holds one ConfigurationRespData payload as an mtopsdk BaseOutDo; getData overrides the base
 * accessor with that concrete type and returns null until setData runs.
 */
package datasource.implemention.response;

import datasource.implemention.data.ConfigurationRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class ConfigurationResp extends BaseOutDo {

    private ConfigurationRespData data;

    public void setData(ConfigurationRespData data) {
        this.data = data;
    }

    @Override
    public ConfigurationRespData getData() {
        return this.data;
    }
}
