/*
 * Taps Exit on the main menu and waits until the emulator no longer runs the Mummy MIDlet.
 */
package game.mummy;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static game.mummy.Phone.*;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        tap(0.0F, -0.2F);
        waitFor("the phone's launcher", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Mummy));
    }
}
