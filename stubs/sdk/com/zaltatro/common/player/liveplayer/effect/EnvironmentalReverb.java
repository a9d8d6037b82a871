// Stand-in for the native audio engine's reverb effect: keeps the preset on the PlayController
// stand-in, where getReverbPreset reads it back.
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class EnvironmentalReverb {
	private final PlayController pc;

	public EnvironmentalReverb(PlayController pc) {
		this.pc = pc;
	}

	public int reverbPreset(int preset) {
		pc.setReverbPreset(preset);
		return 0;
	}

	public int setArticulation() {
		return 0;
	}
}
