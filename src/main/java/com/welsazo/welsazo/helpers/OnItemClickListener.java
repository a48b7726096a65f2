package com.welsazo.welsazo.helpers;

/**
 * Reports a tap on a list row by its position.
 */
public interface OnItemClickListener {
    void rowClicked(int position);
}
