/*
 * Round-trips a Star.StarInfo with a nested Scommon.PlayerBase through protobuf bytes. Equality
 * and the nested nickname must survive, and the player field's message type must be PlayerBase's
 * own descriptor.
 */
package com.zaltatro.proto.sing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StarTest {

    @Test
    public void starInfoRoundTripsWithItsPlayer() throws Exception {
        Star.StarInfo info = Star.StarInfo.newBuilder()
                .setPlayer(Scommon.PlayerBase.newBuilder().setPlayerId(7).setNickname("star"))
                .setOpusId(99L).setOpusName("song").build();
        Star.StarInfo back = Star.StarInfo.parseFrom(info.toByteArray());
        assertEquals(info, back);
        assertEquals("star", back.getPlayer().getNickname());
        assertEquals(Scommon.PlayerBase.getDescriptor(),
                Star.StarInfo.getDescriptor().findFieldByName("player").getMessageType());
    }
}
