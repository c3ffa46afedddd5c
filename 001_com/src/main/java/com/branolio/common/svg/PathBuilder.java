package com.branolio.common.svg;

import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Constructs a shape from parsing an SVG path string.
 */
public class PathBuilder {

	/**
	 * Reference X and Y coordinates (set by <code>*moveTo()</code> and
	 * <code>*lineTo()</code> calls).
	 */
	protected float currentX, currentY;

	/**
	 * Integration control points (set by <code>*curveTo()</code> and
	 * <code>*quadTo()</code> calls).
	 */
	protected float controlX, controlY;

	/**
	 * Working shape reference (where the path command primitives are created as the
	 * path instructions are read).
	 */
	private Path2D.Float path;

	/**
	 * Issues a <code>moveTo</code> command on the current path.
	 *
	 * @param x Coordinate to move to.
	 * @param y Coordinate to move to.
	 */
	protected void moveTo(float x, float y) {
		// After moves and lines the control point follows the current point, so a following S or T
		// reflects onto the current point itself.
		currentX = controlX = x;
		currentY = controlY = y;

		path.moveTo(currentX, currentY);
	}

	/**
	 * Issues a <code>lineTo</code> command on the current path.
	 *
	 * @param x Coordinate to draw a line to.
	 * @param y Coordinate to draw a line to.
	 */
	protected void lineTo(float x, float y) {
		currentX = controlX = x;
		currentY = controlY = y;

		path.lineTo(currentX, currentY);
	}

	/**
	 * Issues a horizontal <code>lineTo</code> command on the current path. In this
	 * case, only the <code>x</code> coordinate is specified, keeping the current
	 * <code>y</code> reference.
	 *
	 * @param x Coordinate to draw a line to.
	 */
	protected void lineToHorizontal(float x) {
		currentX = controlX = x;

		path.lineTo(currentX, controlY = currentY);
	}

	/**
	 * Issues a vertical <code>lineTo</code> command on the current path. In this
	 * case, only the <code>y</code> coordinate is specified, keeping the current
	 * <code>x</code> reference.
	 *
	 * @param y Coordinate to draw a line to.
	 */
	protected void lineToVertical(float y) {
		currentY = controlY = y;

		path.lineTo(controlX = currentX, currentY);
	}

	/**
	 * Issues a bezier curve command (<code>curveTo</code>) on the current path.
	 *
	 * @param x1 First control point.
	 * @param y1 First control point.
	 * @param x2 Second control point.
	 * @param y2 Second control point.
	 * @param x  Destination.
	 * @param y  Destination.
	 */
	protected void curveTo(float x1, float y1, float x2, float y2, float x, float y) {
		controlX = x2;
		controlY = y2;
		currentX = x;
		currentY = y;

		path.curveTo(x1, y1, x2, y2, x, y);
	}

	/**
	 * Issues the shortcut out of multiple path instruction tokens, a bezier curve
	 * command (<code>curveTo</code>), on the current path.
	 *
	 * @param x2 Second control point.
	 * @param y2 Second control point.
	 * @param x  Destination.
	 * @param y  Destination.
	 */
	protected void smoothCurveTo(float x2, float y2, float x, float y) {
		// Reflects the previous control point through the current point. For example, current
		// (10,10) with previous control (8,6) gives a first control point of (12,14).
		float x1 = 2 * currentX - controlX;
		float y1 = 2 * currentY - controlY;

		controlX = x2;
		controlY = y2;
		currentX = x;
		currentY = y;

		path.curveTo(x1, y1, x2, y2, x, y);
	}

	/**
	 * Issues a quadratic curve command (<code>quadTo</code>) on the current path.
	 *
	 * @param x1 Control point.
	 * @param y1 Control point.
	 * @param x  Destination.
	 * @param y  Destination.
	 */
	protected void quadTo(float x1, float y1, float x, float y) {
		controlX = x1;
		controlY = y1;
		currentX = x;
		currentY = y;

		path.quadTo(x1, y1, x, y);
	}

	/**
	 * Issues a the shortcut out of multiple path instruction tokens, a quadratic
	 * curve command (<code>quadTo</code>), on the current path.
	 *
	 * @param x Destination.
	 * @param y Destination.
	 */
	protected void smoothQuadTo(float x, float y) {
		// Same reflection as in smoothCurveTo. It is stored because it becomes the control point
		// for the next T.
		controlX = 2 * currentX - controlX;
		controlY = 2 * currentY - controlY;
		currentX = x;
		currentY = y;

		path.quadTo(controlX, controlY, x, y);
	}

	/**
	 * Issues an arc (<code>append</code>) command on the current path.
	 *
	 * @param xRadius       Horizontal radius.
	 * @param yRadius       Vertical radius.
	 * @param xAxisRotation Elliptical rotation angle.
	 * @param largeArc      Large arc flag.
	 * @param sweep         Sweep flag.
	 * @param x             Destination X coordinate.
	 * @param y             Destination Y coordinate.
	 */
	protected void arcTo(float xRadius, float yRadius, double xAxisRotation, boolean largeArc, boolean sweep, float x,
			float y) {
		// A zero radius degenerates to a straight line to the destination.
		if ((xRadius == 0) || (yRadius == 0)) {
			path.lineTo(x, y);
		} else {
			Arc2D arc = createArc(xRadius, yRadius, xAxisRotation, largeArc, sweep, x, y, currentX, currentY);

			// Appending with connect true joins the arc to the current point with a line instead
			// of starting a new subpath.
			path.append(arc.getPathIterator(AffineTransform.getRotateInstance(Math.toRadians(xAxisRotation),
					arc.getCenterX(), arc.getCenterY())), true);
		}

		currentX = controlX = x;
		currentY = controlY = y;
	}

	/**
	 * Weird logic to get an SVG ellipsis arc into a {@link Arc2D} form.
	 *
	 * @param rx            Horizontal radius.
	 * @param ry            Vertical radius.
	 * @param angle         Elliptical rotation angle.
	 * @param fArc          Large arc flag.
	 * @param fSweep        Sweep flag.
	 * @param x             Destination X coordinate.
	 * @param y             Destination Y coordinate.
	 * @param currentSvgPtX The current point prior to adding the arc.
	 * @param currentSvgPtY See currentSvgPtX.
	 * @return Arc2D
	 */
	private static Arc2D createArc(double rx, double ry, double angle, boolean fArc, boolean fSweep, double x,
			double y, double currentSvgPtX, double currentSvgPtY) {
		// Converts the SVG endpoint arc parameters into a centre and angles. The first step takes
		// half the chord and rotates it into the ellipse's own axes.
		double dx2 = (currentSvgPtX - x) / 2.0;
		double dy2 = (currentSvgPtY - y) / 2.0;

		angle = Math.toRadians(angle % 360.0);
		final double cosAngle = Math.cos(angle);
		final double sinAngle = Math.sin(angle);

		double x1 = (cosAngle * dx2 + sinAngle * dy2);
		double y1 = (-sinAngle * dx2 + cosAngle * dy2);

		rx = Math.abs(rx);
		ry = Math.abs(ry);

		double Prx = rx * rx;
		double Pry = ry * ry;
		double Px1 = x1 * x1;
		double Py1 = y1 * y1;

		// check that radius is large enough
		final double radiiCheck = Px1 / Prx + Py1 / Pry;
		// Radii too small to span the two points are scaled up by sqrt(radiiCheck). For example,
		// (0,0) to (10,0) with radius 2 gives a check of 6.25, a radius of 5 and a centre of
		// (5,0).
		if (radiiCheck > 1) {
			rx = Math.abs(Math.sqrt(radiiCheck) * rx);
			ry = Math.abs(Math.sqrt(radiiCheck) * ry);
			Prx = rx * rx;
			Pry = ry * ry;
		}

		// Step 2 : Compute (cx1, cy1)
		double sign = (fArc == fSweep) ? -1.0 : 1.0;
		final double sq = (Prx * Pry - Prx * Py1 - Pry * Px1) / (Prx * Py1 + Pry * Px1);
		final double coef = sign * Math.sqrt(Math.max(0.0, sq));
		final double cx1 = coef * ((rx * y1) / ry);
		final double cy1 = coef * -((ry * x1) / rx);

		// Step 3 : Compute (cx, cy) from (cx1, cy1)
		final double sx2 = (currentSvgPtX + x) / 2.0;
		final double sy2 = (currentSvgPtY + y) / 2.0;
		final double cx = sx2 + (cosAngle * cx1 - sinAngle * cy1);
		final double cy = sy2 + (sinAngle * cx1 + cosAngle * cy1);

		// Step 4 : Compute the angleStart (angle1) and the angleExtent (dangle)
		final double ux = (x1 - cx1) / rx;
		final double uy = (y1 - cy1) / ry;
		final double vx = (-x1 - cx1) / rx;
		final double vy = (-y1 - cy1) / ry;

		// Compute the angleStart angle
		sign = (uy < 0.0) ? -1.0 : 1.0;
		double angleStart = Math.toDegrees(sign * Math.acos(ux / Math.sqrt((ux * ux) + (uy * uy))));

		// Compute the angleExtent angle
		sign = (ux * vy - uy * vx < 0.0) ? -1.0 : 1.0;
		double angleExtent = Math.toDegrees(
				sign * Math.acos((ux * vx + uy * vy) / Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy))));
		// Forces the sign of the extent to match the sweep flag: negative when sweep is off,
		// positive when it is on.
		if (!fSweep && angleExtent > 0) {
			angleExtent -= 360.0;
		} else if (fSweep && angleExtent < 0) {
			angleExtent += 360.0;
		}
		angleExtent %= 360.0;
		angleStart %= 360.0;

		// We can now build the resulting Arc2D
		Arc2D.Double shape = new Arc2D.Double();
		shape.x = cx - rx;
		shape.y = cy - ry;
		shape.width = rx * 2.0;
		shape.height = ry * 2.0;
		// Negated because Arc2D angles run counter-clockwise on screen, while these were computed
		// in y-down space.
		shape.start = -angleStart;
		shape.extent = -angleExtent;

		return shape;
	}

	/**
	 * Closes the current path by issuing the <code>closePath</code> command.
	 */
	protected void closePath() {
		path.closePath();

		// After closing, the current point is the start of the closed subpath, so later commands
		// continue from there.
		Point2D pt = path.getCurrentPoint();
		currentX = (float) pt.getX();
		currentY = (float) pt.getY();
	}

	/**
	 * Parses the string based path data and adds as a set of graphic primitive
	 * commands and coordinates to the current path.
	 *
	 * @param pathData String with SVG path. Invalid syntax will throw a
	 *                 {@link NumberFormatException}.
	 * @throws java.lang.NumberFormatException If an invalid syntax is provided.
	 */
	public Path2D parsePath(String pathData) {
		// A fresh path is created on each call. Because it is held in a field, one builder cannot
		// parse on two threads at once.
		path = new Path2D.Float();

		final PathTokenizer tokenizer = new PathTokenizer(pathData);

		// Only absolute commands and z/Z are handled. Any other token, including lowercase
		// relative commands and repeated extra coordinates, matches no case and is skipped.
		// Truncated data throws from the tokenizer.
		while (tokenizer.hasMore()) {
			String commandToken = tokenizer.nextToken();
			switch (commandToken) {
				case "M":
					moveTo(tokenizer.nextFloat(), tokenizer.nextFloat());
					break;
				case "L":
					lineTo(tokenizer.nextFloat(), tokenizer.nextFloat());
					break;
				case "H":
					lineToHorizontal(tokenizer.nextFloat());
					break;
				case "V":
					lineToVertical(tokenizer.nextFloat());
					break;
				case "A":
					arcTo(tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFlag(),
							tokenizer.nextFlag(), tokenizer.nextFloat(), tokenizer.nextFloat());
					break;
				case "C":
					curveTo(tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFloat(),
							tokenizer.nextFloat(), tokenizer.nextFloat());
					break;
				case "S":
					smoothCurveTo(tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFloat(),
							tokenizer.nextFloat());
					break;
				case "Q":
					quadTo(tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFloat(), tokenizer.nextFloat());
					break;
				case "T":
					smoothQuadTo(tokenizer.nextFloat(), tokenizer.nextFloat());
					break;
				case "z":
				case "Z":
					closePath();
					break;
			}
		}

		return path;
	}

}
