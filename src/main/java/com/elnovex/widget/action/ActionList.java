package com.elnovex.widget.action;

import java.util.ArrayList;

/**
 * The actions of one undo step, with the name shown for it and the option passed on to
 * LayerManager.runAndInvalidate when they run (true: run in the UI thread).
 */
public class ActionList extends ArrayList<EditAction> {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean option;

    /**
     * Both values are fixed at construction, while the list of actions stays open to adds and
     * removes afterwards.
     */
    public ActionList(String name, boolean option) {
        this.name = name;
        this.option = option;
    }

    public String getName() {
        return name;
    }

    public boolean getOption() {
        return option;
    }
}
