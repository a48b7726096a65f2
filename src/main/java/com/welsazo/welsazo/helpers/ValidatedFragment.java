package com.welsazo.welsazo.helpers;

import androidx.fragment.app.Fragment;

import com.welsazo.welsazo.servicing.ValidFragmentResponse;

/**
 * Base for the pages of the step-by-step screens. Every hook has a default, so a page overrides
 * only the ones it needs: validation and saving pass, and navigation is allowed.
 */
public class ValidatedFragment extends Fragment {

    public ValidatedFragment() {
    }

    /**
     * Called when the page is shown, to load its controls from the shared data.
     */
    public void init() {
    }

    public boolean isValid() {
        return true;
    }

    public boolean saveData() {
        return true;
    }

    /**
     * False keeps the pager on this page when Previous is pressed.
     */
    public Boolean handlePrevious() {
        return true;
    }

    /**
     * False keeps the pager on this page when Next is pressed.
     */
    public Boolean handleNext() {
        return true;
    }

    /**
     * Null means the page is valid; otherwise it describes the first invalid question.
     */
    public ValidFragmentResponse isValidWithResponse() {
        return null;
    }

    public void markQuestion(int position) {
    }

    public void passRemaining() {
    }

    public void addQuestion(String question, int response, String comments) {
    }
}
