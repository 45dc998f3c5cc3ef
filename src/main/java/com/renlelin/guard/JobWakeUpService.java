/*
 * startJob uses JobScheduler to run this service periodically. stopJob cancels the job through the
 * scheduler kept from startJob, so it does nothing if startJob never ran in this process.
 */
package com.renlelin.guard;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * 登录后定时唤醒应用进程的任务（每 15 分钟）；退出登录时停掉。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobWakeUpService extends JobService {
	private static final int JOB_ID = 1;
	private static JobScheduler jobScheduler;

	public static void startJob(Context context) {
		jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobWakeUpService.class))
				.setPeriodic(15 * 60 * 1000).build());
	}

	public static void stopJob() {
		if (jobScheduler != null) {
			jobScheduler.cancel(JOB_ID);
		}
	}

	/** 进程已被唤醒，任务本身没有别的事要做。 */
	@Override
	public boolean onStartJob(JobParameters params) {
		// Returning false tells the scheduler the work has already finished.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
