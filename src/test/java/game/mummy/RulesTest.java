/*
 * Checks the rules the jobs rest on. The kill counter is tested directly on a Controller with no
 * canvas, along with the score store and each kind of pooled object being fatal on the wall.
 */
package game.mummy;

import org.junit.Test;

import static game.mummy.Phone.*;
import static org.junit.Assert.*;

/** The rules that the jobs rest on. */
public class RulesTest {
    @Test
    public void killCounterStartsThePowerModeAfterThreeOfAKind() {
        Controller controller = new Controller(null);
        controller.countKill(3);
        controller.countKill(3);
        assertEquals(0, controller.timer);
        // A kill of another kind starts the streak again at 1.
        controller.countKill(1);
        assertEquals(1, controller.killStreak);
        controller.countKill(1);
        controller.countKill(1);
        // The third kill in a row of kind 1 sets the timer to 150 and records 1 as the last kind.
        assertEquals(150, controller.timer);
        assertEquals(1, controller.lastKill);
    }

    @Test
    public void scoreStoreKeepsTheLatestBest() {
        // ScoreStore needs the emulator running; Phone starts it with an in-memory record store.
        start();
        new ScoreStore().saveScore(120);
        new ScoreStore().saveScore(345);
        assertEquals(345, new ScoreStore().loadScore(0));
    }

    @Test
    public void everyKindOfEnemyKillsTheMummyOnTheWall() {
        for (int kind = 0; kind < 5; kind++) {
            Controller controller = play();
            float x = controller.x;
            float y = controller.y;
            switch (kind) {
                case 0: game.projectiles[0].init(x, y); break;
                case 1: game.drops[0].init(x, y, 0.0F, 0.0F, false); break;
                case 2: game.particles[0].setPosition(x, y); break;
                case 3: game.faders[0].reset(x, y); break;
                // Traps are launched at the mummy's height with 1 as the second argument.
                default: game.traps[0].launch(y, 1); break;
            }
            waitFor("the fatal hit of kind " + kind, () -> controller.speed < 0.0F);
        }
    }
}
