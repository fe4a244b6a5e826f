/*
 * Holds movement, shield, timer and kill-streak state tied to a GameCanvas. countKill counts
 * consecutive kills of the same kind. A third kill in a row sets timer to 150, and for kind 2 it
 * also repositions the object on the side opposite its current x.
 */
package game.mummy;

public final class Controller { 
    GameCanvas canvas;

    byte phase = 0;
    boolean shieldOn;
    int shields = 1;
    int deathTicks = 0; 
    int lastKill = 0;
    int killStreak = 0;
    int timer = 0; 
    int waveKind = 0;
    int waveLeft = 0; 
    int cooldown = 0; 
    int recordTicks = 0; 
    boolean shieldDue;

    float x;
    float y;
    float vx; 
    float vy; 
    float speed;
    float gravity = -0.03F;
    float height;
    float bestHeight;
    float offset = 0;
    float multiplier = 1.0F;
    float drag = 0.02F;

    public Controller(GameCanvas canvas) {
        this.canvas = canvas;
    }

    final void countKill(int kind) {  
        if (kind == 0) {
            killStreak = 0;
        }
        if (kind == lastKill) {
            killStreak++;
        } else {
            killStreak = 1;
        }
        lastKill = kind;
        // Example: kinds 2, 2, 2 give streaks 1, 2, 3, so only the third call gets past this test.
        if (killStreak > 2) {
            timer = 150;
            if (lastKill == 2) {
            	// Mirrors the side. A positive x moves it to 0.65 heading left (vx -0.07);
            	// otherwise it goes to -0.65 heading right. Both branches set y -0.4 and vy 0.06
            	// and clear cooldown.
            	if (x > 0.0F) { 
            		vx = -0.07F; 
            		y = -0.4F;
            		x = 0.65F;
            		vy = 0.06F;
            		cooldown = 0;
            	} else { 
            		vx = 0.07F;
            		y = -0.4F;
            		x = -0.65F;
            		vy = 0.06F;
            		cooldown = 0; 
            	}
            }
        }
    }
}
