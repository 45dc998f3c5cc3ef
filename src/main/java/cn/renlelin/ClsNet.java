/*
 * Holds the whiteboard connection's card info, course info and current room. The two room methods
 * only update room and return 0. The nested classes are inner, so instances need an enclosing
 * ClsNet.
 */
package cn.renlelin;

import java.io.Serializable;

/**
 * 电子白板（陪护）网络连接：名片信息、点播课信息和白板房间的应答。
 * 白板服务不在本应用内，只记下所在的房间。
 */
public class ClsNet {
	public TNConnEventData_UserCardInfo data_UserCardInfo = new TNConnEventData_UserCardInfo();
	public Serializable recordCourseInfo2;
	/** 所在的白板房间（0 表示没有）。 */
	public long room = 0;

	public class TNConnEventData_UserCardInfo {
		/** 1 学生，2 老师。 */
		public int identity = 1;
		public String schoolid = "0";
	}

	public class TNConnEventData_SeatWorkInfo {
		public int seatworkid;
	}

	public int NConnSetMyAppStatus(long handle, int status) {
		return 0;
	}

	public int NConnReplyEboardInvitation(long handle, long jid, int type, boolean accept, String jos) {
		// Accepting stores the inviter id jid as the room. Declining resets it to 0, the same
		// value EConnLeaveRoom sets.
		room = accept ? jid : 0;
		return 0;
	}

	public int EConnLeaveRoom(long handle) {
		room = 0;
		return 0;
	}
}
