package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A node that holds an ordered list of child nodes, painted in order (the last on top). Adding a
 * child sets its parent and root; inserts, removals and clears are reported to the mutation
 * listener as events 0, 1 and 3 with the child as related node, so the element tree follows.
 */
public class ContainerNode extends AbstractGraphicsNode {

    /**
     * The children; only the first count entries are used.
     */
    protected AbstractGraphicsNode[] children;

    /**
     * The number of children.
     */
    protected int count;

    /**
     * Built by the first getChildren call and reused after that.
     */
    private List<AbstractGraphicsNode> childList;

    public ContainerNode() {
    }

    @Override
    public int getNodeType() {
        return TYPE_OTHER;
    }

    /**
     * A live list of the children; changes to it go through add and remove of this node.
     */
    public List<AbstractGraphicsNode> getChildren() {
        if (childList == null) {
            childList = new AbstractList<AbstractGraphicsNode>() {
                @Override
                public AbstractGraphicsNode get(int index) {
                    return ContainerNode.this.get(index);
                }

                @Override
                public int size() {
                    // Reads count on every call, so the list follows adds and removes made through
                    // this node directly.
                    return count;
                }

                @Override
                public boolean add(AbstractGraphicsNode node) {
                    return ContainerNode.this.add(node);
                }

                @Override
                public void add(int index, AbstractGraphicsNode node) {
                    ContainerNode.this.add(index, node);
                }

                @Override
                public AbstractGraphicsNode remove(int index) {
                    // The cast is needed because this node's remove(int) returns Object.
                    return (AbstractGraphicsNode) ContainerNode.this.remove(index);
                }

                @Override
                public void clear() {
                    ContainerNode.this.clear();
                }
            };
        }
        return childList;
    }

    public int getChildCount() {
        return count;
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public AbstractGraphicsNode get(int index) {
        // Checked against count, not the array length, since slots past count are unused.
        checkIndex(index, count);
        return children[index];
    }

    public int indexOf(Object node) {
        for (int i = 0; i < count; i++) {
            if (children[i] == node) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends a node; a node that has a parent is first removed from it.
     */
    public boolean add(Object o) {
        add(count, o);
        return true;
    }

    public void add(int index, Object o) {
        if (!(o instanceof AbstractGraphicsNode)) {
            throw new IllegalArgumentException(o + " is not a node");
        }
        AbstractGraphicsNode node = (AbstractGraphicsNode) o;
        // A node already in a tree is detached first. When it moves within this container from a
        // slot before the target, that removal shifts the later entries down by one, so the target
        // does too. Appending child 1 of 4 starts at index 4 and becomes 3, the end of the 3
        // remaining.
        if (node.getParent() != null) {
            ContainerNode oldParent = node.getParent();
            int i = oldParent.indexOf(node);
            if (oldParent == this && i < index) {
                index--;
            }
            oldParent.remove(i);
        }
        // Checked after any detach, against the new count; size count + 1 allows index == count,
        // which appends.
        checkIndex(index, count + 1);
        // The started event goes out before the array changes.
        fireGraphicsNodeChangeStarted(MutationEvent.EVENT_INSERTED, node);
        ensureCapacity(count + 1);
        // Moves count - index entries one slot right; none when appending.
        System.arraycopy(children, index, children, index + 1, count - index);
        children[index] = node;
        count++;
        // Parent and root are set before the event, so listeners see the node already in place.
        node.setParent(this);
        node.setRoot(getRoot());
        // Its place in the tree changed, so the cached global transforms of it and its subtree are
        // stale.
        node.markLocalDirty();
        node.markDirty();
        // Sends nothing while this container has no root; attachChildren reports these children
        // once it is in a tree.
        fireChildEvent(MutationEvent.EVENT_INSERTED, node);
        fireGraphicsNodeChangeCompleted();
    }

    public Object remove(int index) {
        checkIndex(index, count);
        AbstractGraphicsNode node = children[index];
        fireGraphicsNodeChangeStarted(MutationEvent.EVENT_REMOVED, node);
        count--;
        System.arraycopy(children, index + 1, children, index, count - index);
        // The freed slot is cleared so the array no longer refers to the removed node.
        children[count] = null;
        // The event goes out while the node still knows its root, so listeners can find its
        // element.
        fireChildEvent(MutationEvent.EVENT_REMOVED, node);
        node.setParent(null);
        node.setRoot(null);
        // This node is marked, not the removed one: only this node's bounds changed.
        markDirty();
        fireGraphicsNodeChangeCompleted();
        return node;
    }

    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    /**
     * Removes all children.
     */
    public void clear() {
        // Clearing an empty container fires no events.
        if (count == 0) {
            return;
        }
        // One subtree-modified event with no related node stands for all the children, not one
        // removal each.
        fireGraphicsNodeChangeStarted(MutationEvent.EVENT_SUBTREE_MODIFIED, null);
        for (int i = 0; i < count; i++) {
            // The children lose parent and root before the event, unlike in remove.
            children[i].setParent(null);
            children[i].setRoot(null);
            children[i] = null;
        }
        count = 0;
        markDirty();
        fireChildEvent(MutationEvent.EVENT_SUBTREE_MODIFIED, null);
        fireGraphicsNodeChangeCompleted();
    }

    /**
     * Takes the children of a container that was itself just added into the tree: each gets
     * this node as parent and its root, and is reported as inserted, so it gets an element too.
     */
    public void attachChildren() {
        // Recurses depth first: each child is reported before its own children.
        for (int i = 0; i < count; i++) {
            AbstractGraphicsNode node = children[i];
            node.setParent(this);
            node.setRoot(getRoot());
            fireChildEvent(MutationEvent.EVENT_INSERTED, node);
            if (node instanceof ContainerNode) {
                ((ContainerNode) node).attachChildren();
            }
        }
    }

    /**
     * Called when a child was changed in place: its cached bounds, and ours, are recomputed.
     */
    public void updateChild(AbstractGraphicsNode child) {
        // Children of other containers are ignored.
        if (child.getParent() == this) {
            child.markDirty();
        }
    }

    /**
     * Does nothing here; containers that lay out their children override it.
     */
    public void updateLayout() {
    }

    /**
     * A child asks to repaint r, given in this node's coordinates.
     */
    public void invalidateChild(AbstractGraphicsNode child, RectF r) {
        invalidateDirty(r);
    }

    /**
     * Passes the dirty rect r (in this node's coordinates) up to the root, which repaints it.
     * Returns the topmost container reached when the tree has no root, else null.
     */
    public ContainerNode invalidateDirty(RectF r) {
        // With no parent the root was not reached, so this node is returned to the caller.
        if (parent == null) {
            return this;
        }
        // A copy, so the caller's rect is left as it was; the local transform maps it into the
        // parent's coordinates.
        RectF pr = new RectF(r);
        if (transform != null) {
            transform.mapRect(pr);
        }
        return parent.invalidateDirty(pr);
    }

    @Override
    protected void setRoot(RootNode newRoot) {
        // Children get the same root, so the whole subtree follows.
        super.setRoot(newRoot);
        for (int i = 0; i < count; i++) {
            children[i].setRoot(newRoot);
        }
    }

    /**
     * The children's global transforms depend on this node's, so they are marked too.
     */
    @Override
    protected void markLocalDirty() {
        super.markLocalDirty();
        for (int i = 0; i < count; i++) {
            children[i].markLocalDirty();
        }
    }

    @Override
    protected void paintContent(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            AbstractGraphicsNode node = children[i];
            // Slots below count are never null after add; the check only guards painting.
            if (node != null) {
                node.paint(canvas);
            }
        }
    }

    /**
     * The union of the children's bounds in this node's coordinates, null without children.
     */
    @Override
    public RectF getPrimitiveBounds() {
        RectF bounds = null;
        for (int i = 0; i < count; i++) {
            // Each child's bounds are mapped by its own transform, so the union is in this node's
            // coordinates.
            bounds = union(bounds, children[i].getTransformedBounds(null));
        }
        return bounds;
    }

    @Override
    public RectF getGeometryBounds() {
        RectF bounds = null;
        for (int i = 0; i < count; i++) {
            bounds = union(bounds, children[i].getTransformedGeometryBounds(null));
        }
        return bounds;
    }

    /** bounds grown by b; a copy of b when bounds is null; bounds when b is null. */
    private static RectF union(RectF bounds, RectF b) {
        if (b == null) {
            return bounds;
        }
        if (bounds == null) {
            // Copied because RectF.union changes its receiver; later unions would otherwise alter
            // the child's rect.
            return new RectF(b);
        }
        bounds.union(b);
        return bounds;
    }

    @Override
    public Path getOutline() {
        Path outline = null;
        for (int i = 0; i < count; i++) {
            Path p = children[i].getOutline();
            if (p != null) {
                if (outline == null) {
                    outline = new Path();
                }
                // Each child's outline is moved by its local transform into this node's
                // coordinates.
                Matrix t = children[i].getTransform();
                if (t != null) {
                    outline.addPath(p, t);
                } else {
                    outline.addPath(p);
                }
            }
        }
        return outline;
    }

    /**
     * The topmost child hit at pt (global coordinates), of the given type or any type for -1.
     */
    @Override
    public AbstractGraphicsNode getNode(PointF pt, int type) {
        // A hidden container hides its whole subtree from hit tests.
        if (!isVisible()) {
            return null;
        }
        // Searched from the last child down, since the last is painted on top.
        for (int i = count - 1; i >= 0; i--) {
            AbstractGraphicsNode node = children[i].getNode(pt, type);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public AbstractGraphicsNode getNodeExceptThat(PointF pt, int[] exceptType) {
        if (!isVisible()) {
            return null;
        }
        for (int i = count - 1; i >= 0; i--) {
            AbstractGraphicsNode node = children[i].getNodeExceptThat(pt, exceptType);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void getNodesEntirelyInArea(RectF rc, ArrayList<AbstractGraphicsNode> nodes) {
        for (int i = 0; i < count; i++) {
            children[i].getNodesEntirelyInArea(rc, nodes);
        }
    }

    @Override
    public void getNodesMostlyInArea(RectF rc, ArrayList<AbstractGraphicsNode> nodes) {
        for (int i = 0; i < count; i++) {
            children[i].getNodesMostlyInArea(rc, nodes);
        }
    }

    @Override
    public void getIntersectingNodes(Region region, ArrayList<AbstractGraphicsNode> nodes) {
        for (int i = 0; i < count; i++) {
            children[i].getIntersectingNodes(region, nodes);
        }
    }

    private void fireChildEvent(int eventType, AbstractGraphicsNode child) {
        // Events need a listener, a root and notification turned on; otherwise the change is
        // silent.
        if (mutationListener != null && root != null && notifyEnabled) {
            MutationEvent evt = new MutationEvent();
            evt.set(this, eventType, 0, child);
            mutationListener.handleEvent(evt);
        }
    }

    private void ensureCapacity(int minCapacity) {
        if (children == null) {
            // The first array holds at least 4 entries.
            children = new AbstractGraphicsNode[Math.max(4, minCapacity)];
        } else if (children.length < minCapacity) {
            AbstractGraphicsNode[] old = children;
            // Grows by about half: a full array of 4 needing 5 becomes max(5, 4 * 3 / 2 + 1) = 7.
            children = new AbstractGraphicsNode[Math.max(minCapacity, old.length * 3 / 2 + 1)];
            System.arraycopy(old, 0, children, 0, count);
        }
    }

    private static void checkIndex(int index, int size) {
        // index == size is rejected; add passes count + 1 so that appending passes.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }
}
