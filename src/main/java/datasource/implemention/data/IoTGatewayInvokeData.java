package datasource.implemention.data;

/**
 * The data of a IotGatewayInvokeEventResp reply from the device cloud.
 */
public class IoTGatewayInvokeData {
}
