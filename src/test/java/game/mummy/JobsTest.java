/*
 * Plays through each job with taps and presses on the emulated screen. The tests wait on
 * Globals.state and on Controller and pool fields that the game's own frames change. Each test
 * starts from the main menu with sound and vibration on.
 */
package game.mummy;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static game.mummy.Phone.*;
import static org.junit.Assert.*;

/** One test a job of JOBS.md, played with taps on the MIDlet's screen. */
public class JobsTest {
    /**
     * Another test may switch these options off, so both are turned back on before each test.
     */
    @Before
    public void menu() {
        Globals.soundOn = true;
        Globals.vibrateOn = true;
        toMenu();
    }

    @Test
    public void startShowsTheMainMenuFullScreen() {
        assertTrue(display().isFullScreenMode());
        // The 240 by 320 size comes from the device size Phone starts the emulator with.
        assertEquals(240, game.getWidth());
        assertEquals(320, game.getHeight());
        assertEquals(2, Globals.state);
    }

    @Test
    public void mainMenuOpensOptionsAndPlays() {
        tap(0.0F, 0.0F);
        waitForState(9);
        tap(0.85F, -0.85F);
        waitForState(2);
        // Kept to check that Play builds a new Controller.
        Controller old = game.controller;
        tap(0.0F, 0.2F);
        waitForState(3);
        assertNotSame(old, game.controller);
    }

    @Test
    public void tapJumpsToTheOtherWallAndTheClimbSpeedsUp() {
        Controller controller = play();
        // A press without a release is enough to start the jump.
        press(0.0F, 0.0F);
        waitFor("the jump", () -> controller.vx > 0.0F);
        // The mummy starts at x -0.65, so the other wall is at 0.65; vx is back to 0 once it
        // clings there.
        waitFor("the other wall", () -> controller.x == 0.65F && controller.vx == 0.0F);
        // startGame sets the speed to 0.01; this waits until it reaches 0.05.
        waitFor("full speed", () -> controller.speed >= 0.05F);
        float climbed = controller.height;
        waitFor("more climb", () -> controller.height > climbed + 1.0F);
    }

    @Test
    public void enemyMetInMidJumpIsDestroyedAndOnTheWallKills() {
        Controller controller = play();
        killInMidJump(controller);
        assertTrue(controller.speed > 0.0F);
        // A jumper counts as kind 2 in the kill counter.
        assertEquals(2, controller.lastKill);
        waitFor("the landing", () -> controller.vx == 0.0F);
        layJumper(controller);
        // A negative speed marks the fatal hit, and the game-over state 5 follows.
        waitFor("the fatal hit", () -> controller.speed < 0.0F);
        waitForState(5);
    }

    @Test
    public void threeKillsOfOneKindStartThePowerMode() {
        Controller controller = play();
        for (int kill = 1; kill <= 3; kill++) {
            killInMidJump(controller);
            if (kill < 3) {
                assertEquals(kill, controller.killStreak);
                // Fewer than three kills of one kind leave the power timer at 0.
                assertEquals(0, controller.timer);
                waitFor("the landing", () -> controller.vx == 0.0F);
            }
        }
        assertTrue(controller.timer > 100);
    }

    @Test
    public void shieldIsCaughtTakesOneHitAndTheButtonSpendsAStoredOne() {
        Controller controller = play();
        // The pickup is put on the mummy's place so the next frames catch it.
        game.shieldItem.set(controller.x, controller.y);
        waitFor("the shield", () -> controller.shieldOn);
        Jumper jumper = layJumper(controller);
        waitFor("the hit", () -> !jumper.ready);
        assertFalse(controller.shieldOn);
        assertTrue(controller.speed > 0.0F);
        // The caught shield took the hit and the speed stayed positive, while one more shield
        // stays stored.
        assertEquals(1, controller.shields);
        // Taps the shield button where paint draws it; vx staying 0 shows the tap did not also
        // start a jump.
        tap(-0.76F, 0.9F);
        waitFor("the stored shield", () -> controller.shieldOn);
        assertEquals(0, controller.shields);
        assertEquals(0.0F, controller.vx, 0.0F);
    }

    @Test
    public void pauseResumesTheSameRunOrGoesToTheMenu() throws Exception {
        Controller controller = play();
        tap(0.88F, -0.82F);
        waitForState(7);
        float climbed = controller.height;
        tap(0.0F, 0.1F);
        waitForState(3);
        assertSame(controller, game.controller);
        waitFor("the climb going on", () -> controller.height > climbed);
        // A pause coming from the emulator must also lead to the pause screen.
        MIDletBridge.getMIDletAccess().pauseApp();
        waitForState(7);
        tap(0.0F, -0.1F);
        waitForState(2);
    }

    @Test
    public void gameOverRetriesOrGoesBack() {
        Controller controller = play();
        layJumper(controller);
        waitForState(5);
        tap(-0.484F, -0.5F);
        waitForState(3);
        Controller retry = game.controller;
        assertNotSame(controller, retry);
        layJumper(retry);
        waitForState(5);
        tap(0.85F, -0.85F);
        waitForState(2);
    }

    @Test
    public void bestScoreIsKeptAndTheNextRunStartsFromIt() {
        int before = new ScoreStore().loadScore(0);
        Controller controller = play();
        assertEquals(before / 10.0F, controller.bestHeight, 0.01F);
        // Scores are ten times the height, so this waits for a climb 2.0 above the best.
        waitFor("a climb past the best", () -> controller.height * 10.0F > before + 20);
        // recordTicks must have moved once the best is passed, and it is 0 again in the next run.
        assertTrue(controller.recordTicks > 0);
        layJumper(controller);
        waitForState(5);
        int best = (int) (10.0F * controller.bestHeight);
        assertTrue(best > before);
        assertEquals(best, new ScoreStore().loadScore(0));
        Controller next = play();
        assertEquals(best / 10.0F, next.bestHeight, 0.01F);
        assertEquals(0, next.recordTicks);
    }

    @Test
    public void optionsSwitchAndOpenHelpAndAbout() {
        tap(0.0F, 0.0F);
        waitForState(9);
        tap(0.0F, 0.3F);
        waitFor("vibration off", () -> !Globals.vibrateOn);
        tap(0.0F, 0.1F);
        waitFor("sound off", () -> !Globals.soundOn);
        tap(0.0F, -0.1F);
        waitForState(4);
        tap(0.85F, -0.85F);
        waitForState(9);
        tap(0.0F, -0.3F);
        waitForState(8);
        tap(0.85F, -0.85F);
        waitForState(9);
        tap(0.85F, -0.85F);
        waitForState(2);
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOnAndTheFatalHitVibrates() {
        final int[] heard = new int[1];
        final int[] vibrations = new int[1];
        final Device device = DeviceFactory.getDevice();
        // A proxy Device counts vibrate calls and forwards each call to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations[0]++;
                    }
                    return method.invoke(device, args);
                }));
        PlayerListener listener = (Player player, String event, Object data) -> heard[0]++;
        Controller controller = play();
        // Sound 6 is the one heard on the jump.
        game.sounds[6].addPlayerListener(listener);
        press(0.0F, 0.0F);
        waitFor("the jump's sound", () -> heard[0] > 0);
        waitFor("the landing", () -> controller.vx == 0.0F);
        layJumper(controller);
        waitForState(5);
        int vibrated = vibrations[0];
        assertTrue(vibrated > 0);

        toMenu();
        tap(0.0F, 0.0F);
        waitForState(9);
        tap(0.0F, 0.1F);
        waitFor("sound off", () -> !Globals.soundOn);
        // Vibration is switched off directly, so the second run's fatal hit must not vibrate.
        Globals.vibrateOn = false;
        tap(0.85F, -0.85F);
        waitForState(2);
        Controller silent = play();
        heard[0] = 0;
        // Listening on all 13 players shows that no sound event happens while sound is off.
        for (Player player : game.sounds) {
            player.addPlayerListener(listener);
        }
        press(0.0F, 0.0F);
        waitFor("the jump", () -> silent.vx != 0.0F);
        waitFor("the landing", () -> silent.vx == 0.0F);
        layJumper(silent);
        waitForState(5);
        assertEquals(0, heard[0]);
        assertEquals(vibrated, vibrations[0]);
        // The real device is put back for later tests.
        DeviceFactory.setDevice(device);
    }
}
