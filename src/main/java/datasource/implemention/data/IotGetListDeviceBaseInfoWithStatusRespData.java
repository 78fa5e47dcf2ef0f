package datasource.implemention.data;

/**
 * The data of a IotGetListDeviceBaseInfoWithStatusResp reply from the device cloud.
 */
public class IotGetListDeviceBaseInfoWithStatusRespData {
}
