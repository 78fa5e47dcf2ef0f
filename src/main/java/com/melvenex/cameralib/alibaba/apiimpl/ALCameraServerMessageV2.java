/*
 * Subclass that adds nothing, so it behaves exactly like ALCameraServerMessage.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

public class ALCameraServerMessageV2 extends ALCameraServerMessage {

}
