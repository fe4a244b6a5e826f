package game.mummy;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** The MIDlet running in MicroEmulator without a window, tapped through the phone's display. */
final class Phone {
    /**
     * One MIDlet serves the whole JVM, and its state carries from test to test. That is why tests
     * begin with toMenu.
     */
    static GameCanvas game;

    static GameCanvas start() {
        if (game == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                    "--resizableDevice", "240", "320", "game.mummy.Mummy"});
            waitFor("the game's canvas", () -> display().getCurrent() instanceof GameCanvas);
            game = (GameCanvas) display().getCurrent();
        }
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A finger's tap at a place in world co-ordinates (x right, y up, -1..1). */
    static void tap(float x, float y) {
        press(x, y);
        display().pointerReleased(px(x), py(y));
    }

    static void press(float x, float y) {
        display().pointerPressed(px(x), py(y));
    }

    private static int px(float x) {
        // This is the inverse of drawButton's mapping for 240x320: x = 0 gives 120, and y = 0.2
        // gives 128.
        return (int) ((x + 1.0F) * 120);
    }

    private static int py(float y) {
        return (int) ((1.0F - y) * 160);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms and fails once 30 s have passed.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForState(int state) {
        waitFor("state " + state, () -> Globals.state == state);
    }

    /** Back to the main menu by taps, from wherever the last test left the game. */
    static void toMenu() {
        start();
        if (Globals.state == 3) {
            tap(0.88F, -0.82F);
            waitForState(7);
        }
        if (Globals.state == 7) {
            tap(0.0F, -0.1F);
        }
        if (Globals.state == 4 || Globals.state == 8) {
            tap(0.85F, -0.85F);
            waitForState(9);
        }
        if (Globals.state == 5 || Globals.state == 9) {
            tap(0.85F, -0.85F);
        }
        waitForState(2);
    }

    /** From the main menu, Play: a new run, clinging to its wall and climbing. */
    static Controller play() {
        toMenu();
        tap(0.0F, 0.2F);
        waitForState(3);
        Controller controller = game.controller;
        // A positive height shows that the run has begun climbing.
        waitFor("the climb", () -> controller.height > 0.0F);
        return controller;
    }

    /** Lays a jumper on the mummy's place; the game's own frames meet it. */
    static Jumper layJumper(Controller controller) {
        Jumper jumper = game.jumpers[0];
        // A zero speed keeps the jumper on the mummy's spot. ready lets the frames test it.
        jumper.speed = 0.0F;
        jumper.x = controller.x;
        jumper.ready = true;
        jumper.y = controller.y;
        return jumper;
    }

    /** A tap, and a jumper laid on the mummy's way while it is in the air. */
    static void killInMidJump(Controller controller) {
        press(0.0F, 0.0F);
        waitFor("the jump", () -> controller.vx != 0.0F);
        Jumper jumper = layJumper(controller);
        waitFor("the kill", () -> !jumper.ready);
    }
}
