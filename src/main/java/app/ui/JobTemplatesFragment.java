/*
 * Lists job templates and creates a job from the one the user taps. setupView reads the parent job
 * and organization ids from the arguments, shows the loading indicator and asks FleetManager for
 * templates. It asks either for the given organization or for every organization in the profile,
 * and a JobTemplateCallback receives the templates. Tapping a row hides the list again and asks
 * FleetManager to create a job from that template for the current account. A JobLinkHandler
 * carries the parent job id and a ResultCountCallback for the result.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolia.datamodel.BWJobTemplate;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import app.common.Account;
import app.common.TypefaceCache;
import app.service.JobLinkHandler;
import app.service.JobService2;
import app.service.JobTemplateHandler;
import app.service.ServiceFactory;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Objects;

public class JobTemplatesFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TemplateAdapter adapter;
    public int parentJobId = -1;
    public int orgId = -1;
    /**
     * The adapter is given this same list object, so whatever the list holds is what the rows
     * show.
     */
    public ArrayList<BWJobTemplate> templates = new ArrayList<>();

    @Override
    public void setupView(ServiceFactory serviceFactory, View rootView) {

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new TemplateAdapter(templates);
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.av_loading_indicator);
        progressBar.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments keep -1 for both ids.
            parentJobId = bundle.getInt("KeyParentJobId", -1);
            orgId = bundle.getInt("KeyOrgId", -1);
        }

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        ArrayList<Integer> orgs = new ArrayList<>();
        // Only a positive organization id limits the query to that one organization. A value of -1
        // or 0 queries every organization from the profile service, and an empty membership list
        // sends an empty list.
        if (orgId > 0)
            orgs.add(orgId);
        else {
            ArrayList<BWOrganization> memberships = this.getProfileService().getOrganizations();
            for (BWOrganization org : memberships) {
                orgs.add(org.getId());
            }
        }

        JobService2 settingsManager = this.getSettingsManager();
        JobTemplateCallback templateCallback = new JobTemplateCallback(this);
        Objects.requireNonNull(settingsManager);
        JobTemplateHandler templateHandler = new JobTemplateHandler(settingsManager, templateCallback);
        FleetManager.GetJobTemplates(orgs, 1, 100, templateHandler);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_create_job;
    }

    /**
     * The adapter is a raw RecyclerView.Adapter, so onBindViewHolder casts each holder to the
     * TemplateHolder that onCreateViewHolder always returns.
     */
    public class TemplateAdapter extends RecyclerView.Adapter {

        public ArrayList<BWJobTemplate> templates;

        public TemplateAdapter(ArrayList<BWJobTemplate> templateList) {
            super();
            this.templates = templateList;
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TemplateHolder h = (TemplateHolder) holder;
            BWJobTemplate template = templates.get(position);

            h.titleView.setText(template.getTitle());
            // Storing the template on the holder is what tells the click listener which template
            // to use.
            h.template = template;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.fragment_job_template_item, viewGroup, false);

            return new TemplateHolder(view);
        }

        public class TemplateHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public BWJobTemplate template;

            public TemplateHolder(View itemView) {
                super(itemView);

                Typeface bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

                titleView = itemView.findViewById(R.id.text_view);
                titleView.setTypeface(bold);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A holder that has not been bound yet has no template and ignores taps.
                        if (template != null) {
                            JobTemplatesFragment frag1 = getAdapter().getFragment();

                            final int parentId = frag1.parentJobId;

                            // The list is hidden and the indicator shown while the creation
                            // request runs, reusing the loading state from setupView.
                            frag1.progressBar.setVisibility(View.VISIBLE);
                            frag1.recyclerView.setVisibility(View.GONE);

                            Account account = Account.getInstance(frag1.getContext());
                            // The consumer id is narrowed to int for the CreateJob call.
                            int id = (int) account.getConsumerId();
                            long dueDate;
                            // A schedulable template gets a due date of 0, and any other template
                            // is due its estimated duration from now. For example, 90 minutes
                            // gives 90 × 60 × 1000 = 5,400,000 ms, computed in int and then added
                            // to the current time in milliseconds.
                            if (template.isSchedulable()) {
                                dueDate = 0;
                            } else {
                                long now = System.currentTimeMillis();
                                int minutes = template.getTimeEstimateMinutes();
                                int millis = minutes * 60 * 1000;
                                dueDate = now + millis;
                            }

                            long templateId = template.getId();

                            final ResultCountCallback countCallback = new ResultCountCallback(frag1);
                            JobService2 settingsManager = frag1.getSettingsManager();
                            Objects.requireNonNull(settingsManager);
                            // The parent job id goes to the handler, not to CreateJob.
                            JobLinkHandler linkHandler = new JobLinkHandler(settingsManager, parentId, countCallback);
                            FleetManager.CreateJob(id, templateId, dueDate, linkHandler);
                        }
                    }
                });
            }

            /**
             * getAdapter and getFragment reach the enclosing instances from the anonymous click
             * listener.
             */
            final TemplateAdapter getAdapter() {
                return TemplateAdapter.this;
            }
        }

        final JobTemplatesFragment getFragment() {
            return JobTemplatesFragment.this;
        }
    }
}
