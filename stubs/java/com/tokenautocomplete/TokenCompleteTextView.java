// Stand-in for TokenAutoComplete's TokenCompleteTextView (the served 3.0.2 needs the old support
// library, not AndroidX): an AppCompat AutoCompleteTextView that turns picked suggestions and typed
// text (ended by ',' ';' Enter, or performCompletion) into tokens, each drawn with the view that
// getViewForObject makes. Only the members the app and a token field's basic use need.
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TokenCompleteTextView<T> extends AppCompatAutoCompleteTextView {

    /** What a tap on a token does: nothing, or select it (so the next delete removes it). */
    public enum TokenClickStyle { None, Select }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        /**
         * This stub never calls it, since it has no token limit or ignore rule, while the library
         * calls it for objects it refuses.
         */
        void onTokenIgnored(T token);
    }

    private static final String SEPARATOR = ", ";

    private List<TokenSpan> tokens;
    private TokenListener<T> listener;
    private TokenClickStyle clickStyle;
    private Object pickedObject;
    private boolean editing;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        tokens = new ArrayList<>();
        clickStyle = TokenClickStyle.None;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editing) onTextEdited(s);
            }
        });
    }

    /** The view that shows [object] as a token. */
    protected abstract View getViewForObject(T object);

    /** The object for text typed without picking a suggestion. */
    protected abstract T defaultObject(String completionText);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Only None and Select exist here, while the library also offers Delete and SelectDeselect.
     */
    public void setTokenClickStyle(TokenClickStyle clickStyle) {
        this.clickStyle = clickStyle == null ? TokenClickStyle.None : clickStyle;
    }

    /** The tokens' objects, in the order they stand in the field. */
    public List<T> getObjects() {
        List<T> objects = new ArrayList<>();
        if (tokens != null) {
            for (TokenSpan token : tokens) objects.add(token.object);
        }
        return Collections.unmodifiableList(objects);
    }

    /** Adds a token for [object] after the existing ones, now; call on the view's thread. */
    public void addObjectSync(T object) {
        if (object == null) return;
        Editable text = getText();
        if (text == null) return;
        int at = tokensEnd(text);
        String chunk = object + SEPARATOR;
        TokenSpan token = new TokenSpan(object, getViewForObject(object), chunk);
        editing = true;
        try {
            text.insert(at, chunk);
            text.setSpan(token, at, at + chunk.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } finally {
            editing = false;
        }
        tokens.add(token);
        if (listener != null) listener.onTokenAdded(object);
    }

    /** Adds a token for [object] from the view's message queue. */
    public void addObject(final T object) {
        post(() -> addObjectSync(object));
    }

    /** Removes every token whose object equals [object]. */
    public void removeObject(T object) {
        Editable text = getText();
        if (text == null) return;
        for (TokenSpan token : new ArrayList<>(tokens)) {
            if (token.object == null ? object == null : token.object.equals(object)) {
                int start = text.getSpanStart(token);
                int end = text.getSpanEnd(token);
                text.removeSpan(token);
                if (start >= 0 && end > start) {
                    editing = true;
                    try {
                        text.delete(start, end);
                    } finally {
                        editing = false;
                    }
                }
            }
        }
        onTextEdited(text);
    }

    /** Makes a token of the highlighted suggestion, else the first one shown, else the typed text. */
    @Override
    public void performCompletion() {
        if (getListSelection() != ListView.INVALID_POSITION) {
            super.performCompletion();
            return;
        }
        ListAdapter adapter = getAdapter();
        if (isPopupShowing() && adapter != null && adapter.getCount() > 0) {
            replaceText(convertSelectionToString(adapter.getItem(0)));
        } else {
            replaceText(pendingText());
        }
        dismissDropDown();
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        pickedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /** Replaces the typed text with a token of the picked suggestion (or of the typed text). */
    @Override
    @SuppressWarnings("unchecked")
    protected void replaceText(CharSequence completion) {
        Object picked = pickedObject;
        pickedObject = null;
        clearComposingText();
        Editable text = getText();
        if (text == null) return;
        String typed = completion == null ? "" : completion.toString().trim();
        if (picked == null && typed.isEmpty()) return;
        editing = true;
        try {
            text.delete(tokensEnd(text), text.length());
        } finally {
            editing = false;
        }
        addObjectSync(picked != null ? (T) picked : defaultObject(typed));
        setSelection(getText().length());
    }

    @Override
    public boolean enoughToFilter() {
        return getAdapter() != null && pendingText().trim().length() >= getThreshold();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(pendingText().trim(), keyCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && !pendingText().trim().isEmpty()) {
            performCompletion();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (!pendingText().trim().isEmpty()) {
            performCompletion();
            return;
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickStyle == TokenClickStyle.Select && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (text != null && offset >= 0) {
                for (TokenSpan token : tokens) {
                    int start = text.getSpanStart(token);
                    int end = text.getSpanEnd(token);
                    if (start <= offset && offset < end) {
                        requestFocus();
                        // The token is selected as a text range, and its view's selected state is
                        // left unchanged. The library marks the tapped token's view as selected,
                        // so the view can change how it looks.
                        setSelection(start, end);
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /** The text after the last token: what the user is typing now. */
    private String pendingText() {
        Editable text = getText();
        if (text == null) return "";
        return text.subSequence(tokensEnd(text), text.length()).toString();
    }

    private int tokensEnd(Editable text) {
        int end = 0;
        if (tokens == null) return 0;
        for (TokenSpan token : tokens) end = Math.max(end, text.getSpanEnd(token));
        return end;
    }

    // After any edit: drop tokens whose text was (partly) deleted, then make tokens of typed text
    // that a ',' or ';' ended.
    @SuppressWarnings("unchecked")
    private void onTextEdited(Editable text) {
        if (tokens == null) return;
        editing = true;
        List<TokenSpan> present = new ArrayList<>();
        try {
            TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
            Arrays.sort(spans, (a, b) -> Integer.compare(text.getSpanStart(a), text.getSpanStart(b)));
            for (TokenSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                if (!tokens.contains(span)) {
                    continue;
                }
                if (end > start && text.subSequence(start, end).toString().equals(span.text)) {
                    present.add(span);
                } else {
                    text.removeSpan(span);
                    if (end > start) text.delete(start, end);
                }
            }
        } finally {
            editing = false;
        }
        List<TokenSpan> removed = new ArrayList<>(tokens);
        removed.removeAll(present);
        tokens.clear();
        tokens.addAll(present);
        if (listener != null) {
            for (TokenSpan token : removed) listener.onTokenRemoved(token.object);
        }

        String pending = pendingText();
        int lastDelimiter = Math.max(pending.lastIndexOf(','), pending.lastIndexOf(';'));
        if (lastDelimiter < 0) return;
        int start = tokensEnd(text);
        editing = true;
        try {
            text.delete(start, start + lastDelimiter + 1);
        } finally {
            editing = false;
        }
        for (String part : pending.substring(0, lastDelimiter).split("[,;]")) {
            if (!part.trim().isEmpty()) addObjectSync(defaultObject(part.trim()));
        }
    }

    /** Draws one token's view in place of its text. */
    private final class TokenSpan extends ReplacementSpan {
        final T object;
        final View view;
        final String text;

        TokenSpan(T object, View view, String text) {
            this.object = object;
            this.view = view;
            this.text = text;
        }

        private void measureView() {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            int widthSpec = available > 0
                    ? MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (view == null) return (int) paint.measureText(text, start, end);
            measureView();
            if (fm != null) {
                int extra = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (extra > 0) {
                    fm.ascent -= extra;
                    fm.top = Math.min(fm.top, fm.ascent);
                }
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            if (view == null) {
                canvas.drawText(text, start, end, x, y, paint);
                return;
            }
            canvas.save();
            canvas.translate(x, bottom - view.getHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
