package datasource.implemention.data;

/**
 * The data of a IotDeleteDeviceResp reply from the device cloud.
 */
public class IotDeleteDeviceRespData {
}
