/*
 * A RelativeLayout that paints a light grid of lines every 10 dp behind its children, giving the
 * form a layout surface.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quadetec.datatrakdirect.helpers.Utilities;

public class FormView extends RelativeLayout {
  Paint paint = new Paint();

  public FormView(Context context) {
    super(context);
    init();
  }

  public FormView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();

    // Only the three-argument constructor sets this background color.
    this.setBackgroundColor(Color.parseColor("#f2f2f2"));
  }

  private void init() {
    // ViewGroups skip onDraw by default; clearing this flag lets the grid be painted.
    setWillNotDraw(false);
    this.paint.setColor(Color.parseColor("#EEEEEE"));
    this.paint.setStrokeWidth(Utilities.dpToPx(2));
  }

  // Draws a 10dp grid across the view
  @Override
  public void onDraw(Canvas canvas) {
    final int width = getMeasuredWidth();
    final int height = getMeasuredHeight();
    int dpFactorX = Utilities.dpToPx(10);
    int dpFactorY = Utilities.dpToPx(10);

    // Vertical lines start at i = 1, so none is drawn at x = 0. If dpToPx(10) returns 30 and the
    // width is 1080, lines fall at x = 30, 60, …, 1080, for 36 lines in all.
    for (int i = 1; i <= (width/dpFactorX); i++) {
      final int x = dpFactorX * i;
      canvas.drawLine(x, 0, x, height, paint);
    }

    // Horizontal lines start at y = 0. Both loop bounds divide by dpToPx(10), so it must be
    // nonzero.
    for (int i = 0; i <= (height/dpFactorY); i++) {
      final int y = dpFactorY * i;
      canvas.drawLine(0, y, width, y, paint);
    }
  }
}
