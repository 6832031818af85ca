/*
 * Paints one small vector icon sized to the shorter side of the view and centred in it, so it
 * stays square in any layout. Kind, palette and checked state are fixed at construction; onDraw
 * reuses one Paint and one Path, resetting the path every frame and restyling the paint in each
 * branch. addDrop appends a closed four-pointed star to that shared path, and SPARKLE adds two of
 * them before a single drawPath.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

/** 设置里的小图标：闪烁 / 羽毛 / 打勾 / 空圆。 */
public final class IconView extends android.view.View {
    public final IconKind kind;
    public final app.ime.task.KeyboardPalette palette;
    public final boolean checked;
    public final android.graphics.Paint paint;
    public final android.graphics.Path path;

    public IconView(android.content.Context context, IconKind kind, app.ime.task.KeyboardPalette palette, boolean checked) {
        super(context);
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(palette, "palette");
        this.kind = kind;
        this.palette = palette;
        this.checked = checked;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the curved edges.
        this.paint = new android.graphics.Paint(1);
        this.path = new android.graphics.Path();
    }

    /**
     * Each quadratic edge runs from one tip to the next through a control point 0.18r off the
     * centre on both axes, pinching the sides inward; with r = 50 the tips sit 50 from the centre
     * and the control points at ±9.
     */
    public final void addDrop(float cx, float cy, float r) {
        float leaf = 0.18f * r;
        path.moveTo(cx, cy - r);
        path.quadTo(cx + leaf, cy - leaf, cx + r, cy);
        path.quadTo(cx + leaf, cy + leaf, cx, cy + r);
        path.quadTo(cx - leaf, cy + leaf, cx - r, cy);
        path.quadTo(cx - leaf, cy - leaf, cx, cy - r);
        path.close();
    }

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float w = getWidth();
        float h = getHeight();
        // For a 100 by 60 view, s is 60 and the centre is (50, 30), so every offset below scales
        // with 60.
        float s = Math.min(w, h);
        float cx = w / 2;
        float cy = h / 2;
        // Without the reset, shapes from earlier frames would pile up in the shared path.
        path.reset();

        switch (kind) {
            case SPARKLE:
                paint.setStyle(android.graphics.Paint.Style.FILL);
                paint.setColor(checked ? palette.secondaryText : palette.successText);
                // A large star shifted down-left and a small one up-right share one path, so a
                // single fill draws both.
                addDrop(cx - 0.08f * s, cy + 0.06f * s, 0.42f * s);
                addDrop(cx + 0.34f * s, cy - 0.32f * s, 0.16f * s);
                canvas.drawPath(path, paint);
                break;
            case FEATHER:
                paint.setColor(palette.secondaryText);
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setStrokeWidth(0.1f * s);
                paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
                paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
                path.moveTo(cx - 0.4f * s, cy + 0.42f * s);
                path.lineTo(cx + 0.05f * s, cy - 0.03f * s);
                path.moveTo(cx - 0.22f * s, cy + 0.24f * s);
                path.quadTo(cx - 0.3f * s, cy - 0.3f * s, cx + 0.4f * s, cy - 0.42f * s);
                path.quadTo(cx + 0.3f * s, cy + 0.3f * s, cx - 0.22f * s, cy + 0.24f * s);
                canvas.drawPath(path, paint);
                break;
            case CHECKED:
                paint.setStyle(android.graphics.Paint.Style.FILL);
                paint.setColor(palette.successText);
                canvas.drawCircle(cx, cy, 0.48f * s, paint);
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setStrokeWidth(0.12f * s);
                // -1 is 0xFFFFFFFF, opaque white, so the tick shows over the filled disc.
                paint.setColor(-1);
                paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
                paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
                path.moveTo(cx - 0.22f * s, cy);
                path.lineTo(cx - 0.05f * s, cy + 0.17f * s);
                path.lineTo(cx + 0.24f * s, cy - 0.15f * s);
                canvas.drawPath(path, paint);
                break;
            case UNCHECKED:
                paint.setStyle(android.graphics.Paint.Style.STROKE);
                paint.setStrokeWidth(0.08f * s);
                paint.setColor(palette.secondaryText);
                canvas.drawCircle(cx, cy, 0.44f * s, paint);
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
