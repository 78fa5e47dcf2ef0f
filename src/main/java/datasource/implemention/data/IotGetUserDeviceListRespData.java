package datasource.implemention.data;

/**
 * The data of a IotGetUserDeviceListResponse reply from the device cloud.
 */
public class IotGetUserDeviceListRespData {
}
