/*
 * Renders RAMS_Question items in one of three row layouts chosen by question_Type. Types 1 and 3
 * use a yes/no row (3 hides the radio buttons), type 2 a risk row with a checkbox, two spinners
 * and an action field, and any other type a free-text method row. getItemViewType and
 * onBindViewHolder use the same type value, so each bind method can cast the holder to the class
 * onCreateViewHolder built. Each bind detaches the previous listeners, restores the views from the
 * question and then attaches new listeners that write user edits back into that same question
 * object.
 */
package com.welsazo.welsazo.adapters.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.RAMS_Question;

import java.util.List;

public class RAMSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The listeners below change these question objects in place, so the list holds the user's
     * answers.
     */
    public List<RAMS_Question> list;

    public RAMSAdapter(List<RAMS_Question> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int pos) {
        RAMS_Question question = list.get(pos);
        return question.question_Type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final RAMS_Question question = list.get(pos);
        int holderType = question.question_Type;

        // This branching must match onCreateViewHolder's switch, or the casts in the bind methods
        // throw ClassCastException.
        if (holderType == 1 || holderType == 3) OnYesNoBind(question, holder);
        else if (holderType == 2) OnRiskBind(question, holder);
        else OnMethodBind(question, holder);
    }

    private void OnYesNoBind(final RAMS_Question question, RecyclerView.ViewHolder holder) {
        final YesNoHolder yesNo = (YesNoHolder) holder;
        yesNo.vQuestion.setText(question.question);

        if (question.question_Type == 3) {
            yesNo.vRBGroup.setVisibility(View.GONE);
        }
        else {
            yesNo.vRBGroup.setVisibility(View.VISIBLE);
        }

        // Cleared while the state is restored, so checking or unchecking a button below runs no
        // listener, neither an earlier bind's nor this one's.
        yesNo.vRBGroup.setOnCheckedChangeListener(null);

        // Null means unanswered and clears both buttons. Any non-null value other than 1, for
        // example 0, checks No.
        if (question.response == null) {
            yesNo.vRBNo.setChecked(false);
            yesNo.vRBYes.setChecked(false);
        }
        else {
            if (question.response == 1) {
                yesNo.vRBYes.setChecked(true);
                yesNo.vRBNo.setChecked(false);
            } else {
                yesNo.vRBNo.setChecked(true);
                yesNo.vRBYes.setChecked(false);
            }
        }

        // Registered after the state is restored. It recomputes response from vRBYes and stores 1
        // or 0.
        yesNo.vRBGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                question.response = (yesNo.vRBYes.isChecked()) ? 1 : 0;
            }
        });
    }

    private void OnRiskBind(final RAMS_Question question, RecyclerView.ViewHolder holder) {
        final RiskHolder risk = (RiskHolder) holder;
        risk.vQuestion.setText(question.question);
        // An earlier bind's listener and watcher belong to another question, so they go before
        // this question's state is shown.
        risk.vSelected.setOnCheckedChangeListener(null);
        risk.vAction.removeTextChangedListener(risk.vWatcher);
        risk.vSelected.setChecked(question.selected);

        // Binding itself writes to the model. A selected question gets response 1, and an
        // unselected one gets response 0 with null priority and severity. The checkbox listener
        // below stores different values on unchecking: response null, priority and severity 0, and
        // residual_Risk null.
        if (question.selected) {
            risk.vLayoutRisk.setVisibility(View.VISIBLE);
            question.response = 1;

            // Spinner positions are restored only when they are set.
            if (question.priority != null) risk.vBefore.setSelection(question.priority);
            if (question.severity != null) risk.vAfter.setSelection(question.severity);
            // The action watcher has been removed, so this setText does not write back to the
            // model. A null residual_Risk empties the field.
            risk.vAction.setText(question.residual_Risk);
        }
        else {
            risk.vLayoutRisk.setVisibility(View.GONE);
            question.response = 0;
            question.priority = null;
            question.severity = null;
            risk.vAction.setText(question.residual_Risk);
        }

        // Attached after setChecked above, so binding does not run it.
        risk.vSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean aSelected) {
                question.selected = aSelected;
                risk.vSelected.setChecked(question.selected);
                if (question.selected) {
                    risk.vLayoutRisk.setVisibility(View.VISIBLE);
                    question.response = 1;
                }
                else {
                    risk.vLayoutRisk.setVisibility(View.GONE);
                    question.response = null;
                    question.residual_Risk = null;
                    question.priority = 0;
                    question.severity = 0;
                    question.selected = false;
                }
            }
        });

        // The watcher is kept in vWatcher so the next bind of this holder can remove it. It copies
        // the whole field text into residual_Risk on each change.
        risk.vAction.addTextChangedListener(risk.vWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                question.residual_Risk = risk.vAction.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setOnItemSelectedListener replaces the previous bind's listener, so no removal step is
        // needed. vBefore stores its index as priority, and vAfter stores its index as severity.
        risk.vBefore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                question.priority = risk.vBefore.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        risk.vAfter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                question.severity = risk.vAfter.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Method rows store their free text in residual_Risk, the same field the risk row's action
     * text uses.
     */
    private void OnMethodBind(final RAMS_Question question, RecyclerView.ViewHolder holder) {
        final MethodHolder method = (MethodHolder) holder;

        // The watcher of an earlier bind belongs to another question, so it goes before the text
        // is set. A null value empties the field.
        method.vMethod.removeTextChangedListener(method.vWatcher);
        method.vMethod.setText(question.residual_Risk);

        // Attached after setText, so restoring the text does not overwrite the model.
        method.vMethod.addTextChangedListener(method.vWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                question.residual_Risk = method.vMethod.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Types 1 and 3 share the yes/no layout, and the hidden radio group is the only difference.
     * Any other type is a method row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        switch (viewType) {
            case 1:
                return new YesNoHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.row_rams_yes_no, v, false));
            case 2:
                return new RiskHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.row_rams_risk, v, false));
            case 3:
                return new YesNoHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.row_rams_yes_no, v, false));
        }
        return new MethodHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.row_rams_method, v, false));
    }

    /**
     * Shared by types 1 and 3. vRBGroup is hidden for type 3.
     */
    public class YesNoHolder extends RecyclerView.ViewHolder {
        protected TextView vQuestion;
        protected RadioGroup vRBGroup;
        protected RadioButton vRBYes;
        protected RadioButton vRBNo;

        public YesNoHolder(View v) {
            super(v);

            vQuestion = (TextView) v.findViewById(R.id.txtQuestion);
            vRBGroup = (RadioGroup) v.findViewById(R.id.rbGroup);
            vRBYes = (RadioButton) v.findViewById(R.id.rbYes);
            vRBNo = (RadioButton) v.findViewById(R.id.rbNo);
        }
    }

    public class RiskHolder extends RecyclerView.ViewHolder {
        protected TextView vQuestion;
        protected CheckBox vSelected;
        protected LinearLayout vLayoutRisk;
        protected Spinner vBefore;
        protected Spinner vAfter;
        protected EditText vAction;
        /**
         * Holds the watcher from the latest bind so the next bind can detach it before reusing the
         * holder for another question.
         */
        protected TextWatcher vWatcher;

        public RiskHolder(View v) {
            super(v);

            vQuestion = (TextView) v.findViewById(R.id.txtQuestion);
            vSelected = (CheckBox) v.findViewById(R.id.chkSelected);
            vLayoutRisk = (LinearLayout) v.findViewById(R.id.layoutRisk);
            vBefore = (Spinner) v.findViewById(R.id.spinnerBefore);
            vAfter = (Spinner) v.findViewById(R.id.spinnerAfter);
            vAction = (EditText) v.findViewById(R.id.txtAction);
        }
    }

    public class MethodHolder extends RecyclerView.ViewHolder {
        protected TextView vMethod;
        /**
         * Same role as RiskHolder.vWatcher: the last attached watcher, removed at the next bind.
         */
        protected TextWatcher vWatcher;

        public MethodHolder(View v) {
            super(v);

            vMethod = (TextView) v.findViewById(R.id.txtMethod);
        }
    }
}
