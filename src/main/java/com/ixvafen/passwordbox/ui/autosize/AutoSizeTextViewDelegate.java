/*
 * Fits a TextView's text to its width by trying text sizes in one-pixel steps. The search is
 * bounded by maxLines, read from the AutoSizeTextView attributes, and by a floor size. Candidate
 * sizes are measured on a private Paint copied from the view, so the view itself changes only once
 * a result is chosen. The sized flag, shared with AutoSizeTextView, turns fitTextToWidth into a
 * no-op after a result is applied until the owner clears it. Text that cannot fit at the floor
 * size is cut to what fits and ends with "...".
 */
package com.ixvafen.passwordbox.ui.autosize;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Resizes the text of a TextView to fit the available width, over at most maxLines lines and down to a minimum text size of 10dp.
 */
public class AutoSizeTextViewDelegate {


    final TextView textView;
    private final Context context;
    private Paint paint;
    private float originalTextSize;
    private int maxLines;
    private float minTextSize;
    boolean sized = false;

    public AutoSizeTextViewDelegate(final TextView textView, final AttributeSet attrs) {
        this.textView = textView;
        this.context = textView.getContext();

        // The floor is 10 dp converted to pixels; at density 2.0 it is 20 px.
        minTextSize = 10 * context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.set(this.textView.getPaint());
        // This pixel size is restored whenever the text fits without shrinking.
        originalTextSize = this.textView.getTextSize();

        // When attrs is null, maxLines keeps its default of 0.
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView, 0, 0);
            try {
                // Reads index 0 of the styleable, defaulting to 1 line.
                maxLines = a.getInteger(0, 1);
            } catch (NullPointerException e) {
                maxLines = 1;
            } finally {
                a.recycle();
            }
        }
    }


    final void fitTextToWidth(final String text, final int textWidth) {
        if (!sized) {
            // When the view is not yet laid out or the text is empty, sized stays false so a later
            // call retries.
            if (textView.getWidth() > 0 && !"".equals(text)) {
                // The usable width excludes left and right padding.
                final int w = textWidth - textView.getPaddingLeft() - textView.getPaddingRight();
                paint.setTextSize(originalTextSize);
                final float textWidth2 = paint.measureText(text);
                // When the text fits at the original size, that size is restored, undoing any
                // earlier shrink.
                if (textWidth2 <= w) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
                    sized = true;
                } else {
                    // A view already at or below the floor is accepted as it is.
                    if (textView.getTextSize() <= minTextSize) {
                        sized = true;
                    } else {
                        // Tries sizes minTextSize, minTextSize + 1 and so on up to the current
                        // size. If every size wraps within maxLines, the loop ends without
                        // changing the size or setting sized.
                        for (float i = 0; minTextSize + i <= textView.getTextSize(); ++i) {
                            paint.setTextSize(minTextSize);
                            // Checks whether the text at the floor size fits in maxLines full
                            // lines; with maxLines 2 and w 300 it must be under 600 px.
                            if (paint.measureText(text) < maxLines * w) {
                                paint.setTextSize(minTextSize + i);
                                final List<String> lines = splitIntoLines(text, w);
                                // The first size whose word wrap exceeds maxLines stops the
                                // search, and the size one step below is applied.
                                if (lines.size() > maxLines) {
                                    // When i is 0, even the floor size wraps past maxLines, so the
                                    // last allowed line is shortened by three characters and given
                                    // "...".
                                    if (i == 0) {
                                        // Pixel sizes are passed in with the pixel unit
                                        // given explicitly.
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                                        textView.setText(text.replace(lines.get(maxLines - 1), lines.get(maxLines - 1).substring(0, Math.max(0, lines.get(maxLines - 1).length() - 3)) + "..."));
                                    } else {
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize + i - 1);
                                    }
                                    sized = true;
                                    textView.invalidate();
                                    return;
                                }
                            } else {
                                // Even the floor size cannot hold the text in maxLines lines, so
                                // the text keeps the characters of the first maxLines wrapped
                                // lines plus "..." and the line count is fixed.
                                final List<String> lines = splitIntoLines(text, w);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                                final String temp = text.substring(0, countCharsInLines(lines)) + "...";
                                textView.setText(temp);
                                textView.setLines(maxLines);
                                sized = true;
                                textView.invalidate();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Greedy word wrap on spaces, measured with the Paint's current size; because words are
     * appended as " " + word, the first line starts with a space.
     */
    private List<String> splitIntoLines(final String text, final int maxLineWidth) {
        final StringTokenizer lineTokenizer = new StringTokenizer(text, " ");
        final List<String> lines = new ArrayList<String>();
        String nextLine = "";
        while (lineTokenizer.hasMoreElements()) {
            final String nextToken = lineTokenizer.nextToken();
            if (paint.measureText(nextLine + " " + nextToken) < maxLineWidth) {
                nextLine = nextLine + " " + nextToken;
            } else {
                lines.add(nextLine);
                nextLine = nextToken;
            }
        }
        // The trailing line is only added when earlier lines exist, so text that fits on one line
        // yields an empty list.
        if (lines.size() > 0 && !lines.get(lines.size() - 1).contains(nextLine))
            lines.add(nextLine);
        return lines;
    }

    /**
     * Sums the lengths of the first maxLines lines. With fewer lines, the index exception ends the
     * loop and the partial sum is returned.
     */
    private int countCharsInLines(final List<String> lines) {
        int counter = 0;

        try {
            for (int i = 0; i < maxLines; i++) {
                counter += lines.get(i).length();
            }
        } catch (IndexOutOfBoundsException e) {
        }

        return counter;
    }


    /**
     * Width and height pair that AutoSizeTextView.onMeasure passes to setMeasuredDimension.
     */
    public static class MeasuredDimensions {
        final int width;
        final int height;


        public MeasuredDimensions(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }
}
