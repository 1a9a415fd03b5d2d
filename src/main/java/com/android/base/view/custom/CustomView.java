/*
 * Contract for a view that renders through a pluggable Drawer and EventService.
 */
package com.android.base.view.custom;

public interface CustomView {

    void requestRender();

    void setDrawer(Drawer drawer);

    void setEventService(EventService eventService);

}
