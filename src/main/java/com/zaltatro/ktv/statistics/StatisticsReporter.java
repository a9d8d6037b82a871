/*
 * Static entry points that wrap an event type, and optionally a para value, in an
 * EventStatisticsTask and hand it to RequestExecutor. The success variants set state 1 and the
 * failure variants state 0. Each call first logs the type under the tag KtvStatisticsUtil. The
 * task keeps the application context rather than the caller's. Whether anything is sent is decided
 * later, when the task runs its checks.
 */
package com.zaltatro.ktv.statistics;

import android.content.Context;

import com.zaltatro.common.request.RequestExecutor;
import com.zaltatro.common.utils.LogUtils;

/**
 * 报告统计事件
 */
public class StatisticsReporter {

	/**
	 * 事件成功
	 */
	public static void reportSuccess(Context context, int type) {
		LogUtils.debug("KtvStatisticsUtil",
				"SuccessStatistics: " + type);
		StatisticsData statisticsData = new StatisticsData(type, 1);
		EventStatisticsTask statisticsTask = new EventStatisticsTask(
				context.getApplicationContext(), statisticsData);
		RequestExecutor.execute(statisticsTask);
	}

	/**
	 * 事件失败
	 */
	public static void reportFail(Context context, int type) {
		LogUtils.debug("KtvStatisticsUtil",
				"FailStatistics: " + type);
		StatisticsData statisticsData = new StatisticsData(type, 0);
		EventStatisticsTask statisticsTask = new EventStatisticsTask(
				context.getApplicationContext(), statisticsData);
		RequestExecutor.execute(statisticsTask);
	}

	/**
	 * 事件成功
	 */
	public static void reportSuccess(Context context, int type, int para) {
		LogUtils.debug("KtvStatisticsUtil",
				"SuccessStatistics: " + type);
		// para is carried through StatisticsData into the request's para parameter.
		StatisticsData statisticsData = new StatisticsData(type, 1, para);
		EventStatisticsTask statisticsTask = new EventStatisticsTask(
				context.getApplicationContext(), statisticsData);
		RequestExecutor.execute(statisticsTask);
	}

	/**
	 * 事件失败
	 */
	public static void reportFail(Context context, int type, int para) {
		LogUtils.debug("KtvStatisticsUtil",
				"FailStatistics: " + type);
		StatisticsData statisticsData = new StatisticsData(type, 0, para);
		EventStatisticsTask statisticsTask = new EventStatisticsTask(
				context.getApplicationContext(), statisticsData);
		RequestExecutor.execute(statisticsTask);
	}

}
