/*
 * Draws the candidate strip for the current mode and turns taps on it into callbacks. Each onDraw
 * pass paints from the current mode and rebuilds the list of tap regions. onTouchEvent then
 * matches touches against the regions recorded by the most recent draw, so a region exists only
 * once it has been drawn. Assigning a mode clears the regions and the press, and it asks for
 * layout only when the strip's height changes. Animated states keep calling
 * postInvalidateOnAnimation until the mode changes. The shared Paint objects are recolored just
 * before each use.
 */
package app.ime.task

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import app.draw.TextUtilsKt
import app.ime.Candidate
import app.ime.Computing
import app.ime.Landed
import app.ime.LandedCorrection
import app.ime.LandedCompletion
import app.ime.LoadState
import app.ime.Verdict
import app.ime.WordFlag
import com.telrira.typofree.ime.TypoFreeIME
import java.util.Arrays
import kotlin.math.max
import kotlin.math.sin

/**
 * Candidate strip above the keyboard. It draws one of five modes:
 *
 *   • IdleState    — a centered mic button (or the mode keys) plus the optional "润色选中" button.
 *   • ModelState   — pinyin pill, candidate row and pager; while composing, a line of
 *                    polish / completion chips sits on top.
 *   • RecordingState   — dictation: cancel · timer · level bars · 发送.
 *   • StatusState  — a centered status text followed by three pulsing dots.
 *   • MessageState — one centered tappable message line.
 */
class StripView(ime : TypoFreeIME) : View(ime) {

	/**
	 * Multiplies every dp size below; for example, 17 * density is 34 px at density 2.
	 */
	private val density = resources.displayMetrics.density

	var mode : StripMode = IdleState.INSTANCE
		set(value) {
			// Only the composing state adds the chip line's height in onMeasure, so a relayout is
			// needed only when that status flips.
			val sizeChanged = isComposing(field) != isComposing(value)
			field = value
			if (sizeChanged) requestLayout()
			// Every assignment of RecordingState, even a repeat, zeroes the bars and restarts the
			// dictation timer.
			if (value is RecordingState) {
				Arrays.fill(levels, 0, levels.size, 0f)
				barStartMillis = SystemClock.uptimeMillis()
			}
			// Regions from the old mode would send taps to stale actions. After this, taps hit
			// nothing until the next onDraw registers new regions.
			hitRegions.clear()
			pressed = null
			invalidate()
			// Runs on every assignment, including one that repeats the current mode.
			onModeChanged?.invoke(value)
		}
		get() = field
	/** Receives the strip's taps. */
	@JvmField var listener : ImeActionDispatcher? = null

	/** Show numbers beside the chips and candidates. */
	var showDigits = false
		set(value) {
			field = value
			invalidate()
		}
	/**
	 * Replaces the centered idle mic with the right-edge keys, and reserves modeW at the right of
	 * the candidate row.
	 */
	var modeButtons = false
		set(value) {
			// The equality guard skips a redraw when the value does not change.
			if (field == value) return
			field = value
			invalidate()
		}
	var selectionPolishAvailable = false
		set(value) {
			if (field == value) return
			field = value
			// Only the idle layout draws the polish button, so other modes need no redraw.
			if (mode == IdleState.INSTANCE) invalidate()
		}
	var onModeChanged : ((StripMode) -> Unit)? = null
	var onLevel : ((Float) -> Unit)? = null

	var palette = KeyboardPalette(ime)
		set(value) {
			field = value
			invalidate()
		}


	/**
	 * These paints are shared by all draws and recolored before each use; most draws that need
	 * another size or alignment work on a copy such as Paint(boldPaint).
	 */
	private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 17 * density }
	private val boldPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		textSize = 17 * density;typeface = Typeface.DEFAULT_BOLD
	}
	private val smallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * density }
	private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeWidth = 1.5f * density
		strokeCap = Paint.Cap.ROUND
	}

	/**
	 * Rebuilt in draw order on every onDraw. On ACTION_DOWN the first region containing the touch
	 * wins, so where regions overlap, the one added earlier takes the tap.
	 */
	private val hitRegions = ArrayList<ClickRegion>()
	/**
	 * Drawing code highlights a shape by comparing this region's bounds with a freshly built
	 * RectF; RectF equality compares coordinates, so the highlight appears only when the geometry
	 * is the same.
	 */
	@JvmField var pressed : ClickRegion? = null

	/** Recent input levels drawn as bars; each is clamped to 1 when drawn. */
	val levels = FloatArray(BAR_COUNT)
	/** Ring-buffer start index into [levels]. */
	var shifts = 0
	/**
	 * Uptime at the last RecordingState assignment; the dictation timer counts whole seconds from
	 * here.
	 */
	private var barStartMillis = 0L

	/** Short badge text shown at the left of the strip until [toastUntil]. */
	var toast : String? = null
	/**
	 * Uptime deadline in milliseconds, compared with SystemClock.uptimeMillis() in onDraw.
	 */
	var toastUntil = 0L

	/**
	 * Gutter kept free at the right of the candidate row when modeButtons is on.
	 */
	private val modeW : Float
		get() = 88 * density

	/* ── Drawing ────────────────────────────────────────────────────────────────────────── */

	fun drawCancelKey(canvas : Canvas, cx : Float, cy : Float) {
		// Draws a 15dp-radius circle with a 10dp cross and registers a 48x46dp tap area, larger
		// than the circle.
		fillPaint.color = palette.panelBackground
		canvas.drawCircle(cx, cy, 15 * density, fillPaint)
		strokePaint.color = palette.secondaryText
		strokePaint.strokeWidth = 2 * density
		val arm = 5 * density
		canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, strokePaint)
		canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, strokePaint)
		// Restores the base stroke width set on strokePaint, which later draws rely on.
		strokePaint.strokeWidth = 1.5f * density
		hitRegions.add(
			ClickRegion(
				RectF(cx - 24 * density, cy - 23 * density, cx + 24 * density, cy + 23 * density),
				ImeActionTask(this, 4),
				null
			)
		)
	}

	/** Pager arrow; [direction] is -1 for back and 1 for forward. */
	fun drawChevron(canvas : Canvas, slot : RectF, direction : Int, enabled : Boolean) {
		strokePaint.color = if (enabled) palette.primaryText else palette.divider
		strokePaint.strokeWidth = 2f * density
		val cx = slot.centerX()
		val cy = slot.centerY()
		val arm = 5 * density
		val path = Path()
		// For direction 1 and arm 5dp, tip is 2.5dp: the path runs from cx-2.5 to an apex at
		// cx+2.5 and back, pointing right. Direction -1 mirrors it to point left.
		val tip = direction * arm / 2f
		path.moveTo(cx - tip, cy - arm)
		path.lineTo(cx + tip, cy)
		path.lineTo(cx - tip, cy + arm)
		canvas.drawPath(path, strokePaint)
		// Resets to the base width after the 2dp chevron stroke.
		strokePaint.strokeWidth = density * 1.5f
	}

	/** Microphone glyph centered on ([x], [y]), sized by [scale]. */
	fun drawMicIcon(x : Float, y : Float, scale : Float, color : Int, canvas : Canvas) {
		strokePaint.color = color
		fillPaint.color = color
		// At scale 1 the filled capsule is 7dp wide and spans y-10dp to y+2dp. The arc below it,
		// the stem and the base then reach down to y+9dp.
		val capsuleHalf = 7 * density * scale / 2
		canvas.drawRoundRect(
			RectF(x - capsuleHalf, 1 * density + (y - 11 * density * scale), x + capsuleHalf, 2 * density * scale + y),
			capsuleHalf,
			capsuleHalf,
			fillPaint
		)
		canvas.drawArc(
			RectF(x - 7 * density * scale, y - 7 * density * scale, 7 * density * scale + x, 5 * density * scale + y),
			20f,
			140f,
			false,
			strokePaint
		)
		canvas.drawLine(x, 5 * density * scale + y, x, 9 * density * scale + y, strokePaint)
		canvas.drawLine(x - 4 * density * scale, 9 * density * scale + y, 4 * density * scale + x, 9 * density * scale + y, strokePaint)
	}

	/** Mic key and keyboard key at the right edge. */
	fun drawModeKeys(canvas : Canvas, mid : Float) {
		// Two 40x32dp keys sit right-aligned: the keyboard key ends 8dp from the edge, and the mic
		// key sits 6dp to its left.
		val keyInset = 8 * density
		val right = width - keyInset
		val keyWidth = 40 * density
		val keyHalfHeight = 16 * density
		val keyboardKey = RectF(right - keyWidth, mid - keyHalfHeight, right, keyHalfHeight + mid)
		val micRight = keyboardKey.left - 6 * density
		val micKey = RectF(micRight - keyWidth, keyboardKey.top, micRight, keyboardKey.bottom)
		if (pressed?.bounds == micKey) {
			fillPaint.color = palette.keyBorder
			canvas.drawRoundRect(micKey, 9 * density, 9 * density, fillPaint)
		}
		drawMicIcon(micKey.centerX(), 1 * density + micKey.centerY(), 1.1f, palette.successText, canvas)
		// The keyboard key swaps its accent fill for keyBorder while pressed; the mic key draws a
		// background only while pressed.
		fillPaint.color = if (pressed?.bounds == keyboardKey) palette.keyBorder else palette.accent
		canvas.drawRoundRect(keyboardKey, 9 * density, 9 * density, fillPaint)
		TextUtilsKt.drawKeyboardIcon(keyboardKey.centerX(), keyboardKey.centerY(), density, palette.primaryText, canvas)
		// Both regions use the same RectF objects that were drawn, so the pressed checks above
		// match on the next pass.
		hitRegions.add(ClickRegion(micKey, ImeActionTask(this, 3), null))
		hitRegions.add(ClickRegion(keyboardKey, {}, null))
	}

	fun drawSelectionPolishButton(canvas : Canvas, mid : Float) {
		// Drawn only in the idle state and only while a selection can be polished.
		if (!selectionPolishAvailable) return
		val polish = Paint(boldPaint).apply {
			textSize = 14 * density
			color = palette.onAccent
		}
		// The button's width is the label width plus 12dp padding on each side; its height is
		// 30dp, and it starts 12dp from the left. This local width shadows View.width.
		val width = 24 * density + polish.measureText("润色选中")
		val left = 12 * density
		val radius = 15 * density
		val button = RectF(left, mid - radius, width + left, radius + mid)
		fillPaint.color = if (pressed?.bounds == button) palette.keyBorder else palette.successColor
		canvas.drawRoundRect(button, radius, radius, fillPaint)
		canvas.drawText("润色选中", button.left + 12 * density, centerBaseline(polish, mid), polish)
		hitRegions.add(ClickRegion(button, ImeActionTask(this, 2), null))
	}

	override fun onDraw(canvas : Canvas) {
		canvas.drawColor(palette.background)
		// Cleared before drawing, so the regions hold only what this pass draws.
		hitRegions.clear()

		val top = paddingTop.toFloat()
		val bottom = height - paddingBottom.toFloat()
		val composing = isComposing(mode)
		// The main row starts here. While composing, the chip line fills top..pinyinBottom, which
		// is MODEL_PINYIN_HEIGHT dp.
		val pinyinBottom = if (composing) top + MODEL_PINYIN_HEIGHT * density else top

		if (composing) {
			val model = (mode as ModelState).model
			val inset = 8 * density
			// Each flag counts toward the 1-based ordinal, but only polish and completion flags
			// make chips. rawPinyin[ordinal - 1] later recovers a chip's flag.
			val rawPinyin = model.buildFlags()
			val chips = ArrayList<Triple<Int, String, Int>>()
			val chipCenter = (top + pinyinBottom) / 2f
			var displayedWordCount = 0
			for (state in rawPinyin) {
				displayedWordCount++
				when (state) {
					// Chip status codes: 1 means a landed result with text, 0 means still loading
					// (pulsing dots), and 2 means anything else (a fixed "no result" line).
					WordFlag.polishFlag -> when (val p = model.polish) {
						is Landed -> chips += Triple(displayedWordCount, p.polished, 1)
						Verdict.pending -> chips += Triple(displayedWordCount, "", 0)
						else -> chips += Triple(displayedWordCount, "", 2)
					}
					WordFlag.completionFlag -> when (val c = model.completion) {
						is LandedCompletion -> chips += Triple(displayedWordCount, c.completion, 1)
						LoadState.Loading -> chips += Triple(displayedWordCount, "", 0)
						else -> chips += Triple(displayedWordCount, "", 2)
					}
					else -> {}
				}
			}
			if (chips.isNotEmpty()) {
				val gap = 6 * density
				// The usable width excludes the 8dp insets and the 6dp gaps. A single chip takes
				// all of it; otherwise a polish chip takes 62% and a completion chip 38%, so a
				// usable 300 px splits into 186 px and 114 px.
				val usable = width - 2f * inset - gap * (chips.size - 1)
				val digit = Paint(smallPaint).apply { textSize = 11 * density }
				val label = Paint(textPaint).apply { textSize = 15 * density }
				var x = inset
				var animating = false
				for ((ordinal, word, status) in chips) {
					val polish = rawPinyin[ordinal - 1] == WordFlag.polishFlag
					val width = if (chips.size == 1) usable else usable * if (polish) 0.62f else 0.38f
					val cellTop = 4 * density
					val cell = RectF(x, top + cellTop, x + width, pinyinBottom - 2 * density)
					fillPaint.color = if (status == 1) palette.panelBackground else palette.background
					val corner = 9 * density
					canvas.drawRoundRect(cell, corner, corner, fillPaint)
					if (pressed?.bounds == cell) {
						fillPaint.color = palette.keyBorder
						canvas.drawRoundRect(cell, corner, corner, fillPaint)
					}
					val text = cell.left + corner
					// With showDigits the label shows ordinal - 1, so the chip for the first flag
					// reads "0 润色".
					val title = (if (showDigits) "${ordinal - 1} " else "") + if (polish) "润色" else "续写"
					digit.color = palette.successText
					canvas.drawText(title, text, centerBaseline(digit, chipCenter), digit)
					val bodyLeft = text + digit.measureText(title) + 7 * density
					val available = cell.right - inset - bodyLeft
					when (status) {
						0 -> {
							// Alpha is ((sin(2πt − 0.9j)·0.5 + 0.5)·0.7 + 0.3)·255, which pulses
							// between about 76 and 255 once per second. Each dot trails the
							// previous one by 0.9 rad.
							val time = SystemClock.uptimeMillis() / 1000.0
							fillPaint.color = palette.successText
							for (j in 0..2) {
								fillPaint.alpha =
									(((sin(2 * time * Math.PI - j * 0.9) * 0.5 + 0.5) * 0.7 + 0.3) * 255).toInt()
								canvas.drawCircle(bodyLeft + cellTop + j * 9 * density, chipCenter, 2.4f * density, fillPaint)
							}
							fillPaint.alpha = 255
							animating = true
						}
						1 -> {
							label.color = palette.primaryText
							val shown =
								if (polish) ellipsize(word, label, available) else ellipsize("…$word", label, available)
							canvas.drawText(shown, bodyLeft, centerBaseline(label, chipCenter), label)
							// Only chips with landed text are tappable; loading and empty chips
							// register no region.
							hitRegions.add(ClickRegion(cell, SlotSelectTask(this, ordinal), null))
						}
						else -> {
							label.color = palette.secondaryText
							canvas.drawText(
								if (polish) "原句已经很好" else "没有续写",
								bodyLeft,
								centerBaseline(label, chipCenter),
								label
							)
						}
					}
					x += width + gap
				}
				// Keeps repainting only while some chip is loading, so the dots animate and then
				// stop.
				if (animating) postInvalidateOnAnimation()
			}
		}
		// Vertical center of the main row, below the chip line when there is one.
		val mid = (pinyinBottom + bottom) / 2f
		when (val current = mode) {
			IdleState.INSTANCE -> {
				if (modeButtons) {
					drawModeKeys(canvas, mid)
					drawSelectionPolishButton(canvas, mid)
				} else {
					val mic = width / 2f
					val radius = 17 * density
					// The tap area is 120x46dp around a 17dp circle. It also carries a long-press
					// action, which longPressTask fires after 500ms.
					val micBounds = RectF(mic - 60 * density, mid - 23 * density, mic + 60 * density, mid + 23 * density)
					fillPaint.color = if (pressed?.bounds == micBounds) palette.keyBorder else palette.panelBackground
					canvas.drawCircle(mic, mid, radius, fillPaint)
					drawMicIcon(mic, mid, 1f, palette.successText, canvas)
					hitRegions.add(ClickRegion(
						micBounds,
						ImeActionTask(this, 8),
						ImeActionTask(this, 9)
					))
					drawSelectionPolishButton(canvas, mid)
				}
			}
		/* ── Pinyin pill, candidates and pager ───────────────────────────────────── */
			is ModelState -> {
				val model = current.model
				val inset = 8 * density
				val multiLine = model.lineCount() > 1
				// Reserves 72dp for the two pager arrows only when the model has more than one
				// line.
				val nav = if (multiLine) 72 * density else 0f
				val modeGutter = if (modeButtons) modeW else 0f
				// Right limit for the pill and the candidates, left of the pager and the mode-key
				// gutter.
				val keysEnd = width - inset - nav - modeGutter
				val slot1 = model.slot1
				var query = model.engineBest
				// Shows the corrected text once a correction lands and the provisional text while
				// computing; otherwise it shows engineBest. An empty result falls back to
				// engineBest.
				val text = when (slot1) {
					is LandedCorrection -> slot1.corrected
					is Computing -> slot1.provisional
					else -> query
				}
				if (text.isNotEmpty()) query = text
				// Too wide: keep the tail and prefix an ellipsis.
				val padding = 20 * density
				// The pill text may use 55% of the row minus its 20dp padding. If it is too wide,
				// code points are dropped from the front until "…" plus the tail fits. If nothing
				// fits, only "…" remains. offsetByCodePoints keeps surrogate pairs whole.
				val available = (keysEnd - inset) * COMPOSITION_WIDTH_RATIO - padding
				if (boldPaint.measureText(query) > available) {
					var index = 0
					while (index < query.length) {
						if (boldPaint.measureText("…" + query.substring(index)) <= available) break
						index = query.offsetByCodePoints(index, 1)
					}
					query = "…" + query.substring(index)
				}
				val widthOfPinyin = boldPaint.measureText(query) + padding
				val digitPad = if (showDigits) 10 * density else 0f
				val tab = RectF(inset, mid - 16 * density, widthOfPinyin + digitPad + inset, mid + 16 * density)
				// A landed correction fills the pill with successColor and draws its text in
				// onAccent.
				val streaming = slot1 is LandedCorrection
				val computing = slot1 is Computing
				fillPaint.color = if (streaming) palette.successColor else palette.panelBackground
				canvas.drawRoundRect(tab, 10 * density, 10 * density, fillPaint)
				if (computing) {
					// The phase runs from 0 to 1 every 1200ms. A 36dp band, drawn at alpha 60,
					// sweeps from tab.left - padding to tab.right + 40dp - padding. save and
					// restoreToCount limit the clip to the pill alone.
					val time = SystemClock.uptimeMillis() % 1200L / 1200f
					val center = (40 * density + tab.width()) * time + tab.left - padding
					val clip = canvas.save()
					canvas.clipRect(tab)
					fillPaint.color = palette.successText
					fillPaint.alpha = 60
					canvas.drawRect(center - 18 * density, tab.top, center + 18 * density, tab.bottom, fillPaint)
					fillPaint.alpha = 255
					canvas.restoreToCount(clip)
					postInvalidateOnAnimation()
				}
				// The translucent press overlay is drawn over the pill, including its sweep.
				if (pressed?.bounds == tab) {
					fillPaint.color = palette.keyBorder
					fillPaint.alpha = 120
					canvas.drawRoundRect(tab, 10 * density, 10 * density, fillPaint)
					fillPaint.alpha = 255
				}
				var pinyinLeft = tab.left + 10 * density
				if (showDigits) {
					smallPaint.color = if (streaming) palette.onAccent else palette.secondaryText
					canvas.drawText("0", pinyinLeft, mid - 4 * density, smallPaint)
					pinyinLeft += 10 * density
				}
				boldPaint.color = if (streaming) palette.onAccent else palette.primaryText
				canvas.drawText(query, pinyinLeft, centerBaseline(boldPaint, mid), boldPaint)
				hitRegions.add(ClickRegion(tab, ImeActionTask(this, 5), null))
				var x = tab.right + 6 * density
				val page = model.page
				// Six candidates per page.
				val start = page * 6
				val visible : List<Any?> = if (start >= 0 && start < model.words.size) {
					model.words.subList(start, minOf(start + 6, model.words.size))
				} else {
					emptyList()
				}
				for ((ordinal, candidate) in visible.withIndex()) {
					val word = (candidate as Candidate).word
					val digitWidth = if (showDigits) 9 * density else 0f
					// The cell width is the word plus 9dp padding on each side plus the digit
					// width. The loop stops at the first cell that would pass keysEnd, so no
					// later, shorter word is tried.
					val right = 18 * density + textPaint.measureText(word) + digitWidth + x
					if (right > keysEnd) break
					val bounds = RectF(x, pinyinBottom + 3 * density, right, bottom - 3 * density)
					// ordinal is the index within the visible page (0 to 5), not within
					// model.words.
					val cell = ClickRegion(bounds, WordSelectTask(this, model, ordinal), null)
					if (pressed?.bounds == bounds) {
						fillPaint.color = palette.keyBorder
						canvas.drawRoundRect(bounds, inset, inset, fillPaint)
					}
					var labelLeft = x + 9 * density
					if (showDigits) {
						smallPaint.color = palette.secondaryText
						canvas.drawText("${model.pageCount() + ordinal - 1}", labelLeft, mid - 4 * density, smallPaint)
						labelLeft += digitWidth
					}
					textPaint.color = palette.primaryText
					canvas.drawText(word, labelLeft, centerBaseline(textPaint, mid), textPaint)
					hitRegions.add(cell)
					x = right
				}
				if (multiLine) {
					// The arrows fill the nav area left of the gutter. Back is drawn enabled when
					// page > 0 and forward while page < lineCount() - 1. Both regions are
					// registered either way.
					val left = width - inset - modeGutter
					val navSplit = nav / 2f
					val prev = RectF(left - nav, pinyinBottom, left - navSplit, bottom)
					val next = RectF(left - navSplit, pinyinBottom, left, bottom)
					drawChevron(canvas, prev, -1, page > 0)
					drawChevron(canvas, next, 1, page < model.lineCount() - 1)
					hitRegions.add(ClickRegion(prev, ImeActionTask(this, 6), null))
					hitRegions.add(ClickRegion(next, ImeActionTask(this, 7), null))
				}
				if (modeButtons) drawModeKeys(canvas, mid)
			}
			RecordingState.INSTANCE -> {
				/* ── Dictation: cancel · timer · level bars · send ───────────────────── */
				val edge = 10 * density
				val keySize = 30 * density
				// The cancel circle is centered 25dp from the left edge.
				drawCancelKey(canvas, edge + keySize / 2f, mid)

				val sendWidth = 64 * density
				val sendHeight = 32 * density
				val send = RectF(width - edge - sendWidth, mid - sendHeight / 2, width - edge, mid + sendHeight / 2)
				fillPaint.color = palette.successColor
				canvas.drawRoundRect(send, sendHeight / 2, sendHeight / 2, fillPaint)
				val label = Paint(boldPaint).apply {
					color = palette.onAccent
					textSize = 15 * density
					textAlign = Paint.Align.CENTER
				}
				canvas.drawText("发送", send.centerX(), centerBaseline(label, mid), label)

				// Whole seconds since entering RecordingState, printed as m:ss, e.g. 75 gives "1:15".
				val seconds = ((SystemClock.uptimeMillis() - barStartMillis) / 1000).toInt()

				/* Timer: 12sp gray. */
				smallPaint.color = palette.secondaryText
				smallPaint.textSize = 12 * density
				canvas.drawText("%d:%02d".format(seconds / 60, seconds % 60), edge + 38 * density, centerBaseline(smallPaint, mid), smallPaint)

				// The bars begin 6dp past a timer width measured as "00:00", so the bar area does
				// not shift while the digits change.
				val orbLeft = edge + 38 * density + 6 * density + smallPaint.measureText("00:00")
				val orbRight = send.left - edge
				smallPaint.textSize = edge
				// The bar area is split into BAR_COUNT slots. Each bar is 55% of its slot but
				// never narrower than 2dp.
				val slot = (orbRight - orbLeft) / BAR_COUNT
				val barW = (2 * density).coerceAtLeast(slot * 0.55f)
				val maxHalf = (bottom - pinyinBottom) * 0.42f
				val time = SystemClock.uptimeMillis() / 1000.0
				fillPaint.color = palette.successText
				for (i in 0 until BAR_COUNT) {
					// Reads the ring from shifts onward. With shifts = 46, bars 0 and 1 read
					// levels[46] and levels[47], and bar 2 reads levels[0].
					val level = levels[(shifts + i) % BAR_COUNT]
					// breath is an idle floor between 0.02 and 0.10. The half-height is
					// max(barW/2, min(1, max(breath, level)) × maxHalf), so a level above 1 draws
					// at full height.
					val breath = (sin(i * 0.5 + 6 * time) * 0.04 + 0.06).toFloat()
					val half = barW / 2f
					val h = maxOf(half, minOf(1f, maxOf(breath, level)) * maxHalf)
					val cx = orbLeft + slot * i + slot / 2
					// Alpha ramps from 120 at the leftmost bar to 252 at bar 47.
					fillPaint.alpha = (i.toFloat() / BAR_COUNT * 135 + 120).toInt()
					canvas.drawRoundRect(RectF(cx - half, mid - h, cx + half, mid + h), half, half, fillPaint)
				}
				fillPaint.alpha = 255
				// One region spans from the bars to the right edge, so it covers the send button
				// as well.
				hitRegions.add(ClickRegion(RectF(orbLeft, pinyinBottom, width.toFloat(), bottom), ImeActionTask(this, 1), null))
				// Repaints every frame while recording, which keeps the timer and bars moving.
				postInvalidateOnAnimation()
			}
		/* ── Status line: text with three pulsing dots ───────────────────────────── */
			is StatusState -> {
				val edge = 10 * density
				val keySize = 15 * density
				// The cancel circle is centered 25dp from the left edge.
				drawCancelKey(canvas, keySize + edge, mid)
				val label = Paint(textPaint).apply {
					color = palette.primaryText
					textSize = keySize
					textAlign = Paint.Align.CENTER
				}
				canvas.drawText(current.text, width / 2f, centerBaseline(label, mid), label)

				val textWidth = label.measureText(current.text)
				val time = SystemClock.uptimeMillis() / 1000.0
				fillPaint.color = palette.successText
				for (j in 0..2) {
					fillPaint.alpha =
						(255f * ((sin(2 * time * Math.PI - j * 0.9) * 0.5 + 0.5) * 0.65 + 0.35).toFloat()).toInt()
					// The dots start 10dp past the right end of the centered text and sit 9dp
					// apart. Their alpha pulses between 0.35 and 1.0 of full.
					canvas.drawCircle(j * 9 * density + (textWidth / 2f + width / 2f + edge), mid, 2.6f * density, fillPaint)
				}
				fillPaint.alpha = 255
				// Repaints every frame for the dots while the status is shown.
				postInvalidateOnAnimation()
			}
		/* ── One tappable status line ─────────────────────────────────────────────── */
			is MessageState -> {
				textPaint.color = palette.secondaryText
				val label = Paint(textPaint).apply {
					textSize = 15 * density
					textAlign = Paint.Align.CENTER
				}
				// Ellipsized to the width minus 16dp on each side, then centered.
				canvas.drawText(
					ellipsize(current.text, label, width - 32 * density),
					width / 2f,
					centerBaseline(label, mid),
					label
				)
				// The whole row below the chip line is one tap target.
				hitRegions.add(ClickRegion(RectF(0f, pinyinBottom, width.toFloat(), bottom), ImeActionTask(this, 0), null))
			}
		}

		/* Toast badge at the left edge, shown until toastUntil. */
		val now = SystemClock.uptimeMillis()
		val pending = toast
		// The badge draws on top of whatever the mode drew at the left. postInvalidateDelayed
		// schedules a repaint at the deadline, and that pass clears toast.
		if (pending != null && now < toastUntil) {
			val badge = RectF(10 * density, mid - 14 * density, 38 * density, mid + 14 * density)
			fillPaint.color = palette.successText
			canvas.drawRoundRect(badge, 8 * density, 8 * density, fillPaint)
			val hi = Paint(boldPaint).apply {
				color = palette.onAccent
				textAlign = Paint.Align.CENTER
				textSize = 15 * density
			}
			canvas.drawText(pending, badge.centerX(), centerBaseline(hi, mid), hi)
			postInvalidateDelayed(toastUntil - now)
		} else toast = null

		/* Hairline above the strip. */
		canvas.drawRect(0f, 0f, width.toFloat(), 0.7f * density, Paint().apply { color = palette.divider })
	}

	override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
		// The height is 46dp, plus 38dp while composing, plus padding; at density 2 that is 92 px
		// or 168 px before padding. The width takes the spec size as given.
		val pinyinHeight = if (isComposing(mode)) MODEL_PINYIN_HEIGHT.toFloat() else 0f
		val size = MeasureSpec.getSize(widthMeasureSpec)
		val rowHeight = ((MODEL_CANDIDATE_HEIGHT + pinyinHeight) * density).toInt()
		setMeasuredDimension(size, paddingTop + rowHeight + paddingBottom)
	}

	/* ── Touch ──────────────────────────────────────────────────────────────────────────── */

	/** Set once the press has been consumed by a long press, so the following UP does not click. */
	@JvmField var moved = false
	/**
	 * Runs 500ms after ACTION_DOWN only if a region is still pressed. It sets moved so that the
	 * following ACTION_UP does not also click.
	 */
	private val longPressTask = Runnable {
		val target = pressed ?: return@Runnable
		moved = true
		target.onLongClick?.invoke()
	}

	override fun onTouchEvent(event : MotionEvent) : Boolean {
		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				// Exact hit first, else the nearest region within 12dp.
				pressed = hitRegions.firstOrNull { it.bounds.contains(event.x, event.y) }
					?: hitRegions.minByOrNull { distanceToRect(it.bounds, event.x, event.y) }
						?.takeIf { distanceToRect(it.bounds, event.x, event.y) < 12 * density }
				moved = false
				// A long press is scheduled only for regions that have a long-click action.
				if (pressed?.onLongClick != null) postDelayed(longPressTask, 500)
				invalidate()
				return true
			}
			MotionEvent.ACTION_UP -> {
				// Cancels any pending long press; a click fires, with haptic feedback, only if the
				// long press did not consume the press.
				removeCallbacks(longPressTask)
				val target = pressed
				pressed = null
				if (target != null && !moved) {
					performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS)
					target.onClick()
				}
				invalidate()
				return true
			}
			// Drops the press without clicking. Other actions, moves included, leave the press
			// unchanged, and every event is consumed.
			MotionEvent.ACTION_CANCEL -> {
				removeCallbacks(longPressTask)
				pressed = null
				invalidate()
			}
		}
		return true
	}

	companion object {
		/** Number of level bars in dictation mode. */
		private const val BAR_COUNT = 48
		/** Height of the chip line shown above the row while composing. */
		private const val MODEL_PINYIN_HEIGHT = 38
		/**
		 * Height in dp of the main row: pill, candidates or the mode content.
		 */
		private const val MODEL_CANDIDATE_HEIGHT = 46

		/** Share of the usable candidate row given to the pinyin pill. */
		private const val COMPOSITION_WIDTH_RATIO = 0.55f

		/** Baseline that centers the text's ascent/descent box on [y]. */
		fun centerBaseline(paint : Paint, y : Float) : Float {
			// ascent is negative. With ascent -16 and descent 4 the baseline is y + 6, which
			// centers the text's box on y.
			val descent = paint.descent()
			return y - (paint.ascent() + descent) / 2
		}

		/**
		 * True only for a ModelState whose model has a polish or a completion, the case that adds
		 * the chip line.
		 */
		fun isComposing(mode : StripMode) = mode is ModelState && (mode.model.hasPolish || mode.model.hasCompletion)

		/** Cuts [text] at code-point boundaries and appends "…" until it fits [maxWidth]. */
		fun ellipsize(text : String, paint : Paint, maxWidth : Float) : String {
			// Text that already fits is returned unchanged. Otherwise code points are removed from
			// the end until the prefix plus "…" fits, which can leave only "…".
			if (paint.measureText(text) <= maxWidth) return text
			var end = text.length
			while (end > 0) {
				val candidate = text.substring(0, end)
				if (paint.measureText("$candidate…") <= maxWidth) break
				end = text.offsetByCodePoints(end, -1)
			}
			return text.substring(0, end) + "…"
		}

		fun distanceToRect(bounds : RectF, x : Float, y : Float) : Float {
			// Gives 0 inside the rectangle; outside it adds the horizontal and vertical gaps, so a
			// point 5 px left of and 3 px above a corner scores 8.
			val horizontal = max(0f, maxOf(bounds.left - x, x - bounds.right))
			val vertical = max(0f, maxOf(bounds.top - y, y - bounds.bottom))
			return vertical + horizontal
		}
	}

}
