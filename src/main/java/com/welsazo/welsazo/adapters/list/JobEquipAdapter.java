/*
 * Binds equipment rows showing serial number, asset number, category and description. The next
 * inspection date and other details appear only when present. Each row has two tap targets: the
 * row body calls rowClicked, while the select area and its checkbox both call rowSelected, each
 * with the bound position. Selection lives in each model's selected flag and shows as a marked
 * background; toggleSelected flips it and rebinds every row. showCheck decides whether the select
 * area is shown.
 */
package com.welsazo.welsazo.adapters.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.helpers.OnEquipClickListener;
import com.welsazo.welsazo.models.viewmodels.JobEquipViewModel;

import java.util.List;

public class JobEquipAdapter extends RecyclerView.Adapter<JobEquipAdapter.JobEquipViewHolder>
{
    private OnEquipClickListener listener;

    public List<JobEquipViewModel> equip;

    /**
     * Read on every bind, so after changing it the owner must notify for rows to update.
     */
    public boolean showCheck;

    public JobEquipAdapter(List<JobEquipViewModel> equip, boolean showCheck, OnEquipClickListener listener)
    {
        this.equip = equip;
        this.listener = listener;
        this.showCheck = showCheck;
    }


    @Override
    public int getItemCount() {
        return equip.size();
    }


    @Override
    public void onBindViewHolder(JobEquipViewHolder holder, final int position)
    {
        JobEquipViewModel model = equip.get(position);

        holder.txtSerialNum.setText(model.serial_Num);
        holder.txtAssetNum.setText(model.asset_Num);
        holder.txtCategory.setText(model.category_Name);
        holder.txtDescription.setText(model.description);

        // Both branches set visibility because holders are recycled; a line hidden for one item
        // would otherwise stay hidden for the next item that has a date.
        if (model.next_Inspection_Date == null || model.next_Inspection_Date.isEmpty()) {
            holder.txtNextInspectionDate.setVisibility(View.GONE);
        } else {
            holder.txtNextInspectionDate.setVisibility(View.VISIBLE);
            // The stored text is parsed and shown again as day/month/year after a label.
            holder.txtNextInspectionDate.setText("Next Insp Date: " + Shared.parseDate(model.next_Inspection_Date).toString("dd/MM/yyyy"));
        }

        if (model.other_Details == null || model.other_Details.isEmpty()) {
            holder.txtOtherDetails.setVisibility(View.GONE);
        } else {
            holder.txtOtherDetails.setVisibility(View.VISIBLE);
            holder.txtOtherDetails.setText(model.other_Details);
        }

        // The background is set in both cases for the same recycling reason, so an unselected item
        // never keeps a marked background.
        if (model.selected)
        {
            holder.layoutRow.setBackgroundResource(R.drawable.table_body_marked);
        }
        else
        {
            holder.layoutRow.setBackgroundResource(R.drawable.table_body);
        }

        holder.layoutRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.rowClicked(position);
            }
        });

        // Taps on the select area and on the checkbox both report rowSelected, so either target
        // gives the same call.
        holder.layoutSelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.rowSelected(position);
            }
        });

        holder.ChkSelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.rowSelected(position);
            }
        });


        // Applied on every bind, so a change to showCheck takes effect once rows are bound again.
        if (!this.showCheck) {
            holder.layoutSelect.setVisibility(View.GONE);
        } else {
            holder.layoutSelect.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public JobEquipViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching; RecyclerView adds the row to parent itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_equip, parent, false);

        return new JobEquipViewHolder(view);
    }


    private void setMissingColours(JobEquipViewHolder holder)
    {
        int color = Color.parseColor("#FFFFFF");

        holder.txtSerialNum.setTextColor(color);
        holder.txtAssetNum.setTextColor(color);
        holder.txtCategory.setTextColor(color);
        holder.txtDescription.setTextColor(color);
    }



    private void setDefaultColours(JobEquipViewHolder holder)
    {
        int color = Color.parseColor("#5d5d5d");

        holder.txtSerialNum.setTextColor(color);
        holder.txtAssetNum.setTextColor(color);
        holder.txtCategory.setTextColor(color);
        holder.txtDescription.setTextColor(color);
    }


    /**
     * Flips the flag and returns the new value, so false becomes true and true becomes false.
     * notifyDataSetChanged rebinds all rows so the background changes. position must lie within
     * equip or get throws.
     */
    public Boolean toggleSelected(int position)
    {
        equip.get(position).selected = !equip.get(position).selected;

        notifyDataSetChanged();

        return equip.get(position).selected;
    }


    /**
     * Looks up the row's layouts, text views and checkbox once per inflated view.
     */
    public class JobEquipViewHolder extends RecyclerView.ViewHolder
    {
        protected LinearLayout layoutSelect;
        protected LinearLayout layoutRow;
        protected LinearLayout imageLayout;

        protected TextView txtSerialNum;
        protected TextView txtAssetNum;
        protected TextView txtCategory;
        protected TextView txtDescription;
        protected TextView txtNextInspectionDate;
        protected TextView txtOtherDetails;

        protected CheckBox ChkSelect;

        public JobEquipViewHolder(View v)
        {
            super(v);

            layoutSelect = (LinearLayout)  v.findViewById(R.id.layoutSelect);
            layoutRow = (LinearLayout)  v.findViewById(R.id.layoutRow);
            imageLayout = (LinearLayout)  v.findViewById(R.id.imageLayout);

            txtSerialNum = (TextView)  v.findViewById(R.id.txtSerialNum);
            txtAssetNum = (TextView)  v.findViewById(R.id.txtAssetNum);
            txtCategory = (TextView)  v.findViewById(R.id.txtCategory);
            txtDescription = (TextView)  v.findViewById(R.id.txtDescription);
            txtNextInspectionDate = (TextView) v.findViewById(R.id.txtNextInspectionDate);
            txtOtherDetails = (TextView) v.findViewById(R.id.txtOtherDetails);

            ChkSelect = (CheckBox)  v.findViewById(R.id.ChkSelect);
        }
    }
}
