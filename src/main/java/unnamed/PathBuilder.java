/*
 * Builds a JSON list of path commands ("M", "C", "Z" and others) from unscaled coordinates. Each
 * point is scaled, range-checked and, if asked for, added to a shared bounds array. arcTo converts
 * elliptical arcs, with angles given in units where 2.16E7 is a full turn, into cubic Bezier
 * segments through addArcCurves and addCommand. A path must start with "M", and the owner's
 * command counter limits the total commands. currentX and currentY keep the last unscaled point,
 * so later arcs work in the caller's coordinate space.
 */
package unnamed;

import net.telrario.officereader.services.officeedit.PowerPointEditorGeometry;

import org.json.JSONArray;
import org.json.JSONException;

public final class PathBuilder {
    /**
     * Holds min x, min y, max x and max y of the scaled points; it is updated only when
     * trackBounds is set.
     */
    public final double[] bounds;
    public final JSONArray commands = new JSONArray();
    public double currentX;
    public double currentY;
    public boolean hasSegment;
    public final LayoutOptions owner;
    public final double scaleX;
    public final double scaleY;
    public boolean started;
    public double startX;
    public double startY;
    public final boolean trackBounds;

    public PathBuilder(LayoutOptions owner, double[] bounds, double scaleX, double scaleY, boolean trackBounds) {
        this.owner = owner;
        this.bounds = bounds;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.trackBounds = trackBounds;
    }

    /**
     * The arc's centre is the point that lies at angle start from the current point, so the arc
     * begins exactly at the current point. The sweep is split into equal segments of at most pi/12
     * each, giving at most 24 segments for a full turn. Each segment is one cubic Bezier with
     * control distance 4/3·tan(delta/4), the usual circular-arc approximation, scaled by rx and
     * ry.
     */
    public final void addArcCurves(double rx, double ry, double start, double sweep) throws JSONException {
        if (!Double.isFinite(sweep) || sweep == 0.0d || Math.abs(sweep) > 6.283185307180586d) {
            ValidationErrors.throwEmptyIllegalArgument();
            return;
        }
        // The 1e-12 keeps an exact multiple from rounding up to an extra segment. For example, a
        // sweep of pi/2 divided by pi/12 is 6, and ceil(6 − 1e-12) gives 6 segments of pi/12.
        int number = Math.max(1, (int) Math.ceil((Math.abs(sweep) / 0.2617993877991494d) - 1.0E-12d));
        if (number < 1 || number > 24) {
            ValidationErrors.throwEmptyIllegalArgument();
            return;
        }
        double delta = sweep / number;
        double cx = this.currentX - (Math.cos(start) * rx);
        double cy = this.currentY - (Math.sin(start) * ry);
        double endX = this.currentX;
        double endY = this.currentY;
        for (int index = 0; index < number; index++) {
            double startAngle = start + (index * delta);
            double endAngle = start + ((index + 1) * delta);
            double ratio = 1.3333333333333333d * Math.tan(delta / 4.0d);
            double nextX = cx + (Math.cos(endAngle) * rx);
            double nextY = cy + (Math.sin(endAngle) * ry);
            // On an exact full turn the last endpoint is set to the starting point, so rounding in
            // cos and sin cannot leave a small gap.
            if (index == number - 1 && Math.abs(sweep) == 6.283185307179586d) {
                nextX = endX;
                nextY = endY;
            }
            addCommand(
                    "C",
                    (Math.cos(startAngle) - (Math.sin(startAngle) * ratio)) * rx + cx,
                    (Math.sin(startAngle) + (Math.cos(startAngle) * ratio)) * ry + cy,
                    (Math.cos(endAngle) + (Math.sin(endAngle) * ratio)) * rx + cx,
                    (Math.sin(endAngle) - (Math.cos(endAngle) * ratio)) * ry + cy,
                    nextX,
                    nextY);
        }
    }

    /**
     * Maps a circle angle to the parametric angle of an ellipse with radii rx and ry, and keeps
     * the whole turns. For example, 7 rad has one whole turn of 2pi, leaving a local angle of
     * about 0.717. atan2 of (sin·rx, cos·ry) adjusts that local angle, a negative result is
     * shifted into 0 to 2pi, and 2pi is added back.
     */
    public static double adjustAngle(double angle, double rx, double ry) {
        double revolutions = Math.floor(angle / 6.283185307179586d) * Math.PI * 2.0d;
        double local = angle - revolutions;
        double adjusted = Math.atan2(Math.sin(local) * rx, Math.cos(local) * ry);
        return adjusted + (adjusted < 0.0d ? Math.PI * 2.0d : 0.0d) + revolutions;
    }

    /**
     * Coordinates are read as x, y pairs. Each is scaled and must be finite and within ±1,000,000
     * after scaling. Only a command that will be added moves the current point, and that point
     * stays unscaled. "M" starts a subpath, "Z" returns to its start, and any other command marks
     * that a segment exists.
     */
    public final void addCommand(String command, double... coordinates) throws JSONException {
        if (!"M".equals(command) && !this.started) {
            ValidationErrors.throwEmptyIllegalArgument();
        } else if (++this.owner.commandCount > 2048) {
            ValidationErrors.throwEmptyIllegalArgument();
        } else {
            JSONArray array = new JSONArray().put(command);
            for (int i = 0; i < coordinates.length; i += 2) {
                double scaledX = coordinates[i] * this.scaleX;
                double scaledY = coordinates[i + 1] * this.scaleY;
                if (!Double.isFinite(scaledX)
                        || !Double.isFinite(scaledY)
                        || Math.abs(scaledX) > 1000000.0d
                        || Math.abs(scaledY) > 1000000.0d) {
                    ValidationErrors.throwEmptyIllegalArgument();
                    return;
                }
                array.put(scaledX).put(scaledY);
                if (this.trackBounds) {
                    this.bounds[0] = Math.min(this.bounds[0], scaledX);
                    this.bounds[1] = Math.min(this.bounds[1], scaledY);
                    this.bounds[2] = Math.max(this.bounds[2], scaledX);
                    this.bounds[3] = Math.max(this.bounds[3], scaledY);
                }
            }
            this.commands.put(array);
            if (coordinates.length > 0) {
                this.currentX = coordinates[coordinates.length - 2];
                this.currentY = coordinates[coordinates.length - 1];
            }
            if ("M".equals(command)) {
                this.started = true;
                this.startX = this.currentX;
                this.startY = this.currentY;
            } else if ("Z".equals(command)) {
                this.currentX = this.startX;
                this.currentY = this.startY;
            } else {
                this.hasSegment = true;
            }
        }
    }

    public final void arcTo(double rx, double ry, double startAngle, double sweepAngle) throws JSONException {
        if (!this.started
                || !PowerPointEditorGeometry.isPositiveFinite(rx)
                || !PowerPointEditorGeometry.isPositiveFinite(ry)
                || Math.abs(startAngle) > 2.147483647E9d
                || !Double.isFinite(sweepAngle)
                || Math.abs(sweepAngle) > 2.16E7d) {
            ValidationErrors.throwEmptyIllegalArgument();
        } else if (sweepAngle != 0.0d) {
            // The start angle is wrapped into [0, 2.16E7) and then turned into radians, with
            // negative values wrapped too. For example, 5.4E6 becomes pi/2, and −5.4E6 becomes
            // 1.62E6 units, which is 3pi/2.
            double normalizedStart = (((startAngle % 2.16E7d) + 2.16E7d) % 2.16E7d) / 2.16E7d * Math.PI * 2.0d;
            double adjustedStart = adjustAngle(normalizedStart, rx, ry);
            double adjustedSpan =
                    adjustAngle(normalizedStart + ((sweepAngle / 2.16E7d) * Math.PI * 2.0d), rx, ry) - adjustedStart;
            // A sweep of exactly one full turn uses ±2pi directly, so the closing check in
            // addArcCurves, which compares with exactly 2pi, can match.
            double span = Math.abs(sweepAngle) == 2.16E7d ? Math.copySign(6.283185307179586d, sweepAngle) : adjustedSpan;
            addArcCurves(rx, ry, adjustedStart, span);
        }
    }
}
