/*
 * Builds a feedback view and keeps it in step with one database node per device. The constructor
 * inflates the layout, wires yes and no to write a vote (and the category, if one is set) and
 * wires send to write the trimmed message. A value listener on the same node shows the stored vote
 * whenever it changes, including votes made here. That listener stays attached until the owner
 * calls removeListener.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FB;

/**
 * Asks whether the content helped (yes/no) and takes a message. Everything goes to
 * <location>/<device id>: {"vote", "category", "message"}.
 */
public class FeedbackManager {

    private final DatabaseReference ref;
    private final CustomValueEventListener listener;
    private final View view;
    private final TextView question;
    private final Button yes;
    private final Button no;
    private final EditText message;
    private String category;

    public FeedbackManager(Context context, String location, String category) {
        this.category = category;
        // One node per device under the location. With location "feedback/news/abc" the node is
        // "feedback/news/abc/<device id>", so voting again overwrites the earlier vote.
        ref = FB.root().child(location + "/" + UUID.get());

        // Inflated without a parent; the caller attaches it through getView.
        view = LayoutInflater.from(context).inflate(R.layout.view_feedback, null);
        question = view.findViewById(R.id.feedbackQuestion);
        yes = view.findViewById(R.id.feedbackYes);
        no = view.findViewById(R.id.feedbackNo);
        message = view.findViewById(R.id.feedbackMessage);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote("yes");
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote("no");
            }
        });
        view.findViewById(R.id.feedbackSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessage();
            }
        });

        // show the vote already given
        listener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String vote = snapshot.child("vote").getValue(String.class);
                // No stored vote shows the question, and any vote shows the thanks text.
                question.setText(vote == null ? R.string.feedback_question : R.string.feedback_thanks);
                yes.setSelected("yes".equals(vote));
                no.setSelected("no".equals(vote));
                // After "no", the yes button drops to 0.4 alpha and no stays opaque, and the
                // reverse after "yes". With no vote both buttons stay fully opaque.
                yes.setAlpha("no".equals(vote) ? 0.4f : 1f);
                no.setAlpha("yes".equals(vote) ? 0.4f : 1f);
            }
        };
        ref.addValueEventListener(listener);
    }

    public View getView() {
        return view;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private void vote(String vote) {
        ref.child("vote").setValue(vote);
        // Written with each vote; while the category is null, any category stored before stays as
        // it was.
        if (category != null) ref.child("category").setValue(category);
    }

    /**
     * Writes the message if there is one.
     */
    public void saveMessage() {
        String text = message.getText().toString().trim();
        // Whitespace-only input is ignored. A new message overwrites the one stored before,
        // because it uses the same child.
        if (text.isEmpty()) return;
        ref.child("message").setValue(text);
        // Clears the input and swaps in the sent hint as confirmation.
        message.setText("");
        message.setHint(R.string.feedback_sent);
    }

    /**
     * Until this is called, the listener keeps updating these views; the owner calls it when it is
     * done with the view.
     */
    public void removeListener() {
        ref.removeEventListener(listener);
    }
}
