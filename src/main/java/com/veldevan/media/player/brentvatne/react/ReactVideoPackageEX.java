package com.veldevan.media.player.brentvatne.react;

import com.brentvatne.react.ReactVideoPackage;

/**
 * The app's registration of the React Native video package, next to the community one in the
 * runtime's package list; it brings the same modules and views.
 */
public class ReactVideoPackageEX extends ReactVideoPackage {
}
