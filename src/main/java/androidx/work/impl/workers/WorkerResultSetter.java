/*
 * Hands a worker's result future to the constraint-tracking worker under that worker's lock, so
 * the unmet-constraints check and the action taken on it happen as one step.
 */
package androidx.work.impl.workers;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class WorkerResultSetter implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ListenableFuture<ListenableWorker.Result> result;

    public WorkerResultSetter(ConstraintTrackingWorker constraintTrackingWorker, ListenableFuture<ListenableWorker.Result> result) {
        this.worker = constraintTrackingWorker;
        this.result = result;
    }

    @Override
    public void run() {
        ConstraintTrackingWorker constraintTrackingWorker = worker;
        // While the lock is held, the constraint flag cannot change between the check and either
        // the retry or the forwarding of the result.
        synchronized (constraintTrackingWorker.mLock) {
            if (constraintTrackingWorker.mAreConstraintsUnmet) {
                constraintTrackingWorker.setFutureRetry();
            } else {
                constraintTrackingWorker.mFuture.setFuture(this.result);
            }
            return;
        }
    }
}
