package game.mummy;

import org.junit.Test;

import static game.mummy.Phone.*;
import static org.junit.Assert.*;

/** The rules that the jobs rest on. */
public class RulesTest {
    @Test
    public void killCounterStartsThePowerModeAfterThreeOfAKind() {
        Controller controller = new Controller(null);
        controller.playSound(3);
        controller.playSound(3);
        assertEquals(0, controller.timer);
        controller.playSound(1);
        assertEquals(1, controller.repeatCount);
        controller.playSound(1);
        controller.playSound(1);
        assertEquals(150, controller.timer);
        assertEquals(1, controller.lastInput);
    }

    @Test
    public void scoreStoreKeepsTheLatestBest() {
        start();
        new ScoreStore().saveScore(120);
        new ScoreStore().saveScore(345);
        assertEquals(345, new ScoreStore().loadScore(0));
    }

    @Test
    public void everyKindOfEnemyKillsTheMummyOnTheWall() {
        for (int kind = 0; kind < 5; kind++) {
            Controller controller = play();
            float x = controller.velX;
            float y = controller.velY;
            switch (kind) {
                case 0: game.projectiles[0].init(x, y); break;
                case 1: game.drops[0].init(x, y, 0.0F, 0.0F, false); break;
                case 2: game.particles[0].setPosition(x, y); break;
                case 3: game.faders[0].reset(x, y); break;
                default: game.traps[0].launch(y, 1); break;
            }
            waitFor("the fatal hit of kind " + kind, () -> controller.accel < 0.0F);
        }
    }
}
