// The stand-in server for tests and runs of the app: its player endpoints (login, player info).
// The app's real server can't be had; these answer from the players kept in StubState.
package ktvstub;

import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Scommon;

import java.util.Map;

/** Login and player info. */
public class PlayerEndpoints {

    private final StubState state;

    public PlayerEndpoints(StubState state) {
        this.state = state;
    }

    /** Puts this class's methods into the dispatch table. */
    public void addTo(Map<String, StubServer.Handler> table) {
        StubServer.Handler info = call -> playerInfo(call);
        table.put("/user/login", call -> login(call));
        table.put("/user/get_my_playerinfo", info);
        table.put("/cdn/user/get_playerinfo", info);
        table.put("/cdn/user/get_playerinfo/v02", info);
    }

    /**
     * Player.CLogin -> Player.SLogin. The player is the one with the caller's id when the caller
     * has one (pid > 0: a host account id or a player id), else the one made for the device's
     * imei. The first login makes the player and answers isFirst true.
     */
    Player.SLogin login(StubServer.Call call) throws Exception {
        Player.CLogin in = Player.CLogin.parseFrom(call.body);
        StubState.PlayerRecord p = call.pid > 0 ? state.player(call.pid) : state.playerByImei(in.getImei());
        boolean first = p == null;
        if (first) {
            p = state.addPlayer(call.pid > 0 ? call.pid : 0, in.getImei());
            p.nickname = in.getNickName().isEmpty() ? "player" + p.id : in.getNickName();
            p.sex = in.getSex();
            p.headImg = in.getHeadimg();
        }
        return Player.SLogin.newBuilder().setPlayerBase(playerBase(p)).setIsFirst(first).build();
    }

    /**
     * Player.CPlayerInfo -> Player.SPlayerInfo. A missing playerId means the caller.
     * An unknown player answers code {@link StubServer#CODE_NO_PLAYER}.
     */
    Player.SPlayerInfo playerInfo(StubServer.Call call) throws Exception {
        Player.CPlayerInfo in = Player.CPlayerInfo.parseFrom(call.body);
        StubState.PlayerRecord p = knownPlayer(in.getPlayerId() != 0 ? in.getPlayerId() : call.pid);
        return Player.SPlayerInfo.newBuilder()
                .setNickname(p.nickname)
                .setHeadimg(p.headImg)
                .setSex(p.sex)
                .setFansNum(state.fans(p.id).size())
                .setFollowNum(state.following(p.id).size())
                .setListenNum(state.listens(p.id))
                .setIsFx(p.isFx)
                .setIsStar(p.isStar).setShowFxIcon(p.showFxIcon()).setAuthExplain(p.authExplain)
                .build();
    }

    /** The player with this id; a protocol error when there is none. */
    StubState.PlayerRecord knownPlayer(int id) {
        StubState.PlayerRecord p = state.player(id);
        if (p == null) {
            throw new StubServer.ProtocolError(StubServer.CODE_NO_PLAYER, "no player " + id);
        }
        return p;
    }

    /** The PlayerBase the app shows for a player (used by every endpoint that lists players). */
    public static Scommon.PlayerBase playerBase(StubState.PlayerRecord p) {
        return Scommon.PlayerBase.newBuilder()
                .setPlayerId(p.id)
                .setNickname(p.nickname)
                .setHeadImg(p.headImg)
                .setSex(p.sex)
                .setIsStar(p.isStar)
                .setIsFx(p.isFx).setShowFxIcon(p.showFxIcon()).setAuthExplain(p.authExplain)
                .build();
    }
}
