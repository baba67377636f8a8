package app.work;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import futures.ResultFuture;

public class WorkerResultSetter implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ResultFuture result;

    public WorkerResultSetter(ConstraintTrackingWorker constraintTrackingWorker, ResultFuture result) {
        this.worker = constraintTrackingWorker;
        this.result = result;
    }

    @Override
    public void run() {
        ConstraintTrackingWorker constraintTrackingWorker = worker;
        // The check and the call that follows run under one lock, so code holding the same lock
        // cannot change the flag in between.
        synchronized (constraintTrackingWorker.c) {
            if (constraintTrackingWorker.d) {
                constraintTrackingWorker.b();
            } else {
                constraintTrackingWorker.e.l(this.result);
            }
            return;
        }
    }
}
