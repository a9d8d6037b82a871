/*
 * Decides whether an event statistic is sent when send-all is off: four type codes always pass,
 * eleven others pass only when InputMethodUtils.isRandomHit(10) returns true, and any other code
 * never does.
 */
package com.zaltatro.ktv.statistics;

import android.content.Context;

import com.zaltatro.common.utils.InputMethodUtils;

/**
 * 事件统计任务
 */
public class EventStatisticsTask extends ParamStatisticsTask {

	public EventStatisticsTask(Context context, StatisticsData statisticsData) {
		super(context, statisticsData);
	}

	@Override
	protected boolean isImportantEvent() {

		boolean enoughRandom = false;
		int type = statisticsData.type;
		switch (type) {
		case 10018:
		case 10019:
		case 10022:
		case 10026:
			return true;

		case 10020:
		case 10021:
		case 10023:
		case 10024:
		case 10025:
		case 10027:
		case 10028:
		case 10029:
		case 10030:
		case 10031:
		case 10032:
			return InputMethodUtils
					.isRandomHit(10);
			
		default:
			break;
		}
		return enoughRandom;
	}
}
