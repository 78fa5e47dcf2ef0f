/*
 * Two String constants used as media type tags, one text, one multi.
 */
package com.veldevan.netkit.constant;

public interface ILMediaType {
    String TYPE_TEXT = "TEXT_MEDIA";
    String TYPE_MULTI = "MULTI_MEDIA";
}
