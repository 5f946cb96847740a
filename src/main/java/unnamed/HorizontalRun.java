/*
 * Resolves the horizontal position and width of one layout widget, held as the start, end and
 * dimension nodes of the run. applyConstraints first tries to fix an unresolved width from a
 * parent percentage or from an aspect ratio tied to the widget's vertical run. Then, once both
 * anchors' targets are ready, it places the run between them using the widget's horizontalBias.
 * Ratio cases go through computeDimensions, which writes width and height into the shared
 * tmpDimensions array, and they may resolve the vertical run's dimension too. applyToWidget copies
 * a resolved start into widget.x, and clearState and resetResolution undo a pass.
 */
package unnamed;

import java.util.ArrayList;

public final class HorizontalRun extends LayoutRun {
    /**
     * Scratch output shared by every instance: computeDimensions stores the width in slot 0 and
     * the height in slot 1, and callers read both right after the call.
     */
    public static final int[] tmpDimensions = new int[2];

    public HorizontalRun(LayoutWidget widget) {
        super(widget);
    }

    @Override
    public final void applyConstraints(LayoutDependency dependencyGraph) {
        LayoutWidget child = widget;
        int orientation = IntRange.ordinalOf(runType);
        // An ordinal of 3 skips all of the sizing below and hands the run to applyCenter.
        if (orientation != 3) {
            DimensionNode dimension = this.dimension;
            // The width is only derived here while it is unresolved and dimensionBehavior is 3;
            // otherwise the run keeps whatever dimension it already has.
            if (!dimension.resolved && dimensionBehavior == 3) {
                int mode = child.matchConstraintDefaultWidth;
                if (mode == 2) {
                    LayoutWidget source = child.parent;
                    if (source != null) {
                        DimensionNode sourceDimension = source.horizontalRun.dimension;
                        if (sourceDimension.resolved) {
                            // Parent width times percentWidth, rounded half up by adding 0.5
                            // before truncation: parent 401 and percentWidth 0.5 give 200.5 + 0.5
                            // = 201. With no parent, or with a parent width not yet resolved, the
                            // width stays open for a later pass.
                            dimension.resolve((int) ((sourceDimension.value * child.percentWidth) + 0.5f));
                        }
                    }
                } else if (mode == 3) {
                    int state = child.matchConstraintDefaultHeight;
                    // Ratio sizing from the anchors applies only when matchConstraintDefaultHeight
                    // is 0 or 3; any other value falls to the else branch, which uses the vertical
                    // run's dimension.
                    if (state == 0 || state == 3) {
                        LayoutRun verticalRun = child.verticalRun;
                        LayoutNode verticalStart = verticalRun.start;
                        LayoutNode verticalEnd = verticalRun.end;
                        boolean hasLeft = child.left.target != null;
                        boolean hasTop = child.top.target != null;
                        boolean hasRight = child.right.target != null;
                        boolean hasBottom = child.bottom.target != null;
                        int side = child.dimensionRatioSide;
                        // With all four sides connected, three cases are tried in order: vertical
                        // nodes resolved, horizontal nodes resolved, then only targets ready.
                        if (hasLeft && hasTop && hasRight && hasBottom) {
                            float ratio = child.dimensionRatio;
                            int[] tmp = tmpDimensions;
                            if (verticalStart.resolved && verticalEnd.resolved) {
                                if (start.readyToSolve && end.readyToSolve) {
                                    // Horizontal bounds come from the start and end targets plus
                                    // margins, and vertical bounds from the already resolved
                                    // vertical nodes.
                                    computeDimensions(
                                        tmp,
                                        ((LayoutNode) start.targets.get(0)).value + start.margin,
                                        ((LayoutNode) end.targets.get(0)).value - end.margin,
                                        verticalStart.value + verticalStart.margin,
                                        verticalEnd.value - verticalEnd.margin,
                                        ratio,
                                        side
                                    );
                                    dimension.resolve(tmp[0]);
                                    widget.verticalRun.dimension.resolve(tmp[1]);
                                }
                                // Returns whether or not the horizontal targets were ready, so the
                                // later cases are never tried once the vertical nodes are
                                // resolved.
                                return;
                            }
                            if (start.resolved && end.resolved) {
                                if (!verticalStart.readyToSolve || !verticalEnd.readyToSolve) {
                                    return;
                                }
                                // Horizontal nodes are resolved and the vertical bounds come from
                                // the vertical targets; there is no return, so control continues
                                // into the all-targets case below.
                                computeDimensions(
                                    tmp,
                                    start.value + start.margin,
                                    end.value - end.margin,
                                    ((LayoutNode) verticalStart.targets.get(0)).value + verticalStart.margin,
                                    ((LayoutNode) verticalEnd.targets.get(0)).value - verticalEnd.margin,
                                    ratio,
                                    side
                                );
                                dimension.resolve(tmp[0]);
                                widget.verticalRun.dimension.resolve(tmp[1]);
                            }
                            // Needs all four targets ready; their values plus margins bound the
                            // box.
                            if (!start.readyToSolve || !end.readyToSolve
                                    || !verticalStart.readyToSolve || !verticalEnd.readyToSolve) {
                                return;
                            }
                            computeDimensions(
                                tmp,
                                ((LayoutNode) start.targets.get(0)).value + start.margin,
                                ((LayoutNode) end.targets.get(0)).value - end.margin,
                                ((LayoutNode) verticalStart.targets.get(0)).value + verticalStart.margin,
                                ((LayoutNode) verticalEnd.targets.get(0)).value - verticalEnd.margin,
                                ratio,
                                side
                            );
                            dimension.resolve(tmp[0]);
                            widget.verticalRun.dimension.resolve(tmp[1]);
                        } else if (hasLeft && hasRight) {
                            if (!start.readyToSolve || !end.readyToSolve) {
                                return;
                            }
                            float ratio = child.dimensionRatio;
                            int left = ((LayoutNode) start.targets.get(0)).value + start.margin;
                            int right = ((LayoutNode) end.targets.get(0)).value - end.margin;
                            // Side -1 or 0 multiplies by the ratio. Example: gap 200 and ratio 1.5
                            // give a height of 300.5, truncated to 300; if limitDimension cuts it
                            // to 240, the width becomes 240 / 1.5 + 0.5 = 160.5, so 160.
                            if (side == -1 || side == 0) {
                                int width = limitDimension(right - left, 0);
                                int height = (int) ((width * ratio) + 0.5f);
                                int limitedHeight = limitDimension(height, 1);
                                dimension.resolve(height != limitedHeight ? (int) ((limitedHeight / ratio) + 0.5f) : width);
                                widget.verticalRun.dimension.resolve(limitedHeight);
                            } else if (side == 1) {
                                int width = limitDimension(right - left, 0);
                                int height = (int) ((width / ratio) + 0.5f);
                                int limitedHeight = limitDimension(height, 1);
                                dimension.resolve(height != limitedHeight ? (int) ((limitedHeight * ratio) + 0.5f) : width);
                                widget.verticalRun.dimension.resolve(limitedHeight);
                            }
                        } else if (hasTop && hasBottom) {
                            if (!verticalStart.readyToSolve || !verticalEnd.readyToSolve) {
                                return;
                            }
                            float ratio = child.dimensionRatio;
                            int top = ((LayoutNode) verticalStart.targets.get(0)).value + verticalStart.margin;
                            int bottom = ((LayoutNode) verticalEnd.targets.get(0)).value - verticalEnd.margin;
                            if (side == 0) {
                                int height = limitDimension(bottom - top, 1);
                                int width = (int) ((height * ratio) + 0.5f);
                                int limitedWidth = limitDimension(width, 0);
                                int resolvedHeight = width != limitedWidth ? (int) ((limitedWidth / ratio) + 0.5f) : height;
                                dimension.resolve(limitedWidth);
                                widget.verticalRun.dimension.resolve(resolvedHeight);
                            } else if (side == -1 || side == 1) {
                                int height = limitDimension(bottom - top, 1);
                                int width = (int) ((height / ratio) + 0.5f);
                                int limitedWidth = limitDimension(width, 0);
                                int resolvedHeight = width != limitedWidth ? (int) ((limitedWidth * ratio) + 0.5f) : height;
                                dimension.resolve(limitedWidth);
                                widget.verticalRun.dimension.resolve(resolvedHeight);
                            }
                        }
                    } else {
                        // Width follows the already computed height through the dimension ratio
                        int side = child.dimensionRatioSide;
                        int size;
                        if (side == 0) {
                            size = (int) ((child.verticalRun.dimension.value / child.dimensionRatio) + 0.5f);
                        } else if (side == -1 || side == 1) {
                            size = (int) ((child.verticalRun.dimension.value * child.dimensionRatio) + 0.5f);
                        } else {
                            // Any other dimensionRatioSide resolves the width to 0. Example:
                            // vertical dimension 90 and ratio 1.5 give 60 for side 0 and 135 for
                            // side 1 or -1.
                            size = 0;
                        }
                        dimension.resolve(size);
                    }
                }
            }
            boolean hasBeforeCapacity = start.readyToSolve;
            ArrayList beforeTargets = start.targets;
            // The second phase needs both anchor targets ready, and it runs only while the start,
            // the end or the width is still unresolved.
            if (hasBeforeCapacity && end.readyToSolve && (!start.resolved || !end.resolved || !dimension.resolved)) {
                if (!dimension.resolved && dimensionBehavior == 3) {
                    // Width mode 0 outside a horizontal chain fills the whole gap: targets 0 and
                    // 300 with start margin 8 and end margin 0 give start 8, end 300 and width
                    // 292.
                    if (child.matchConstraintDefaultWidth == 0 && !child.isInHorizontalChain()) {
                        LayoutNode startTarget = (LayoutNode) beforeTargets.get(0);
                        LayoutNode endTarget = (LayoutNode) end.targets.get(0);
                        int startPadding = startTarget.value + start.margin;
                        int endPadding = endTarget.value + end.margin;
                        start.resolve(startPadding);
                        end.resolve(endPadding);
                        dimension.resolve(endPadding - startPadding);
                        return;
                    }
                }

                // With matchConstraintsType 1 the width is the smaller of the gap and wrapValue,
                // raised to matchConstraintMinWidth and capped by matchConstraintMaxWidth when
                // that maximum is positive. Example: gap 300, wrapValue 120 and minimum 150 give
                // 150, and a maximum of 140 then gives 140.
                if (!dimension.resolved && dimensionBehavior == 3 && matchConstraintsType == 1
                        && beforeTargets.size() > 0 && end.targets.size() > 0) {
                    int startPadding = ((LayoutNode) beforeTargets.get(0)).value + start.margin;
                    int endPadding = ((LayoutNode) end.targets.get(0)).value + end.margin;
                    int dimension0 = Math.min(endPadding - startPadding, dimension.wrapValue);
                    int dimension1 = child.matchConstraintMaxWidth;
                    int dimension2 = Math.max(child.matchConstraintMinWidth, dimension0);
                    if (dimension1 > 0) {
                        dimension2 = Math.min(dimension1, dimension2);
                    }
                    dimension.resolve(dimension2);
                }

                // Without a width the run cannot be placed yet, so the anchors stay unresolved.
                if (!dimension.resolved) {
                    return;
                }

                // Place the run between its targets according to the bias
                LayoutNode startTarget = (LayoutNode) beforeTargets.get(0);
                LayoutNode endTarget = (LayoutNode) end.targets.get(0);
                int startPadding = startTarget.value + start.margin;
                int endPadding = endTarget.value + end.margin;
                float verticalBias = child.horizontalBias;
                // When both anchors point at the same node, margins are dropped and the bias is
                // forced to 0.5, which centres the run on that node.
                if (startTarget == endTarget) {
                    startPadding = startTarget.value;
                    endPadding = endTarget.value;
                    verticalBias = 0.5f;
                }
                int dimensionDifference = (endPadding - startPadding) - dimension.value;
                // Start is the padding plus the leftover space times the bias, plus 0.5,
                // truncated. Example: paddings 0 and 300, width 100 and bias 0.3 give 200 × 0.3 +
                // 0.5 = 60.5, so start 60 and end 160.
                start.resolve((int) ((startPadding + 0.5f) + dimensionDifference * verticalBias));
                end.resolve(start.value + dimension.value);
            }
        } else {
            applyCenter(child.left, child.right, 0);
        }
    }

    // Fits a box with the given aspect ratio into the available horizontal and vertical space
    public static void computeDimensions(
        int[] result,
        int start,
        int end,
        int initialWidth,
        int initialHeight,
        float aspectRatio,
        int mode
    ) {
        // The third and fourth arguments are the vertical start and end as the callers pass them,
        // so verticalSpace is the available height.
        int horizontalSpace = end - start;
        int verticalSpace = initialHeight - initialWidth;
        int width;
        int height;
        switch (mode) {
            // Mode 0 keeps the full height and sets the width to the height times the ratio.
            case 0:
                width = (int) ((verticalSpace * aspectRatio) + 0.5f);
                result[0] = width;
                result[1] = verticalSpace;
                break;
            // Mode 1 keeps the full width and sets the height to the width times the ratio.
            case 1:
                result[0] = horizontalSpace;
                width = (int) ((horizontalSpace * aspectRatio) + 0.5f);
                result[1] = width;
                break;
            // Mode -1 tries the full height first and keeps it if the matching width fits;
            // otherwise it tries the full width with height = width / ratio. Example: space 200 by
            // 100 with ratio 1.5 gives 150 by 100; with ratio 3 the width would be 300, which does
            // not fit, so the result is 200 by 67. When neither fits, or for any other mode, the
            // result keeps its earlier contents.
            case -1:
                height = (int) ((verticalSpace * aspectRatio) + 0.5f);
                width = (int) ((horizontalSpace / aspectRatio) + 0.5f);
                if (height <= horizontalSpace) {
                    result[0] = height;
                    result[1] = verticalSpace;
                } else if (width <= verticalSpace) {
                    result[0] = horizontalSpace;
                    result[1] = width;
                }
                break;
        }
    }

    @Override
    public final void applyToWidget() {
        LayoutNode start = this.start;
        // An unresolved start leaves widget.x unchanged.
        if (start.resolved) {
            widget.x = start.value;
        }
    }

    @Override
    public final void clearState() {
        runGroup = null;
        start.clear();
        end.clear();
        dimension.clear();
        resolved = false;
    }

    @Override
    public final boolean canSkip() {
        // The run can be skipped unless dimensionBehavior is 3 and matchConstraintDefaultWidth is
        // non-zero.
        return dimensionBehavior != 3 || widget.matchConstraintDefaultWidth == 0;
    }

    /**
     * Unlike clearState, this keeps runGroup and does not clear the dimension; it only marks the
     * dimension unresolved.
     */
    public final void resetResolution() {
        resolved = false;
        start.clear();
        start.resolved = false;
        end.clear();
        end.resolved = false;
        dimension.resolved = false;
    }

    @Override
    public final String toString() {
        return "HorizontalRun " + widget.debugName;
    }
}
