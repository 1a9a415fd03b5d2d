// A stand-in for the Eben pen device's pen calls on android.app.StatusBarManager (vendor hidden APIs).
package android.app;

import java.lang.reflect.Method;

/**
 * Stand-in for the Eben pen device's pen calls on the system "statusbar" service
 * (StatusBarManager.requestPen, getCurrentPenColor, getCurrentPenWidth: vendor hidden APIs that
 * android-all lacks). Each call is made on the service by reflection where the ROM has it;
 * elsewhere requestPen does nothing and the pen is black and 3 wide.
 */
public class PenStatusBarManager {
    public static final int DEFAULT_PEN_COLOR = 0xFF000000;
    public static final float DEFAULT_PEN_WIDTH = 3f;

    private final Object service;

    public PenStatusBarManager(Object statusBarService) {
        this.service = statusBarService;
    }

    public void requestPen(String packageName, boolean show) {
        call("requestPen", new Class<?>[] { String.class, boolean.class }, packageName, show);
    }

    public int getCurrentPenColor(String packageName) {
        Object v = call("getCurrentPenColor", new Class<?>[] { String.class }, packageName);
        return v instanceof Number ? ((Number) v).intValue() : DEFAULT_PEN_COLOR;
    }

    public float getCurrentPenWidth(String packageName) {
        Object v = call("getCurrentPenWidth", new Class<?>[] { String.class }, packageName);
        return v instanceof Number ? ((Number) v).floatValue() : DEFAULT_PEN_WIDTH;
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        if (service == null) {
            return null;
        }
        try {
            Method m = service.getClass().getMethod(name, types);
            return m.invoke(service, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
