/* Stand-in for the speech-recognition library's level view: one bar as high as the voice level. */
package net.gotev.speech.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeechProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float level;

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void onRmsChanged(float rmsdB) {
        level = Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() * Math.max(0.1f, level);
        canvas.drawRect(getWidth() * 0.4f, (getHeight() - height) / 2f, getWidth() * 0.6f, (getHeight() + height) / 2f, paint);
    }
}
