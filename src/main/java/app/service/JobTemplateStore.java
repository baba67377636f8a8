/*
 * Receives the loaded job templates and replaces the whole list in the service's templates field.
 * Errors leave the old list in place.
 */
package app.service;

import com.talvolia.datamodel.BWJobTemplate;

import java.util.ArrayList;

/**
 * Keeps the loaded job templates in JobService2.templates, where the filter reads them.
 */
public class JobTemplateStore implements JobService2.TemplatesCallback {

    public final JobService2 service;

    public JobTemplateStore(JobService2 service) {
        this.service = service;
    }

    @Override
    public void onError(String errorMessage) {
    }

    @Override
    public void onTemplates(ArrayList<BWJobTemplate> templates) {
        service.templates = templates;
    }
}
