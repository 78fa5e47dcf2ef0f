/*
 * Relative endpoint paths for the rn version-info queries and the download-URL request.
 */
package app.rn.api;

public interface RnApiPaths {

    String QUERY_VERSION_INFO = "api/app/rn/queryVersionInfo";
    String QUERY_VERSION_INFO_V2 = "api/app/rn/v2/queryVersionInfo";
    String GET_DOWNLOAD_URL = "api/app/rn/getDownLoadUrl";
}
