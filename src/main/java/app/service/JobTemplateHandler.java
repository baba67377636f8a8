/*
 * Turns a page of job templates from a query into BWJobTemplate objects and hands the whole list
 * to the templates callback. A failure passes its message to onError.
 */
package app.service;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.JobTemplate;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class JobTemplateHandler implements PaginatedQueryHandler {

	public final JobService2.TemplatesCallback callback;


	public JobTemplateHandler(JobService2 jobService, JobService2.TemplatesCallback handler) {
		callback = handler;
	}

	@Override
	public void OnFail(int error, String message) {
		callback.onError(message);
	}

	@Override
	public void Result(int page, int pageSize, int totalCount, Object templateResults) {
		// The result must be a list of JobTemplate. Items are wrapped in order, and an empty page
		// gives an empty list.
		ArrayList<JobTemplate> tripsCollection = (ArrayList<JobTemplate>) templateResults;
		if (callback == null) {
			return;
		}
		ArrayList<BWJobTemplate> results = new ArrayList<>();
		for (Iterator<JobTemplate> iter = tripsCollection.iterator(); iter.hasNext(); ) {
			results.add(new BWJobTemplate(iter.next()));
		}

		callback.onTemplates(results);
	}
}
