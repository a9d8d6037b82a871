// The stand-in server for tests and runs of the app: its message endpoints (my messages, sending
// one, deleting one, system messages).
// The app's real server can't be had; these answer from the inboxes kept in StubState.
package ktvstub;

import com.google.protobuf.Message;
import com.zaltatro.proto.sing.News;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A player's inbox gets a message when someone comments on, praises or forwards the player's
 * opus or forward, answers the player's comment, follows the player, or sends one
 * (send_message). System messages are the same for every player.
 */
public class MessageEndpoints {

    /** The player has no message with that time. */
    public static final int CODE_NO_MESSAGE = 26;
    /** Messages per page (the app stops paging at a shorter one). */
    static final int PAGE = 20;

    private final StubState state;

    public MessageEndpoints(StubState state) {
        this.state = state;
    }

    /** Puts this class's methods into the dispatch table. */
    public void addTo(Map<String, StubServer.Handler> table) {
        table.put("/user/myMessage", call -> myMessages(call));
        table.put("/delete/myMessage", call -> deleteMessage(call));
        table.put("/send_message", call -> sendMessage(call));
        StubServer.Handler sys = call -> systemMessages(call);
        table.put("/system/sysMessage", sys);
        table.put("/cdn/user/sysMessage", sys);
    }

    /**
     * Puts a message (action: see StubState.MessageRecord) from fromId into the inbox of toId,
     * about the opus or forward o (null: none). Nobody is told about what he did himself.
     *
     * @return the message, or null when none was made
     */
    static StubState.MessageRecord notify(StubState state, int toId, int fromId, int action, StubState.OpusRecord o) {
        if (toId == fromId || state.player(toId) == null) {
            return null;
        }
        StubState.MessageRecord m = state.addMessage(toId, fromId, action);
        if (o != null && o.type == StubState.TYPE_FORWARD) {
            m.opusId = o.parentId;
            m.forwardOpusId = o.id;
        } else if (o != null) {
            m.opusId = o.id;
        }
        return m;
    }

    /**
     * News.CMyMessage -> News.SMyMessage: the caller's messages, newest first, those before
     * startTime when it is set, a page of them. isFocus is the caller's follow status toward
     * the sender.
     */
    News.SMyMessage myMessages(StubServer.Call call) throws Exception {
        News.CMyMessage in = News.CMyMessage.parseFrom(call.body);
        StubState.PlayerRecord me = SocialEndpoints.caller(state, call);
        List<StubState.MessageRecord> before = new ArrayList<StubState.MessageRecord>();
        for (StubState.MessageRecord m : state.messages(me.id)) {
            if (in.getStartTime() <= 0 || m.time < in.getStartTime()) {
                before.add(m);
            }
        }
        News.SMyMessage.Builder out = News.SMyMessage.newBuilder();
        for (StubState.MessageRecord m : OpusEndpoints.first(before, PAGE)) {
            News.MyMessage.Builder b = News.MyMessage.newBuilder()
                    .setContent(m.content)
                    .setTime(m.time)
                    .setAction(m.action)
                    .setIsFocus(SocialEndpoints.focusStatus(state, me.id, m.fromId));
            StubState.PlayerRecord from = state.player(m.fromId);
            if (from != null) {
                b.setPlayerBase(PlayerEndpoints.playerBase(from));
            }
            StubState.OpusRecord o = state.opus(m.opusId);
            if (o != null) {
                b.setOpusId(o.id).setOpusName(o.name);
            }
            if (m.forwardOpusId > 0) {
                b.setForwardOpusId(m.forwardOpusId);
            }
            if (m.commentId > 0) {
                b.setCommentId(m.commentId);
            }
            out.addMyMsg(b);
        }
        return out.build();
    }

    /** News.CDelMyMessage -> no body: removes the caller's message with that time. */
    Message deleteMessage(StubServer.Call call) throws Exception {
        News.CDelMyMessage in = News.CDelMyMessage.parseFrom(call.body);
        StubState.PlayerRecord me = SocialEndpoints.caller(state, call);
        if (!state.deleteMessage(me.id, in.getTime())) {
            throw new StubServer.ProtocolError(CODE_NO_MESSAGE, "no message at " + in.getTime());
        }
        return null;
    }

    /**
     * News.CSendMessage -> no body: the caller sends the target a message of type 8 (asks for
     * photos), 9 (asks for the contact), 10 (gives the caller's contact, which must be set) or
     * 11 (asks to fill in the profile); the type is the message's action.
     */
    Message sendMessage(StubServer.Call call) throws Exception {
        News.CSendMessage in = News.CSendMessage.parseFrom(call.body);
        StubState.PlayerRecord me = SocialEndpoints.caller(state, call);
        StubState.PlayerRecord to = SocialEndpoints.knownPlayer(state, in.getTargetPlayerId());
        String content;
        switch (in.getMessageType()) {
            case 8:
                content = "想看看你的照片，上传几张吧";
                break;
            case 9:
                content = "想知道你的联系方式";
                break;
            case 10:
                if (me.detail.getContact().trim().isEmpty()) {
                    throw new StubServer.ProtocolError(OpusEndpoints.CODE_BAD_INPUT, "no contact to send");
                }
                content = "我的联系方式：" + me.detail.getContact();
                break;
            case 11:
                content = "想多了解你，完善一下资料吧";
                break;
            default:
                throw new StubServer.ProtocolError(OpusEndpoints.CODE_BAD_INPUT, "unknown message type " + in.getMessageType());
        }
        StubState.MessageRecord m = notify(state, to.id, me.id, in.getMessageType(), null);
        if (m == null) {
            throw new StubServer.ProtocolError(SocialEndpoints.CODE_SELF, "can't send yourself a message");
        }
        m.content = content;
        return null;
    }

    /** News.CSysMessage -> News.SSysMessage: newest first, those before startTime when it is set, a page of them. */
    News.SSysMessage systemMessages(StubServer.Call call) throws Exception {
        News.CSysMessage in = News.CSysMessage.parseFrom(call.body);
        List<StubState.SysMessageRecord> before = new ArrayList<StubState.SysMessageRecord>();
        for (StubState.SysMessageRecord m : state.systemMessages()) {
            if (in.getStartTime() <= 0 || m.time < in.getStartTime()) {
                before.add(m);
            }
        }
        News.SSysMessage.Builder out = News.SSysMessage.newBuilder();
        for (StubState.SysMessageRecord m : OpusEndpoints.first(before, PAGE)) {
            out.addSysMsg(News.SysMessage.newBuilder().setContent(m.content).setTime(m.time));
        }
        return out.build();
    }
}
