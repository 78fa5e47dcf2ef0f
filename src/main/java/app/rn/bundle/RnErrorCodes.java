/*
 * String error codes for a failed firmware-info query and a failed rn start.
 */
package app.rn.bundle;

public interface RnErrorCodes {

    String QUERY_FIRMWARE_INFO_FAIL = "query_firmware_infoFail";
    String STAR_RN_FAIL = "star_Rn_Fail";
}
