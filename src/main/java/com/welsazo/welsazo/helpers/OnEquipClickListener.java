package com.welsazo.welsazo.helpers;

/**
 * Reports a tap on an equipment row, or on its selection check box, by position.
 */
public interface OnEquipClickListener {
    void rowClicked(int position);

    void rowSelected(int position);
}
