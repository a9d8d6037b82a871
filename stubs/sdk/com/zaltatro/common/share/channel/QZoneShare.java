// Stand-in for the QZone share channel (QZoneShare over the QQ SDK), which is not in this tree:
// it behaves as QQShare does (same ktv.qq setting).
package com.zaltatro.common.share.channel;

public class QZoneShare extends QQShare {
}
