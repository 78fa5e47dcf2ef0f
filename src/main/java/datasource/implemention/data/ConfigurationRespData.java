package datasource.implemention.data;

/**
 * The data of a ConfigurationResp reply from the device cloud.
 */
public class ConfigurationRespData {
}
