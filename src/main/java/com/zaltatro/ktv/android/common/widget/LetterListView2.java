/*
 * Draws the letters in equal-height cells stacked top to bottom, painting the chosen index in the
 * skin colour and the rest gray. Touches map the finger's height to a cell index and set the same
 * index that drawing reads. setLetters resets that index, changeChosenLetter sets it quietly, and
 * touches set it and tell the listener. Only down and move events choose a letter; up and cancel
 * only report that the hand was lifted.
 */
package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.skin.SkinUtils;

/**
 * The letter bar beside an A-Z list: its letters stand one under another, the chosen one in the
 * skin's colour. Touching or dragging over it chooses the letter under the finger and tells the
 * listener; lifting the finger tells it too.
 */
public class LetterListView2 extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);

        void onScrolledAndHandUp();
    }

    private String[] letters = new String[0];
    /**
     * -1 means no letter is chosen, so onDraw paints every letter gray.
     */
    private int chosen = -1;
    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int chosenColor = SkinUtils.getThemeColor();

    public LetterListView2(Context context) {
        this(context, null);
    }

    public LetterListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setLetters(String[] letters) {
        // Null becomes an empty array, so onDraw and onTouchEvent can read letters.length without
        // a check. The chosen index is cleared because an old index could point past the new array
        // or at another letter.
        this.letters = letters != null ? letters : new String[0];
        chosen = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** Marks the letter as chosen (e.g. the group at the top of the list), without telling the listener. */
    public void changeChosenLetter(String letter) {
        // Finds the first equal letter. If none matches, including a null argument, the chosen
        // letter and the drawing stay as they were.
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(letter)) {
                chosen = i;
                invalidate();
                return;
            }
        }
    }

    /** Takes the skin's colour again. */
    public void skinChanged() {
        chosenColor = SkinUtils.getThemeColor();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal share of the height; for example, 260 px over 26 letters gives
        // 10 px cells.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? chosenColor : Color.GRAY);
            // Ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline until the glyph is centred on the cell's middle, which is 25 px for cell 2
            // of 10 px cells.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0 || getHeight() == 0) {
            return false;
        }
        // Scales the y fraction by the letter count: y = 95 on a 260 px view with 26 letters gives
        // 9.5, then 9. A drag above or below the view gives an index outside the range, and the
        // clamp pins it to the first or last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A down event always reports, even for the letter already chosen by
                // changeChosenLetter. A move reports only when the finger enters a different cell.
                if (index != chosen || event.getAction() == MotionEvent.ACTION_DOWN) {
                    chosen = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                }
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrolledAndHandUp();
                }
                return true;
            default:
                return true;
        }
    }
}
