// Stand-in for the SmileRating view (no registry serves it): a row of five tappable smiles, each
// labelled with its name; only the members the app calls. Smiles are indexed 0 (worst) to 4 (best);
// getRating() is the selected index + 1, or 0 while nothing is selected.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    /** Told of every selection: the smile's index and whether it was already the selected one. */
    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private static final int SMILE_COUNT = 5;
    private static final int NONE = -1;
    private static final String[] FACES = {":-((", ":-(", ":-|", ":-)", ":-D"};
    private static final String[] DEFAULT_NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private final TextView[] smileViews = new TextView[SMILE_COUNT];
    private final String[] names = DEFAULT_NAMES.clone();
    private int selected = NONE;
    private OnSmileySelectionListener listener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileRating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < SMILE_COUNT; i++) {
            final int smile = i;
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setOnClickListener(v -> select(smile));
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            smileViews[i] = view;
        }
        refresh();
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    /** Selects smile 0..4 as if it had been tapped. */
    public void setSelectedSmile(int smile) {
        checkIndex(smile);
        select(smile);
    }

    public void setNameForSmile(int smile, String name) {
        checkIndex(smile);
        names[smile] = name == null ? "" : name;
        refresh();
    }

    public int getRating() {
        return selected == NONE ? 0 : selected + 1;
    }

    private void select(int smile) {
        boolean reselected = smile == selected;
        selected = smile;
        refresh();
        if (listener != null) listener.onSmileySelected(smile, reselected);
    }

    private void refresh() {
        for (int i = 0; i < SMILE_COUNT; i++) {
            smileViews[i].setText(FACES[i] + "\n" + names[i]);
            smileViews[i].setContentDescription(names[i]);
            smileViews[i].setSelected(i == selected);
            smileViews[i].setAlpha(i == selected ? 1f : 0.5f);
        }
    }

    private static void checkIndex(int smile) {
        if (smile < 0 || smile >= SMILE_COUNT) {
            throw new IllegalArgumentException("smile must be 0.." + (SMILE_COUNT - 1) + ": " + smile);
        }
    }
}
