package datasource.implemention.data;

/**
 * The data of a GetInfoByAuthInfoResp reply from the device cloud.
 */
public class GetInfoByAuthInfoRespData {
}
