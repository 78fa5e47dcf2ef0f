package datasource.implemention.data;

/**
 * The data of a ProvisionAuthResp reply from the device cloud.
 */
public class ProvisionAuthRespData {
}
