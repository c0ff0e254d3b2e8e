import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless runner and drives its GameCanvas with key
 * presses. The game's classes live in the MIDlet's class loader, so they are reached by name.
 */
class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    final MIDlet midlet;
    final ClassLoader loader;

    private Game(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** A fresh game with an empty record store, on its first screen. */
    static Game start() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "memory", "--device", "org/microemu/device/large/device.xml", "GameMIDlet" });
        for (int i = 0; i < 200; i++) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("GameMIDlet")) {
                Game game = new Game(m);
                game.waitFor("the canvas", () -> game.get("GameCanvas", "instance") != null);
                return game;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("GameMIDlet did not start");
    }

    /** Ends the MIDlet as the game does, if it is still running. */
    void stop() {
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            call("GameMIDlet", "returnToMenu");
        }
    }

    /**
     * From the first screen (which leaves by itself) through the sound prompt and the loading bar
     * to the main menu; from there frames run every 20 ms instead of 80.
     */
    static Game atMenu() throws Exception {
        Game game = start();
        game.waitState(33);
        game.press(LEFT_SOFT);
        game.waitState(2);
        game.set("GameMIDlet", "frameDelay", 20);
        return game;
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet && (Boolean) get(midlet, "running");
    }

    Class<?> cls(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A static field, or a field of an object reached through a dotted path of fields. */
    Object get(String cls, String path) {
        String[] names = path.split("\\.");
        Object o = read(cls(cls), null, names[0]);
        for (int i = 1; i < names.length; i++) {
            o = get(o, names[i]);
        }
        return o;
    }

    Object get(Object target, String name) {
        return read(target.getClass(), target, name);
    }

    private static Object read(Class<?> c, Object target, String name) {
        try {
            return field(c, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    int getInt(String cls, String path) {
        return ((Number) get(cls, path)).intValue();
    }

    int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    void set(String cls, String name, Object value) {
        write(cls(cls), null, name, value);
    }

    void set(Object target, String name, Object value) {
        write(target.getClass(), target, name, value);
    }

    private static void write(Class<?> c, Object target, String name, Object value) {
        try {
            Field f = field(c, name);
            Class<?> t = f.getType();
            if (value instanceof Number && t != Integer.TYPE && t.isPrimitive() && t != Boolean.TYPE) {
                Number n = (Number) value;
                value = t == Byte.TYPE ? (Object) n.byteValue() : t == Short.TYPE ? (Object) n.shortValue() : n;
            }
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method (cls a class name) or an instance method (cls an object) by name. */
    Object call(Object cls, String name, Object... args) {
        Class<?> c = cls instanceof String ? cls((String) cls) : cls.getClass();
        Object target = cls instanceof String ? null : cls;
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** The game's GameStage (GameCanvas.stage) and the player's tank (GameStage.player). */
    Object stage() {
        return get("GameCanvas", "stage");
    }

    Object tank() {
        return get("GameStage", "player");
    }

    Object enemy(int i) {
        return Array.get(get(stage(), "enemies"), i);
    }

    int state() {
        return getInt("GameCanvas", "currentState");
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        frames(2);
    }

    void hold(int key) {
        display().keyPressed(key);
    }

    void release(int key) {
        display().keyReleased(key);
    }

    /** Waits for the canvas to draw n more frames. */
    void frames(int n) {
        int target = getInt("GameCanvas", "frameIndex") + n;
        waitFor(n + " frames", () -> getInt("GameCanvas", "frameIndex") >= target);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void waitState(int s) {
        waitFor("state " + s, () -> state() == s);
    }
}
