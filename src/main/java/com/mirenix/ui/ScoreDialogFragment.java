/*
 * Shows a score in an alert dialog with a prompt chosen by promptType and a continue button. Only
 * promptType 2 adds a ranking button. Both buttons call back into a ScoreDialogListener. On
 * re-creation the listener comes back through the target fragment when it is a Fragment, and the
 * two ints come back through the saved Bundle.
 */
package com.mirenix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirenix.R;

public class ScoreDialogFragment extends DialogFragment {

    /**
     * Package-visible so the button listeners can reach it.
     */
    ScoreDialogListener listener;
    private int promptType;
    private int score;

    /**
     * Used by the fragment manager to re-create the dialog; onCreate restores the fields.
     */
    public ScoreDialogFragment() {
        super();
    }

    public ScoreDialogFragment(ScoreDialogListener listener, int promptType, int score) {
        super();
        this.listener = listener;
        this.promptType = promptType;
        this.score = score;
        // Kept by the fragment manager, so a re-created dialog finds its listener again.
        if (listener instanceof Fragment) {
            setTargetFragment((Fragment) listener, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null Bundle means a fresh instance, whose fields the constructor already set.
        if (savedInstanceState != null) {
            // This is null when the original listener was not a Fragment, since no target was set
            // then.
            listener = (ScoreDialogListener) getTargetFragment();
            promptType = savedInstanceState.getInt("promptType");
            score = savedInstanceState.getInt("score");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("promptType", promptType);
        outState.putInt("score", score);
    }

    /**
     * Build alert dialog for scores. The dialog will display buttons for different situations.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Resources resources = getResources();
        View view = inflater.inflate(R.layout.dialog_tip_score, null);

        TextView scoreText = (TextView)view.findViewById(R.id.score);
        TextView promptText = (TextView)view.findViewById(R.id.prompt);
        // The score sits between two resource strings and is wrapped in red, doubly enlarged HTML
        // font tags.
        scoreText.setText(Html.fromHtml(resources.getString(R.string.tip_score_title) + "<font color='#ff0000'><big><big>" + String.valueOf(score) + "</big></big></font>" + resources.getString(R.string.tip_score)));

        // Any promptType other than 1, 2 or 3 leaves the prompt text as inflated.
        if (promptType == 1) {
            promptText.setText(resources.getString(R.string.tip_prompt1));
        } else if (promptType == 2) {
            promptText.setText(resources.getString(R.string.tip_prompt2));
        } else if (promptType == 3) {
            promptText.setText(resources.getString(R.string.tip_prompt3));
        }

        builder.setView(view);

        // Add action buttons
        builder.setNegativeButton(R.string.continue_to_practice_bt, new ContinueClickListener(this));
        if (promptType == 2) {
            builder.setPositiveButton(R.string.ranking_bt, new RankingClickListener(this));
        }

        AlertDialog dialog = builder.create();
        // Touching outside dismisses the dialog without calling either listener method.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
