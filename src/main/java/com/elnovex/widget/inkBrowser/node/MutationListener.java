package com.elnovex.widget.inkBrowser.node;

/**
 * Receives the attribute-modified events that nodes fire.
 */
public interface MutationListener {

    /**
     * Handles an event.
     *
     * @param event the event to handle.
     * @return whether or not the event was handled by this listener.
     */
    public boolean handleEvent(MutationEvent event);
}
