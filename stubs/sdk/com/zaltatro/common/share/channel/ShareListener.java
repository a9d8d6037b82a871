// Part of the stand-in for the share channels (WeChat, QQ, QZone), which are not in this tree:
// how a channel tells the app a share's outcome.
package com.zaltatro.common.share.channel;

public interface ShareListener {
    void onComplete(CompleteMessage msg);

    void onError(ErrorMessage msg);

    void onCancel(CancelMessage msg);
}
