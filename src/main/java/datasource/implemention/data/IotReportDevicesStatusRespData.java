package datasource.implemention.data;

/**
 * The data of a IotReportDevicesStatusResp reply from the device cloud.
 */
public class IotReportDevicesStatusRespData {
}
