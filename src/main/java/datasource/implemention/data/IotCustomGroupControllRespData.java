package datasource.implemention.data;

/**
 * The data of a IotCustomGroupControlResp reply from the device cloud.
 */
public class IotCustomGroupControllRespData {
}
