// Stand-in for the native audio engine's transposer: keeps the key shift on the PlayController
// stand-in, where getPitchSemiTones reads it back.
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class Transposer {
	private final PlayController pc;

	public Transposer(PlayController pc) {
		this.pc = pc;
	}

	public int setPitchSemiTones(int semiTones) {
		pc.setPitchSemiTones(semiTones);
		return 0;
	}
}
