/*
 * Lists parts by description, one row per entry of dataList. Only the remove button in each row is
 * clickable, and it calls rowClicked with the row's position. The adapter never changes dataList
 * itself, so removing the item and notifying are left to the listener.
 */
package com.welsazo.welsazo.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.Part;

import java.util.List;

public class PartAdapter extends RecyclerView.Adapter<PartAdapter.PartViewHolder>
{
    public List<Part> dataList;
    OnItemClickListener listener;

    public PartAdapter(List<Part> dataList, OnItemClickListener listener)
    {
        this.dataList = dataList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    @Override
    public void onBindViewHolder(PartViewHolder holder, final int position)
    {
        Part model = dataList.get(position);

        holder.vDescription.setText(model.part_Description);

        // Set again on each bind because holders are recycled; the position is the one this row
        // was last bound with.
        holder.vRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.rowClicked(position);
            }
        });
    }


    @Override
    public PartViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_part, parent, false);

        return new PartViewHolder(view);
    }


    /**
     * Finds the description, layout and remove button once per inflated row.
     */
    public class PartViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView vDescription;
        protected LinearLayout vLayoutPart;
        protected Button vRemove;

        public PartViewHolder(View v)
        {
            super(v);

            vDescription = (TextView)  v.findViewById(R.id.txtDescription);
            vLayoutPart = (LinearLayout)  v.findViewById(R.id.layoutPart);
            vRemove = (Button)  v.findViewById(R.id.btnRemove);
        }
    }
}
