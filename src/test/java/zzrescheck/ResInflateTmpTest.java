package zzrescheck;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResInflateTmpTest {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Holo_Light);
        LayoutInflater inf = LayoutInflater.from(a);
        StringBuilder sb = new StringBuilder();
        int ok = 0;
        for (Field f : com.norvenix.literary.activity.R.layout.class.getFields()) {
            try { inf.inflate(f.getInt(null), new FrameLayout(a), false); ok++; }
            catch (Throwable t) { Throwable c = t; while (c.getCause() != null) c = c.getCause();
                sb.append("LAYOUT ").append(f.getName()).append(": ").append(c).append('\n'); }
        }
        for (Field f : com.norvenix.literary.activity.R.drawable.class.getFields()) {
            try { if (a.getResources().getDrawable(f.getInt(null)) == null) sb.append("null drawable " + f.getName() + "\n"); }
            catch (Throwable t) { sb.append("DRAWABLE ").append(f.getName()).append(": ").append(t).append('\n'); }
        }
        for (Field f : com.norvenix.literary.activity.R.anim.class.getFields()) {
            try { android.view.animation.AnimationUtils.loadAnimation(a, f.getInt(null)); }
            catch (Throwable t) { sb.append("ANIM ").append(f.getName()).append(": ").append(t).append('\n'); }
        }
        for (Field f : com.norvenix.literary.activity.R.menu.class.getFields()) {
            try { android.widget.PopupMenu pm = new android.widget.PopupMenu(a, new android.view.View(a)); pm.inflate(f.getInt(null)); }
            catch (Throwable t) { sb.append("MENU ").append(f.getName()).append(": ").append(t).append('\n'); }
        }
        System.out.println("RESCHECK ok layouts=" + ok + "\n" + sb);
    }
}
