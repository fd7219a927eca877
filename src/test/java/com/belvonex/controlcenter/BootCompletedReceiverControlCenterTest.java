/*
 * Checks that the boot-completed broadcast queues a job instead of starting the control center's
 * service directly, and that running that job's work then starts SlideOutService. The test first
 * looks up the pending job, then plays the system's part by creating the job service and handing
 * it an intent.
 */
package com.belvonex.controlcenter;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.belvonex.controlcenter.service.SlideOutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverControlCenterTest {

    @Test
    public void bootQueuesTheJobWhichStartsTheService() {
        Context app = RuntimeEnvironment.getApplication();
        new BootCompletedReceiverControlCenter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The job is looked up by id 100, and getPendingJob returns null when no job has that id,
        // so the receiver has to schedule under exactly this id.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100);
        assertEquals(BootCompletedJobIntentService.class.getName(), job.getService().getClassName());

        // The system runs the queued work.
        BootCompletedJobIntentService jobService = Robolectric.buildService(BootCompletedJobIntentService.class).create().get();
        // onHandleWork is called directly with an intent aimed at SlideOutService; the assertion
        // then reads the next service the application was asked to start.
        jobService.onHandleWork(new Intent(app, SlideOutService.class));
        assertEquals(SlideOutService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
