package datasource.implemention.data;

/**
 * The data of a IotProvisionCompleteResp reply from the device cloud.
 */
public class IotProvisionCompleteRespData {
}
