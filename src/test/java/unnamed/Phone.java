package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import running.MyMIDlet;

/**
 * Test helper: MicroEmulator's headless device in the test JVM; on it the game's MIDlet runs as
 * the phone runs it, with keys sent into its canvas and its loop's fields read back.
 */
final class Phone implements EmulatorContext {
    /**
     * The last url the game asked the platform to open; jobs clear it before checking.
     */
    static String requested;
    private static Common common;

    private final DisplayComponent component = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay display = new J2SEDeviceDisplay(this);
    private final FontManager fonts = new J2SEFontManager();

    public DisplayComponent getDisplayComponent() { return component; }
    public InputMethod getDeviceInputMethod() { return inputMethod; }
    public DeviceDisplay getDeviceDisplay() { return display; }
    public FontManager getDeviceFontManager() { return fonts; }
    public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
    /**
     * Only records the url; nothing is opened.
     */
    public boolean platformRequest(String url) { requested = url; return false; }

    static void device() {
        // One device per test JVM, shared by both test classes.
        if (common == null) {
            common = new Common(new Phone());
            // Record stores live in memory, so no scores remain between JVM runs. The system class
            // loader makes the game's classes the same ones the tests read and set.
            common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", "running.MyMIDlet")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            // images load through the current MIDlet's class, so one stands current before the game's starts
            MIDletBridge.setCurrentMIDlet(new MIDlet() {
                protected void startApp() {}
                protected void pauseApp() {}
                protected void destroyApp(boolean unconditional) {}
            });
        }
    }

    // the MIDlet, started (again, once it has quit) as the phone starts it
    static GameCanvas start() {
        device();
        // A MIDlet starts only when none is running, so jobs after the first go on with the same
        // one.
        if (MyMIDlet.instance == null) {
            common.initMIDlet(true);
        }
        return MyMIDlet.instance.canvas;
    }

    // true once the MIDlet has quit, within five seconds
    static boolean quits() {
        // 250 sleeps of 20 ms each.
        for (int i = 0; i < 250 && MyMIDlet.instance != null; i++) {
            sleep();
        }
        return MyMIDlet.instance == null;
    }

    static GameCanvas menu() {
        GameCanvas canvas = start();
        // States past 3 are sent to the menu; the splash and loading states reach it on their own.
        if (state() > 3) {
            GameCanvas.changeMainState((byte) 3);
        }
        waitFor("mainState", 3);
        frames(2);
        return canvas;
    }

    // steps the main menu to the entry and chooses it
    static void choose(int entry) {
        menu();
        // At most six steps, one lap of the six entries, with -4 (right) and then -5 (fire).
        for (int i = 0; i < 6 && ((Integer) get("menuIndex")).intValue() != entry; i++) {
            press(-4);
        }
        press(-5);
    }

    // a key held for two frames, then released
    static void press(int keyCode) {
        GameCanvas canvas = MyMIDlet.instance.canvas;
        canvas.keyPressed(keyCode);
        // Two frames, so the loop sees the key down at least once before it is let go.
        frames(2);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    static void frames(int n) {
        int end = ((Integer) get("frameCounter")).intValue() + n;
        // At most 50 sleeps a frame, a second each; if the loop is slower it returns without
        // failing, and the caller's asserts catch it.
        for (int i = 0; i < 50 * n && ((Integer) get("frameCounter")).intValue() < end; i++) {
            sleep();
        }
    }

    static int state() {
        return ((Byte) get("mainState")).intValue();
    }

    // polls a field of GameCanvas for up to ten seconds
    static void waitFor(String field, int value) {
        // Returns without failing when the value never comes; callers assert afterwards.
        for (int i = 0; i < 500 && ((Number) get(field)).intValue() != value; i++) {
            sleep();
        }
    }

    static Object get(String field) {
        // A null object reads a static field.
        return get(GameCanvas.class, null, field);
    }

    static Object get(Class type, Object object, String field) {
        try {
            Field f = type.getDeclaredField(field);
            // Many of the fields read are private.
            f.setAccessible(true);
            return f.get(object);
        } catch (Exception e) {
            // Reflection failures become unchecked, so a test fails with the cause.
            throw new RuntimeException(e);
        }
    }

    static Object call(Class type, Object object, String method, Class[] types, Object[] args) {
        try {
            Method m = type.getDeclaredMethod(method, types);
            m.setAccessible(true);
            // An exception thrown by the method itself arrives wrapped, and so is wrapped again.
            return m.invoke(object, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
