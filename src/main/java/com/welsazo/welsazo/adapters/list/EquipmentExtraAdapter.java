/*
 * Turns each Equipment_Extra into a row inflated from row_equipment_extra. onCreateViewHolder
 * inflates the row and the holder caches its views, then onBindViewHolder fills them for one
 * position.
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
import com.welsazo.welsazo.models.Equipment_Extra;

import java.util.List;

/**
 * Shows the make and serial number of each extra equipment item; a tap on a row reports its
 * position to the listener. The list is held by reference, so the owner must call a notify method
 * after changing it.
 */
public class EquipmentExtraAdapter extends RecyclerView.Adapter<EquipmentExtraAdapter.EquipmentExtraViewHolder>
{
    public List<Equipment_Extra> dataList;
    OnItemClickListener listener;

    public EquipmentExtraAdapter(List<Equipment_Extra> dataList, OnItemClickListener listener)
    {
        this.dataList = dataList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    @Override
    public void onBindViewHolder(EquipmentExtraViewHolder holder, final int position)
    {
        // Rows map one to one onto dataList, so position indexes it directly.
        Equipment_Extra model = dataList.get(position);

        holder.txtMake.setText(model.make);
        holder.txtSerialNum.setText(model.serial_Num);

        // A fresh listener replaces the old one each time a recycled row is bound, so a tap
        // reports the position the row was last bound to.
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
    public EquipmentExtraViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the layout parameters from the XML.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_equipment_extra, parent, false);

        return new EquipmentExtraViewHolder(view);
    }


    /**
     * Looks views up once per inflated row, so binding does not repeat findViewById.
     */
    public class EquipmentExtraViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView txtSerialNum;
        protected TextView txtMake;

        protected LinearLayout layout;

        public EquipmentExtraViewHolder(View v)
        {
            super(v);

            txtSerialNum = (TextView)  v.findViewById(R.id.txtSerialNum);
            txtMake = (TextView)  v.findViewById(R.id.txtMake);

            layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }
}
