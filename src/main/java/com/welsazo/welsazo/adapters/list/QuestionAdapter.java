/*
 * Binds a list of Service_Question objects to rows that show the question text, four response
 * radio buttons, a comment field, a camera button and an optional image. Each bind restores the
 * row from the question: background, equipment prefix, decoded Base64 image, comment text,
 * remove-area visibility and which radio button is checked. Radio clicks write a response code
 * straight into the bound question, while remove, camera, image taps and comment edits are passed
 * to the OnQuestionClickListener by position. setViewOnly and setMarked change flags on the shared
 * list and then redraw every row.
 */
package com.welsazo.welsazo.adapters.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.helpers.OnQuestionClickListener;
import com.welsazo.welsazo.models.Service_Question;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    private List<Service_Question> questions;
    private OnQuestionClickListener listener;
    private Context thisContext;
    /**
     * Picks the prefix for questions with has_Equipment_Prefix: false gives "PENDANT ", true gives
     * "RADIO CONTROL ".
     */
    private Boolean pendant;

    public QuestionAdapter(Context context, List<Service_Question> items, Boolean Pendant, OnQuestionClickListener listener) {
        this.thisContext = context;
        this.questions = items;
        this.pendant = Pendant;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public Service_Question getItem(int position) {
        return questions.get(position);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {
        final Service_Question question = questions.get(position);

        // Utility.disableEnableControls is called with false to turn off the row's controls when
        // the question is view-only; setViewOnly sets this flag on every question.
        if (question.viewOnly) Utility.disableEnableControls(false, holder.layout);

        // The image is held as a Base64 string. Null or empty sets a null bitmap, so a recycled
        // row does not keep the previous question's picture.
        if (question.getImage() == null || question.getImage().isEmpty()) {
            holder.imgView.setImageBitmap(null);
        }
        else {
            byte[] decodedString = Base64.decode(question.getImage(), Base64.DEFAULT);
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and the
            // ImageView is then left blank.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            holder.imgView.setImageBitmap(decodedByte);
        }

        if (question.marked) {
            holder.layout.setBackgroundResource(R.drawable.table_body_marked);
        }
        else {
            holder.layout.setBackgroundResource(R.drawable.table_body);
        }

        // Example: question "Hook latch" with pendant false shows "PENDANT Hook latch", and with
        // pendant true it shows "RADIO CONTROL Hook latch".
        if (question.has_Equipment_Prefix) {
            if (!pendant) {
                holder.txtQuestion.setText("PENDANT " + question.question);
            } else {
                holder.txtQuestion.setText("RADIO CONTROL " + question.question);
            }
        }
        else {
            holder.txtQuestion.setText(question.question);
        }

        // Null and empty comments both give "", so a recycled row's text is always replaced.
        // setText fires the holder's TextWatcher, so listener.commentTextChanged receives the
        // bound text during binding.
        if (question.comments != null) {
            if (!question.comments.isEmpty()) {
                holder.txtComments.setText(question.comments);
            } else {
                holder.txtComments.setText("");
            }
        }
        else {
            holder.txtComments.setText("");
        }

        // Only questions whose id is 0 show the remove area. Others use GONE, so the area takes no
        // space.
        if (question.id == 0) {
            holder.layoutRemove.setVisibility(View.VISIBLE);
        }
        else {
            holder.layoutRemove.setVisibility(View.GONE);
        }

        // Click listeners are recreated on every bind. They capture this bind's position and
        // question, so a recycled row acts on its current item.
        holder.layoutRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rowClicked(position);
            }
        });

        // Response codes 1 to 4 map to no apparent defect, worn, safety defect and N/A. Clicks
        // change only the model and do not notify the adapter.
        holder.rbNoApparentDefect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question.response = 1;
            }
        });

        holder.rbWorn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question.response = 2;
            }
        });

        holder.rbSafetyDefect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question.response = 3;
            }
        });

        holder.rbNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question.response = 4;
            }
        });

        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cameraClicked(position);
            }
        });

        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage(position);
            }
        });

        // The checked state is set explicitly because a recycled row keeps its last checks. A
        // response of 0 clears all four buttons. A value outside 0 to 4 matches none of these
        // blocks.
        if (question.response == 0) {
            holder.rbNoApparentDefect.setChecked(false);
            holder.rbWorn.setChecked(false);
            holder.rbSafetyDefect.setChecked(false);
            holder.rbNA.setChecked(false);
        }
        if (question.response == 1) {
            holder.rbNoApparentDefect.setChecked(true);
            holder.rbWorn.setChecked(false);
            holder.rbSafetyDefect.setChecked(false);
            holder.rbNA.setChecked(false);
        }
        if (question.response == 2) {
            holder.rbNoApparentDefect.setChecked(false);
            holder.rbWorn.setChecked(true);
            holder.rbSafetyDefect.setChecked(false);
            holder.rbNA.setChecked(false);
        }
        if (question.response == 3) {
            holder.rbNoApparentDefect.setChecked(false);
            holder.rbWorn.setChecked(false);
            holder.rbSafetyDefect.setChecked(true);
            holder.rbNA.setChecked(false);
        }
        if (question.response == 4) {
            holder.rbNoApparentDefect.setChecked(false);
            holder.rbWorn.setChecked(false);
            holder.rbSafetyDefect.setChecked(false);
            holder.rbNA.setChecked(true);
        }
    }

    /**
     * Flags every question, then redraws all rows so onBindViewHolder disables their controls.
     */
    public void setViewOnly() {
        for (int i=0; i < questions.size(); i++) {
            questions.get(i).viewOnly = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every mark first, so at most one question is marked. Example: setMarked(2, true)
     * leaves only row 2 marked, and setMarked(2, false) leaves none. A position outside the list
     * throws from get.
     */
    public void setMarked(int position, boolean aMarked) {
        for (int i=0; i < questions.size(); i++) {
            questions.get(i).marked = false;
        }
        questions.get(position).marked = aMarked;
        notifyDataSetChanged();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_service_question, viewGroup, false);
        return new QuestionViewHolder(v);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected LinearLayout layoutQuestion;
        protected LinearLayout layoutRemove;
        protected TextView txtQuestion;
        protected RadioButton rbNoApparentDefect;
        protected RadioButton rbWorn;
        protected RadioButton rbSafetyDefect;
        protected RadioButton rbNA;
        protected EditText txtComments;
        protected Button btnCamera;
        protected ImageView imgView;

        public QuestionViewHolder(View v) {
            super(v);
            layout = (LinearLayout) v.findViewById(R.id.layout);
            layoutQuestion = (LinearLayout) v.findViewById(R.id.layoutQuestion);
            layoutRemove = (LinearLayout) v.findViewById(R.id.layoutRemove);
            txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);
            rbNoApparentDefect = (RadioButton) v.findViewById(R.id.rbNoApparentDefect);
            rbWorn = (RadioButton) v.findViewById(R.id.rbWorn);
            rbSafetyDefect = (RadioButton) v.findViewById(R.id.rbSafetyDefect);
            rbNA = (RadioButton) v.findViewById(R.id.rbNA);
            txtComments = (EditText) v.findViewById(R.id.txtComments);
            btnCamera = (Button) v.findViewById(R.id.btnCamera);
            imgView = (ImageView) v.findViewById(R.id.imgView);

            // The watcher is added once per holder, not per bind. It reads getAdapterPosition when
            // the text changes, so it reports the row's current position, which is
            // RecyclerView.NO_POSITION (-1) when the holder is not bound.
            txtComments.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.commentTextChanged(getAdapterPosition(), s.toString());
                }
            });
        }
    }
}
