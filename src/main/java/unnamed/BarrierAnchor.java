/*
 * Resolves a barrier's position inside a graph of anchor nodes. addDependencies links the
 * barrier's start node to one edge of each counted child. barrierType 0 to 3 picks that edge: the
 * start or end of the horizontal or vertical run. It also links the node to both ends of the
 * barrier's own run on that axis. resolve then sets the start node to the smallest or largest
 * child value plus the margin, and applyToWidget copies that value to the widget's x or y. reset
 * drops the group and clears the start node so the links can be rebuilt.
 */
package unnamed;

import java.util.ArrayList;

public final class BarrierAnchor extends LayoutRun {
    @Override
    public final void resolve(LayoutDependency dependency) {
        // Assumes the widget is a BarrierWidget. start.targets holds only the child edge nodes
        // that addDependencies added, because addTarget puts links into dependencies instead.
        BarrierWidget barrier = (BarrierWidget) this.widget;
        int barrierType = barrier.barrierType;
        AnchorNode start = this.start;
        ArrayList targets = start.targets;
        int index = 0;
        int max = 0;
        // min starts at -1 to mark it as unset. With no targets, resolve uses -1 for the minimum
        // cases or 0 for the maximum cases, then adds the margin.
        int min = -1;

        for (int size = targets.size(); index < size; ++index) {
            Object element = targets.get(index);
            int value = ((AnchorNode) element).value;
            if (min == -1 || value < min) {
                min = value;
            }

            if (max < value) {
                max = value;
            }
        }

        // Types 0 and 2 take the minimum and all other types take the maximum. For example, child
        // values 10, 30 and 20 with margin 5 give 15 for type 0 and 35 for type 1.
        if (barrierType != 0 && barrierType != 2) {
            start.resolve(max + barrier.margin);
        } else {
            start.resolve(min + barrier.margin);
        }
    }

    @Override
    public final void addDependencies() {
        LayoutWidget widget = this.widget;
        if (widget instanceof BarrierWidget) {
            AnchorNode start = this.start;
            // start.type is set to barrierType plus 4 in each case below, so types 4 to 7 mirror
            // barrier types 0 to 3.
            start.delegated = true;
            ArrayList targets = start.targets;
            BarrierWidget barrier = (BarrierWidget) widget;
            int barrierType = barrier.barrierType;
            boolean allowsGoneWidget = barrier.allowsGoneWidget;
            int i;
            AnchorNode node;
            switch (barrierType) {
                case 0:
                    start.type = 4;

                    for (i = 0; i < barrier.widgetCount; ++i) {
                        LayoutWidget child = barrier.widgets[i];
                        // A child with visibility 8 is skipped unless allowsGoneWidget is set.
                        // Each included edge gets start as a dependency and becomes one of start's
                        // targets.
                        if (allowsGoneWidget || child.visibility != 8) {
                            node = child.horizontalRun.start;
                            node.dependencies.add(start);
                            targets.add(node);
                        }
                    }

                    // Links start to both ends of the barrier's own horizontal run, in the
                    // opposite direction to the child links.
                    this.addTarget(this.widget.horizontalRun.start);
                    this.addTarget(this.widget.horizontalRun.end);
                    return;
                case 1:
                    start.type = 5;

                    for (i = 0; i < barrier.widgetCount; ++i) {
                        LayoutWidget child = barrier.widgets[i];
                        if (allowsGoneWidget || child.visibility != 8) {
                            node = child.horizontalRun.end;
                            node.dependencies.add(start);
                            targets.add(node);
                        }
                    }

                    this.addTarget(this.widget.horizontalRun.start);
                    this.addTarget(this.widget.horizontalRun.end);
                    return;
                case 2:
                    start.type = 6;

                    for (i = 0; i < barrier.widgetCount; ++i) {
                        LayoutWidget child = barrier.widgets[i];
                        if (allowsGoneWidget || child.visibility != 8) {
                            node = child.verticalRun.start;
                            node.dependencies.add(start);
                            targets.add(node);
                        }
                    }

                    this.addTarget(this.widget.verticalRun.start);
                    this.addTarget(this.widget.verticalRun.end);
                    return;
                case 3:
                    start.type = 7;

                    for (i = 0; i < barrier.widgetCount; ++i) {
                        LayoutWidget child = barrier.widgets[i];
                        if (allowsGoneWidget || child.visibility != 8) {
                            node = child.verticalRun.end;
                            node.dependencies.add(start);
                            targets.add(node);
                        }
                    }

                    this.addTarget(this.widget.verticalRun.start);
                    this.addTarget(this.widget.verticalRun.end);
                    return;
                // Any other barrier type adds no links.
                default:
                    return;
            }
        }

    }

    @Override
    public final void applyToWidget() {
        LayoutWidget widget = this.widget;
        if (widget instanceof BarrierWidget) {
            int barrierType = ((BarrierWidget) widget).barrierType;
            AnchorNode start = this.start;
            // Types 0 and 1 place the barrier on x, and every other type places it on y.
            if (barrierType != 0 && barrierType != 1) {
                widget.y = start.value;
            } else {
                widget.x = start.value;
            }
        }

    }

    @Override
    public final void reset() {
        this.group = null;
        this.start.clear();
    }

    @Override
    public final boolean canResolveDirectly() {
        return false;
    }

    /**
     * Reverses the child link direction: start depends on node, and node lists start among its
     * targets.
     */
    public final void addTarget(AnchorNode node) {
        AnchorNode start = this.start;
        start.dependencies.add(node);
        node.targets.add(start);
    }

    public BarrierAnchor(LayoutWidget widget) {
        super(widget);
    }
}
