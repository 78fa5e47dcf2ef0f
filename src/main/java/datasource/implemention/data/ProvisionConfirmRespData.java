package datasource.implemention.data;

/**
 * The data of a ProvisionConfirmResp reply from the device cloud.
 */
public class ProvisionConfirmRespData {
}
