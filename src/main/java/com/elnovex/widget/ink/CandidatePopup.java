/*
 * Shows a row of up to five single-character buttons next to a given area and reports the tapped
 * character to a listener. show passes the characters to the inner bar, measures the bar at its
 * natural size, moves the caller's RectF above or below the area and left of rightBound, then
 * turns the result into the bar's TransformLayoutParams. Button styling is rebuilt only when the
 * number of candidates changes. Each button's view id is its index into the stored candidate
 * array, which is how a click is mapped back to a character.
 */
package com.elnovex.widget.ink;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnovex.framework.R;
import com.elnovex.util.TypefaceUtil;

public class CandidatePopup extends TransformLayout {
  
  interface CandidateListener {
    void onCandidateSelected(char word);
  }

  private CandidateBar bar;

  public CandidatePopup(Context context) {
    super(context);
    bar = new CandidateBar(context);
    addView(bar);
  }

  /**
   * Changes the caller's area in place: it ends up as the bar's final on-screen rectangle.
   * Candidates beyond the fifth are dropped by setCandidates before measuring.
   */
  public void show(char [] candidates, RectF area, float topBound, float rightBound) {
    bar.setCandidates(candidates);
    // An UNSPECIFIED spec with size 0 lets the bar report its natural wrap-content size, which the
    // placement below needs before any layout pass has run.
    final int wrapSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    bar.measure(wrapSpec, wrapSpec);
    int width = bar.getMeasuredWidth();
    int height = bar.getMeasuredHeight();
    // The bar goes above the area only when there is room for twice its height below topBound. For
    // example, with topBound 0 and height 60, an area at top 300 moves up to 240, but one at top
    // 100 moves down by its own height.
    if (area.top > topBound + (height * 2)) {
      area.offset(0, -height);
    } else {
      area.offset(0, area.height());
    }
    // Shifts left just enough to end at rightBound: with left 700, width 300 and rightBound 900
    // the offset is -100, giving left 600. A bar wider than the space can end up left of zero.
    if (area.left + width > rightBound) {
      float offset = rightBound - width - area.left;
      area.offset(offset, 0);
    }
    // Resizes the rectangle from its new top-left corner to the measured bar size, discarding the
    // area's original size.
    area.set(area.left, area.top, area.left + width, area.top + height);
    bar.applyArea(area);
  }

  public void setListener(CandidateListener listener) {
    bar.setListener(listener);
  }

  private static class CandidateBar extends LinearLayout implements View.OnClickListener {

    private static final float TEXT_SIZE = 20f;
    private static final float BUTTON_WIDTH = 50f;
    private static final int DEFAULT_PADDING = 14;

    private static final int MAX_CANDIDATES = 5;

    private char [] candidates = null;
    /**
     * Created once in the constructor and reused; only their styling, text and visibility change
     * afterwards.
     */
    protected Button [] buttons = new Button[MAX_CANDIDATES];

    private CandidateListener listener = null;

    public CandidateBar(Context context) {
      super(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      for (int i = 0; i < MAX_CANDIDATES; i++) {
        Button btn = new Button(context);
        // The id doubles as the index into candidates, read back in onClick.
        btn.setId(i);
        btn.setTextSize(TEXT_SIZE);
        btn.getPaint().setTypeface(TypefaceUtil.getDefaultTypeface());
        addView(btn, params);
        btn.setOnClickListener(this);
        buttons[i] = btn;
      }
    }

    public void applyArea(RectF area) {
      TransformLayoutParams params = new TransformLayoutParams((int)area.width(),
          (int)area.height(), (int)area.left, (int)area.top);
      setLayoutParams(params);
      requestLayout();
    }

    public void setListener(CandidateListener listener) {
      this.listener = listener;
    }

    public void onClick(View v) {
      if (listener != null) {
        int index = v.getId();
        // Relies on setCandidates having filled candidates, since only buttons made visible there
        // carry an index within it.
        char candidate = candidates[index];
        listener.onCandidateSelected(candidate);
      }
    }

    /**
     * Copies at most MAX_CANDIDATES characters. Widths and backgrounds are reset only when the
     * count differs from the previous call, so a later call with the same count only replaces
     * text.
     */
    private void setCandidates(char [] newCandidates) {
      int length = newCandidates.length;
      if (length > MAX_CANDIDATES) {
        length = MAX_CANDIDATES;
      }
      boolean prepareButton;
      if (candidates == null) {
        prepareButton = true;
      } else if (candidates.length != length) {
        prepareButton = true;
      } else {
        // Same number of candidates, so the buttons layout can be reused.
        prepareButton = false;
      }
      int i;
      if (prepareButton) {
        candidates = new char[length];
        for (i = 0; i < length; i++) {
          // The first and last buttons are 64 wide with end-cap backgrounds and middle ones are
          // BUTTON_WIDTH. With a single candidate only the first branch runs, so it gets the left
          // background.
          if (i == 0) {
              buttons[i].setBackgroundResource(R.drawable.eben_candidate_left_button_bg2);
              buttons[i].setWidth(64);
          } else if (i == length - 1) {
              buttons[i].setWidth(64);
              buttons[i].setBackgroundResource(R.drawable.eben_candidate_right_button_bg2);
          } else {
            buttons[i].setWidth((int)BUTTON_WIDTH);
            buttons[i].setBackgroundResource(R.drawable.eben_candidate_middle_button_bg2);
          }
          buttons[i].setTextColor(0xFFFFFFFF); 
          buttons[i].setVisibility(View.VISIBLE);
        }
        for (i = length; i < MAX_CANDIDATES; i++) {
          // INVISIBLE rather than GONE keeps the hidden buttons' space in the LinearLayout, and
          // measure in show counts that space too.
          buttons[i].setVisibility(View.INVISIBLE);
        }
      }
      for (i = 0; i < length; i++) {
        candidates[i] = newCandidates[i];
        // Sets text from a one-character slice of the array, so each button shows exactly one
        // candidate.
        buttons[i].setText(newCandidates, i, 1);
      }
    }
  }
}
