package datasource.implemention.data;

/**
 * The data of a IoTWakeUpResp reply from the device cloud.
 */
public class IoTWakeUpData {
}
