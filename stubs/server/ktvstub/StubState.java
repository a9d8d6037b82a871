// The stand-in server for tests and runs of the app: this is its state, kept in memory only.
// The app's real server can't be had; StubServer answers the app's requests from what is kept here.
package ktvstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server knows: the players (and, later, follows, opus, comments ...).
 * Every method is synchronized; StubServer also runs each handler while holding this object,
 * so a handler may read and change several things as one step.
 */
public class StubState {

    /** The id the first player made by device (imei) gets; later ones count up from it. */
    public static final int FIRST_PLAYER_ID = 1000000;

    /** One player as the server keeps it. */
    public static class PlayerRecord {
        public final int id;
        public String nickname = "";
        /** 0, 1 or 2, as the app sends it. */
        public int sex;
        public String headImg = "";
        /** The device the player was first seen on ("" when not known). */
        public String imei = "";
        public int isFx;
        public int isStar;
        /** When the player was made, in milliseconds since the epoch. */
        public final long created;

        PlayerRecord(int id, long created) {
            this.id = id;
            this.created = created;
        }

        @Override
        public String toString() {
            return "player " + id + " (" + nickname + ")";
        }
    }

    private final Map<Integer, PlayerRecord> players = new LinkedHashMap<Integer, PlayerRecord>();
    private final Map<String, PlayerRecord> playersByImei = new HashMap<String, PlayerRecord>();
    private int nextPlayerId = FIRST_PLAYER_ID;

    /** The player with this id, or null. */
    public synchronized PlayerRecord player(int id) {
        return players.get(id);
    }

    /** The player that was made for this device (see {@link #addPlayer}), or null. */
    public synchronized PlayerRecord playerByImei(String imei) {
        return playersByImei.get(imei == null ? "" : imei);
    }

    /**
     * Makes a player. With id > 0 (a host account id) the player gets that id; otherwise it gets
     * the next free id from the counter and is found again by its imei.
     *
     * @throws IllegalStateException when a player with that id is there already
     */
    public synchronized PlayerRecord addPlayer(int id, String imei) {
        boolean byDevice = id <= 0;
        if (byDevice) {
            while (players.containsKey(nextPlayerId)) {
                nextPlayerId++;
            }
            id = nextPlayerId++;
        } else if (players.containsKey(id)) {
            throw new IllegalStateException("player " + id + " exists");
        }
        PlayerRecord p = new PlayerRecord(id, System.currentTimeMillis());
        p.imei = imei == null ? "" : imei;
        players.put(id, p);
        if (byDevice) {
            playersByImei.put(p.imei, p);
        }
        return p;
    }

    /** Every player, oldest first. */
    public synchronized List<PlayerRecord> players() {
        return new ArrayList<PlayerRecord>(players.values());
    }
}
