/*
 * Holds an enemy's position, velocity, size and kind. spawn randomizes velocity and direction, and
 * isVisible tests size and horizontal bounds.
 */
package game.mummy;

public final class Enemy { 
    
    float x;
    float y;
    float vy;
    float scale;
    byte kind = 0;
    float vx;
    byte direction;
    float size;
    
    final void spawn(float startX, float startY, int type) { 
        kind = (byte)type;
        x = startX;
        y = startY;
        size = scale = 0.1F;
        // Type 11 first takes a downward vy from -0.005 to -0.012 and is then stored as kind 10.
        if (kind == 11) {
            vy = (Globals.random.nextInt(15) + 10) * -0.0005F;
            scale = 0.1F;
            kind = 10;
        } else {
            // nextInt() % 15 can be negative, so this vy lies between -0.007 and 0.007.
            vy = Globals.random.nextInt() % 15 * -0.0005F;
        }
        direction = (byte) (Globals.randomBool() ? 1 : -1); 
        // Kinds 1 to 19, including a stored 10, replace vy with a value from -0.02 to -0.048.
        if (kind > 0 && kind < 20) {
            vx = Globals.random.nextInt() % 15 * 0.002F;
            vy = (Globals.random.nextInt(15) + 10) * -0.002F;
        } else {
            vx = Globals.random.nextInt() % 15 * 0.002F; 
        }
    }
      
    final boolean isVisible() { 
        // Since spawn sets size to 0.1, a new enemy is not visible until its size grows.
        return !(size <= 0.1 || x <= -1.1 || x >= 1.1);
    }
}
