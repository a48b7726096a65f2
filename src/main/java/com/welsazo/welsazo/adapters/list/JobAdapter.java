/*
 * Displays jobs as rows with company, location, address, job number, notes and scheduled date;
 * rows have no click handling. onBindViewHolder builds a one-line address from two parts and
 * reformats the scheduled date for display.
 */
package com.welsazo.welsazo.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.viewmodels.JobViewModel;

import org.joda.time.DateTime;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder>
{
    /**
     * Held by reference, so the owner must call a notify method after changing it.
     */
    public List<JobViewModel> jobs;

    public JobAdapter(List<JobViewModel> jobs)
    {
        this.jobs = jobs;
    }


    @Override
    public int getItemCount() {
        return jobs.size();
    }


    @Override
    public void onBindViewHolder(JobViewHolder holder, final int position)
    {
        JobViewModel model = jobs.get(position);

        holder.txtCompanyName.setText(model.company_Name);
        holder.txtLocationName.setText(model.location_Name);

        // Each non-empty part gets ", " after it. Address A and postcode P give "A, P, ", only P
        // gives "P, ", and both empty give "", which the length check leaves alone.
        String fullAddress = (model.address_1.isEmpty() ? "" : model.address_1 + ", ") +
                (model.postcode.isEmpty() ? "" : model.postcode + ", ");

        // Drop the trailing ", "
        if (fullAddress.length() > 0)
            fullAddress = fullAddress.substring(0, fullAddress.length() - 2);

        holder.txtJobNo.setText(model.job_No);
        holder.txtAddress.setText(fullAddress);
        holder.txtNotes.setText(model.notes);

        // parseDate accepts ISO-8601 or slash-separated year/month/day text; either way the row
        // shows day/month/year.
        DateTime date = Shared.parseDate(model.scheduled_Date);

        String formattedDate = date.toString("dd/MM/yyyy");
        holder.txtScheduledDate.setText(formattedDate);
    }


    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_job, parent, false);

        return new JobViewHolder(view);
    }


    /**
     * Caches the six text views, found once per inflated row.
     */
    public class JobViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView txtCompanyName;
        protected TextView txtLocationName;
        protected TextView txtAddress;
        protected TextView txtJobNo;
        protected TextView txtScheduledDate;
        protected TextView txtNotes;

        public JobViewHolder(View v)
        {
            super(v);

            txtCompanyName = (TextView)  v.findViewById(R.id.txtCompanyName);
            txtLocationName = (TextView)  v.findViewById(R.id.txtLocationName);
            txtAddress = (TextView)  v.findViewById(R.id.txtAddress);
            txtJobNo = (TextView)  v.findViewById(R.id.txtJobNo);
            txtScheduledDate = (TextView) v.findViewById(R.id.txtScheduledDate);
            txtNotes = (TextView)  v.findViewById(R.id.txtNotes);
        }
    }
}
