/*
 * Draws the voice input panel for the current StripMode and turns taps into calls on the listener,
 * which is cast to TypoFreeIME. A touch-down records which zone was hit: 1 for the main area, 2
 * for the keyboard button and 3 for the cancel button. The matching action runs only on touch-up,
 * based on the zone recorded at touch-down. onDraw recomputes both button rectangles on each pass,
 * and the touch handling tests against the most recently drawn ones. Recording and status modes
 * request a redraw on every animation frame, so their bars, pulse, timer and dots keep moving.
 * setMode resets the level history and the timer whenever recording begins.
 */
package app.ime.task;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.draw.SettingsStore;
import app.draw.TextUtilsKt;

import com.telrira.typofree.ime.TypoFreeIME;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class MicButtonView extends View {
    /**
     * 语音输入面板：替代字母键盘显示。
     *
     *  - 空闲：麦克风键 +「点一下说话」，下行「说完再点一下发送」。
     *  - 录音：一排音量柱 + 脉冲麦克风 +「正在听… m:ss」+「点一下发送」。
     *    音量柱叠一条正弦"呼吸线"打底，避免全零时完全静止。
     *  - 转写：三个闪烁的加载点 + 状态文字。
     *  - 结果：麦克风键 + 一行提示文字，过长时截断并加「…」。
     *
     * 右上角按钮关闭语音输入，回到字母键盘；录音和转写时左上角显示取消按钮。
     * 高度固定为 168dp 加底部内边距。
     */

    public ActionListener listener;
    /**
     * Offset added before reading levels circularly, so bar i shows levels[(levelIndex + i) % 40].
     */
    public int levelIndex;
    /**
     * Uptime in milliseconds taken when recording mode is set. The elapsed-time label is measured
     * from it.
     */
    public long startTime;
    /**
     * Scales the outer pulse ring. Values above 1 are clamped to 1 when drawn.
     */
    public float level;
    /**
     * 0 means nothing is pressed. A down event sets 1, 2 or 3, and up or cancel clears it back to
     * 0.
     */
    public int pressedZone;
    public KeyboardPalette palette;
    public StripMode mode;
    public final float density;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint textPaint;
    public final Paint subTextPaint;
    /**
     * Forty bar heights. Each value above the breathing baseline is drawn as a fraction of the
     * maximum bar height, and values are capped at 1.
     */
    public final float[] levels;
    public final RectF keyboardBounds;
    /**
     * Left empty outside recording and status modes, so a touch can never select zone 3 there.
     */
    public final RectF cancelBounds;

    public MicButtonView(final TypoFreeIME ime) {
        super(ime);
        this.palette = new KeyboardPalette(ime);
        this.mode = IdleState.INSTANCE;
        this.density = this.getResources().getDisplayMetrics().density;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Every paint here is antialiased.
        this.fillPaint = new Paint(1);
        final Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint = paint;
        final Paint paint1 = new Paint(1);
        paint1.setTextSize(16 * this.density);
        paint1.setTypeface(Typeface.DEFAULT_BOLD);
        final Paint.Align align = Paint.Align.CENTER;
        paint1.setTextAlign(align);
        this.textPaint = paint1;
        final Paint paint2 = new Paint(1);
        paint2.setTextSize(12 * this.density);
        paint2.setTextAlign(align);
        this.subTextPaint = paint2;
        this.levels = new float[40];
        this.keyboardBounds = new RectF();
        this.cancelBounds = new RectF();
    }

    /** Baseline that vertically centres the paint's text on {@code y}. */
    public static float baselineOffset(final Paint paint, final float y) {
        final float descent = paint.descent();
        // ascent is negative. For example, with ascent -12 and descent 4 the baseline is y + 4,
        // which puts the middle of the glyph box on y.
        return y - (paint.ascent() + descent) / 2;
    }

    /**
     * Glyph colour on accent fills: onAccent in dark mode, white in light mode.
     */
    private final int getOnAccent() {
        final KeyboardPalette palette = this.palette;
        return palette.dark ? palette.onAccent : -1;
    }

    /**
     * Fills a circle of radius r in the ring colour and draws a microphone on it. All sizes are in
     * units of r/22, so r = 44 px gives a 2 px unit.
     */
    public final void drawMicIcon(final float cx, final float cy, final float r, final int ring, final Canvas canvas) {
        final Paint fill = this.fillPaint;
        fill.setColor(ring);
        canvas.drawCircle(cx, cy, r, fill);
        final float unit = r / 22.0F;
        fill.setColor(getOnAccent());
        final Paint stroke = this.strokePaint;
        stroke.setColor(getOnAccent());
        stroke.setStrokeWidth(2.6F * unit);
        final float bodyWidth = 9 * unit;
        final float half = bodyWidth / 2;
        // The capsule body is 9 units wide and runs from 13 units above the centre to 3 below it.
        // Its corner radius equals half its width.
        canvas.drawRoundRect(new RectF(cx - half, 2 * unit + (cy - 15 * unit), cx + half, 3 * unit + cy), half, half, fill);
        final float stemTop = 6 * unit + cy;
        // The arc sweeps 140 degrees starting at 20 degrees, measured clockwise from three
        // o'clock, which gives a cradle under the body that ends where the stem begins.
        canvas.drawArc(new RectF(cx - bodyWidth, cy - bodyWidth, bodyWidth + cx, stemTop), 20.0F, 140.0F, false, stroke);
        final float stemBottom = cy + 11 * unit;
        canvas.drawLine(cx, stemTop, cx, stemBottom, stroke);
        final float baseHalf = 5 * unit;
        canvas.drawLine(cx - baseHalf, stemBottom, cx + baseHalf, stemBottom, stroke);
    }

    public final ActionListener getListener() {
        return this.listener;
    }

    public final StripMode getMode() {
        return this.mode;
    }

    public final KeyboardPalette getPalette() {
        return this.palette;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        final KeyboardPalette palette = this.palette;
        canvas.drawColor(palette.background);
        // Layout stays above the bottom padding that BottomInsetLayout-style insets add. The
        // centre circle sits at 42% of the remaining height.
        final float height = (float) this.getHeight() - this.getPaddingBottom();
        final float cx = this.getWidth() / 2.0F;
        final float cy = height * 0.42F;
        final float density = this.density;
        final float radiusCap = 40 * density;
        // Radius is 24% of the usable height, capped at 40 dp. At density 1 and 168 px of height
        // that is 40.32, so the 40 px cap applies.
        final float radius = Math.min(height * 0.24F, radiusCap);
        final StripMode mode = this.mode;
        final RectF keyboardBounds = this.keyboardBounds;
        final float width = this.getWidth();
        final float margin = 10 * density;
        final float buttonWidth = 46 * density;
        final float right = this.getWidth() - margin;
        final float buttonBottom = 48 * density;
        // The keyboard button is 46 dp wide and 38 dp tall, inset 10 dp from the top-right corner.
        // It is drawn in every mode.
        keyboardBounds.set(width - margin - buttonWidth, margin, right, buttonBottom);
        final Paint fillPaint = this.fillPaint;
        final int pressedZone = this.pressedZone;
        final int keyFill = palette.keyFill;
        final int keyPressed = palette.keyPressed;
        fillPaint.setColor(pressedZone == 2 ? keyPressed : keyFill);
        canvas.drawRoundRect(keyboardBounds, margin, margin, fillPaint);
        final float centerX = keyboardBounds.centerX();
        final float centerY = keyboardBounds.centerY();
        final int primaryText = palette.primaryText;
        TextUtilsKt.drawKeyboardIcon(centerX, centerY, density, primaryText, canvas);
        final boolean recording = mode instanceof RecordingState;
        final Paint strokePaint = this.strokePaint;
        final RectF cancelBounds = this.cancelBounds;
        final int secondaryText = palette.secondaryText;
        if (!recording && !(mode instanceof StatusState)) {
            cancelBounds.setEmpty();
        } else {
            // The cancel button mirrors the keyboard button on the left and shows an X in
            // secondary text colour.
            cancelBounds.set(margin, margin, 56 * density, buttonBottom);
            fillPaint.setColor(this.pressedZone == 3 ? keyPressed : keyFill);
            canvas.drawRoundRect(cancelBounds, margin, margin, fillPaint);
            strokePaint.setColor(secondaryText);
            strokePaint.setStrokeWidth(2 * density);
            final float arm = 6 * density;
            canvas.drawLine(cancelBounds.centerX() - arm, cancelBounds.centerY() - arm, cancelBounds.centerX() + arm, cancelBounds.centerY() + arm, strokePaint);
            canvas.drawLine(cancelBounds.centerX() - arm, cancelBounds.centerY() + arm, cancelBounds.centerX() + arm, cancelBounds.centerY() - arm, strokePaint);
        }
        final Paint subTextPaint = this.subTextPaint;
        final Paint textPaint = this.textPaint;
        final int accent = palette.accent;
        if (recording) {
            final float[] levels = this.levels;
            final int length = levels.length;
            final float sidePadding = 24 * density;
            // The 40 bars share the width left after 24 dp margins on each side. Each bar is half
            // its slot wide, but never narrower than 2.5 dp.
            final float slot = (this.getWidth() - sidePadding - sidePadding) / length;
            final float barWidth = Math.max(2.5F * density, slot * 0.5F);
            final float maxBar = 0.95F * radius;
            final double seconds = SystemClock.uptimeMillis() / 1000.0;
            fillPaint.setColor(accent);
            for (int i = 0; i < length; i++) {
                final float value = levels[(this.levelIndex + i) % length];
                // The breathing floor moves between 0.03 and 0.13 along the row over time, so
                // silent input still shows a moving wave.
                final float breath = (float) (Math.sin(i * 0.5 + 6 * seconds) * 0.05 + 0.08);
                final float halfBar = barWidth / 2;
                // For example, with a radius of 40 px the maximum bar is 38 px, so a level of 0.5
                // gives a 19 px half-height. Bars never get shorter than half their width, so they
                // stay rounded.
                final float barHeight = Math.max(halfBar, Math.min(1.0F, Math.max(breath, value)) * maxBar);
                final float barX = slot / 2 + (i * slot + sidePadding);
                fillPaint.setAlpha(110);
                canvas.drawRoundRect(new RectF(barX - halfBar, cy - barHeight, barX + halfBar, barHeight + cy), halfBar, halfBar, fillPaint);
            }
            fillPaint.setAlpha(255);
            // The faint ring is 8 dp outside the circle and grows up to 14 dp more with level.
            final float pulse = Math.min(1.0F, this.level) * (14 * density) + (8 * density + radius);
            fillPaint.setColor(accent);
            fillPaint.setAlpha(50);
            canvas.drawCircle(cx, cy, pulse, fillPaint);
            fillPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            strokePaint.setColor(getOnAccent());
            strokePaint.setStrokeWidth(3.5F * density);
            // An upward arrow replaces the mic while recording, matching the tap-to-send action.
            final float arrow = radius * 0.38F;
            final float arrowTop = cy - arrow;
            canvas.drawLine(cx, cy + arrow, cx, arrowTop, strokePaint);
            final float wing = radius * 0.3F;
            final float wingY = cy - 0.08F * radius;
            canvas.drawLine(cx - wing, wingY, cx, arrowTop, strokePaint);
            canvas.drawLine(cx + wing, wingY, cx, arrowTop, strokePaint);
            final Object[] args = new Object[2];
            // Whole seconds since recording started, shown as m:ss. For example, 75 s is shown as
            // 1:15.
            final int elapsed = (int) ((SystemClock.uptimeMillis() - this.startTime) / 1000);
            textPaint.setColor(primaryText);
            args[0] = elapsed / 60;
            args[1] = elapsed % 60;
            final String format = String.format("正在听…  %d:%02d", Arrays.copyOf(args, 2));
            final float below = cy + radius;
            canvas.drawText(format, cx, baselineOffset(textPaint, 26 * density + below), textPaint);
            subTextPaint.setColor(secondaryText);
            canvas.drawText("点一下发送", cx, baselineOffset(subTextPaint, buttonWidth + below), subTextPaint);
            // Drawing again on every frame keeps the bars and timer animating for as long as
            // recording mode lasts.
            this.postInvalidateOnAnimation();
        } else if (mode instanceof StatusState) {
            fillPaint.setColor(palette.mutedFill);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            final double seconds = SystemClock.uptimeMillis() / 1000.0;
            fillPaint.setColor(primaryText);
            for (int j = 0; j < 3; j++) {
                // Each dot's alpha swings between 35% and 100% once per second. Each dot lags the
                // previous one by 0.9 rad, which makes the pulse travel across them.
                fillPaint.setAlpha((int) ((float) 255
                        * (float) ((Math.sin(2 * seconds * Math.PI - j * 0.9) * 0.5 + 0.5) * 0.65 + 0.35)));
                // The three dots sit 12 dp apart, at cx - 12 dp, cx and cx + 12 dp.
                canvas.drawCircle((j - 1) * 12 * density + cx, cy, density * 3.5F, fillPaint);
            }
            fillPaint.setAlpha(255);
            textPaint.setColor(primaryText);
            canvas.drawText(((StatusState) mode).text.concat("…"), cx, baselineOffset(textPaint, 26 * density + (cy + radius)), textPaint);
            this.postInvalidateOnAnimation();
        } else if (mode instanceof MessageState) {
            this.drawMicIcon(cx, cy, radius, accent, canvas);
            textPaint.setColor(primaryText);
            final float below = cy + radius;
            canvas.drawText("点一下说话", cx, baselineOffset(textPaint, 26 * density + below), textPaint);
            final MessageState message = (MessageState) mode;
            // A pinned message is drawn in the accent colour; any other message is drawn in the
            // error colour.
            subTextPaint.setColor(message.pinned ? accent : palette.errorColor);
            String text = message.text;
            // Truncation keeps the longest prefix that still fits with "…" added. If no prefix
            // fits, the loop reaches length 0 and only "…" is shown.
            final float maxWidth = this.getWidth() - radiusCap;
            if (!(subTextPaint.measureText(text) <= maxWidth)) {
                int length;
                for (length = text.length(); length > 0; length--) {
                    final String substring = text.substring(0, length);
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    if (!(subTextPaint.measureText(substring.concat("…")) > maxWidth)) {
                        break;
                    }
                }
                final String substring2 = text.substring(0, length);
                Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                text = substring2.concat("…");
            }
            canvas.drawText(text, cx, baselineOffset(subTextPaint, buttonWidth + below), subTextPaint);
        } else {
            // This branch also covers IdleState and any other mode not handled above. Pressing the
            // centre swaps the ring to the pressed colour.
            this.drawMicIcon(cx, cy, radius, this.pressedZone == 1 ? keyPressed : accent, canvas);
            textPaint.setColor(primaryText);
            final float below = cy + radius;
            canvas.drawText("点一下说话", cx, baselineOffset(textPaint, 26 * density + below), textPaint);
            subTextPaint.setColor(secondaryText);
            canvas.drawText("说完再点一下发送", cx, baselineOffset(subTextPaint, buttonWidth + below), subTextPaint);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at 168 dp plus the bottom padding, whatever the height spec asks for.
        // Width takes the spec size.
        final int height = (int) (this.density * 168.0F);
        this.setMeasuredDimension(size, this.getPaddingBottom() + height);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // Actions 0, 1 and 3 are MotionEvent DOWN, UP and CANCEL. Moves are ignored, so the zone
        // chosen at touch-down stays even if the finger slides away.
        final int actionMasked = motionEvent.getActionMasked();
        int zone = 2;
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 3) {
                    this.pressedZone = 0;
                    this.invalidate();
                }
            } else {
                // The zone is read and cleared before dispatch, so the redraw at the end shows no
                // pressed state. An up event with zone 0 only gives feedback and a redraw.
                final int pressedZone = this.pressedZone;
                this.pressedZone = 0;
                this.performHapticFeedback(3);
                if (pressedZone != 1) {
                    if (pressedZone != 2) {
                        if (pressedZone == 3) {
                            final ActionListener listener = this.listener;
                            if (listener != null) {
                                ((TypoFreeIME) listener).resetPending();
                            }
                        }
                    } else {
                        final ActionListener listener = this.listener;
                        if (listener != null) {
                            final TypoFreeIME typoFreeIME = (TypoFreeIME) listener;
                            final SettingsStore prefs = typoFreeIME.prefs;
                            if (prefs == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                throw null;
                            }
                            // Turning voice_input_mode off and refreshing view visibility switches
                            // back to the letter keyboard. This throws if prefs has not been
                            // initialised yet.
                            prefs.prefs.edit().putBoolean("voice_input_mode", false).apply();
                            typoFreeIME.updateViewVisibility();
                        }
                    }
                } else {
                    // A centre tap while recording finishes the input. It is ignored in
                    // StatusState. A pinned message resets voice mode (which opens settings), while another message
                    // or idle starts recording.
                    final StripMode mode = this.mode;
                    if (mode instanceof RecordingState) {
                        final ActionListener listener = this.listener;
                        if (listener != null) {
                            ((TypoFreeIME) listener).finishVoiceInput();
                        }
                    } else if (!(mode instanceof StatusState)) {
                        if (mode instanceof MessageState) {
                            if (((MessageState) mode).pinned) {
                                final ActionListener listener = this.listener;
                                if (listener != null) {
                                    ((TypoFreeIME) listener).resetVoiceMode();
                                }
                            } else {
                                final ActionListener listener = this.listener;
                                if (listener != null) {
                                    ((TypoFreeIME) listener).startVoiceInput();
                                }
                            }
                        } else {
                            final ActionListener listener = this.listener;
                            if (listener != null) {
                                ((TypoFreeIME) listener).startVoiceInput();
                            }
                        }
                    }
                }
                this.invalidate();
            }
        } else {
            // The keyboard button is checked first. Any point outside both buttons, including
            // empty corners, counts as zone 1.
            if (!this.keyboardBounds.contains(motionEvent.getX(), motionEvent.getY())) {
                final RectF cancelBounds = this.cancelBounds;
                zone = !cancelBounds.isEmpty() && cancelBounds.contains(motionEvent.getX(), motionEvent.getY()) ? 3 : 1;
            }
            this.pressedZone = zone;
            this.invalidate();
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    public final void setListener(final ActionListener listener) {
        this.listener = listener;
    }

    /**
     * ModelState is never shown here; it is stored and drawn as IdleState.
     */
    public final void setMode(final StripMode state) {
        Intrinsics.checkNotNullParameter(state, "v");
        StripMode mode = state;
        if (mode instanceof ModelState) {
            mode = IdleState.INSTANCE;
        }
        this.mode = mode;
        // On every switch into recording, the bar history is cleared and the timer restarts.
        if (mode instanceof RecordingState) {
            final float[] levels = this.levels;
            Arrays.fill(levels, 0, levels.length, 0.0f);
            this.startTime = SystemClock.uptimeMillis();
        }
        this.invalidate();
    }

    public final void setPalette(final KeyboardPalette keyboardPalette) {
        Intrinsics.checkNotNullParameter(keyboardPalette, "v");
        // The palette is replaced as a whole and takes effect on the next draw.
        this.palette = keyboardPalette;
        this.invalidate();
    }
}
