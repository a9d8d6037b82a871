package com.zaltatro.common.utils.env;

import com.zaltatro.common.player.liveplayer.PlayController;

/**
 * Whether the device can record and play back takes.
 */
public class EnvChecker {

    /** True when the audio engine's libraries load. */
    public static boolean isReady() {
        return PlayController.loadLibs();
    }
}
