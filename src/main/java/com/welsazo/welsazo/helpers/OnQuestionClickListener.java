package com.welsazo.welsazo.helpers;

/**
 * Events from a service question row, each by the row's position.
 */
public interface OnQuestionClickListener {
    void rowClicked(int position);

    void removeImage(int position);

    void commentTextChanged(int position, String text);

    void cameraClicked(int position);
}
