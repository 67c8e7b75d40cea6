/*
 * Types its text out: setText stores the whole text and clears the view, then a repeating runnable
 * shows one more character every CHARACTER_DELAY milliseconds, on the thread that created the
 * view, until all of it shows.
 */
package com.bralelia.viva.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that types its text out, one character at a time.
 */
public class TextAnimation extends TextView {

    private static final long CHARACTER_DELAY = 80;

    private CharSequence fullText = "";
    private int shown;
    private final Handler handler = new Handler();

    private final Runnable typer = new Runnable() {
        @Override
        public void run() {
            // This calls the superclass directly, so showing a prefix doesn't restart the
            // animation through this class's setText.
            TextAnimation.super.setText(fullText.subSequence(0, ++shown), BufferType.NORMAL);
            if (shown < fullText.length()) {
                handler.postDelayed(this, CHARACTER_DELAY);
            }
        }
    };

    public TextAnimation(Context context) {
        super(context);
    }

    public TextAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text == null ? "" : text;
        shown = 0;
        if (handler == null) {
            // TextView's constructor sets the XML text before this view's fields exist.
            super.setText(text, type);
            return;
        }
        // Cancels any typing still pending for the previous text, so two runs never interleave.
        handler.removeCallbacks(typer);
        super.setText("", type);
        if (fullText.length() > 0) {
            handler.postDelayed(typer, CHARACTER_DELAY);
        }
    }
}
