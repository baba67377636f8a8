/*
 * Looks up a loaded job by its id for the job screens.
 */
package app.service;

import com.talvolia.datamodel.BWJob;

/**
 * Where the job screens read a loaded job from; JobService2 is the one source.
 */
public interface JobDataSource {

    public BWJob getJobById(int jobId);

}
