/*
 * Shows each breakdown fault with its action taken, remarks and hours in a row from
 * row_breakdown_inspection_fault. Tapping a row passes its position to the OnItemClickListener,
 * which gets only the position, not the fault. The list is held by reference, so changes to it
 * need a notify call.
 */
package com.welsazo.welsazo.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.Breakdown_Inspection_Fault;

import java.util.List;

public class FaultAdapter extends RecyclerView.Adapter<FaultAdapter.FaultViewHolder>
{
    public List<Breakdown_Inspection_Fault> dataList;
    OnItemClickListener listener;

    public FaultAdapter(List<Breakdown_Inspection_Fault> dataList, OnItemClickListener listener)
    {
        this.dataList = dataList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    @Override
    public void onBindViewHolder(FaultViewHolder holder, final int position)
    {
        Breakdown_Inspection_Fault model = dataList.get(position);

        holder.txtFault.setText(model.fault);
        holder.txtActionTaken.setText(model.action_Taken);
        holder.txtRemarks.setText(model.remarks);
        // Converted to text first, because an int passed to setText would be read as a string
        // resource id.
        holder.txtHours.setText(String.valueOf(model.hours));

        // Set on every bind because holders are recycled; the click reports the position captured
        // at bind time.
        holder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.rowClicked(position);
            }
        });
    }


    @Override
    public FaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching, as RecyclerView adds the row itself; parent supplies the
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_breakdown_inspection_fault, parent, false);

        return new FaultViewHolder(view);
    }


    /**
     * Holds the four text views and the clickable row, found once per inflated view.
     */
    public class FaultViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView txtFault;
        protected TextView txtActionTaken;
        protected TextView txtRemarks;
        protected TextView txtHours;

        protected LinearLayout layout;

        public FaultViewHolder(View v)
        {
            super(v);

            txtFault = (TextView)  v.findViewById(R.id.txtFault);
            txtActionTaken = (TextView)  v.findViewById(R.id.txtActionTaken);
            txtRemarks = (TextView)  v.findViewById(R.id.txtRemarks);
            txtHours = (TextView)  v.findViewById(R.id.txtHours);

            layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }
}
