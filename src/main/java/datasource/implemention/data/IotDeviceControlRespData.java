package datasource.implemention.data;

/**
 * The data of a IotDeviceControlResp reply from the device cloud.
 */
public class IotDeviceControlRespData {
}
