/*
 * Marker type with no members; RecordInfo implements it for setRecordInfo.
 */
package com.veldevan.mp4;

public interface IRecordInfo {
}
