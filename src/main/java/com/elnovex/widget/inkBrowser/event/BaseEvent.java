/*
 * Event whose source is a graphics node and which carries an int id and a consumed flag. A handler
 * can call consume to mark the event as handled, and setSource lets the event be passed on with a
 * different source node.
 */
package com.elnovex.widget.inkBrowser.event;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.EventObject;

public class BaseEvent extends EventObject {

    private boolean consumed = false;

    protected int eventId;

    public BaseEvent(AbstractGraphicsNode source, int id) {
        super(source);
        eventId = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setSource(Object source) {
        // Writes EventObject's protected source field. getSourceNode casts it, so a source that is
        // not an AbstractGraphicsNode makes that call throw ClassCastException.
        this.source = source;
    }

    public AbstractGraphicsNode getSourceNode() {
        return (AbstractGraphicsNode) source;
    }

    public void consume() {
        // The flag only goes from false to true; nothing resets it.
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
