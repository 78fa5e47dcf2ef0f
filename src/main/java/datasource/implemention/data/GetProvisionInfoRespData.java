package datasource.implemention.data;

/**
 * The data of a GetProvisionInfoResp reply from the device cloud.
 */
public class GetProvisionInfoRespData {
}
