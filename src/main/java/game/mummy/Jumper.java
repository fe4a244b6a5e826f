/*
 * Holds a jumper's position and speed. launch places it at x ±0.7, moving at 0.05 toward the
 * centre.
 */
package game.mummy;

public final class Jumper { 
    
    float x; 
    float speed; 
    float y; 
    boolean ready = true;

    final void launch(float startY) { 
        this.x = (Globals.randomBool() ? 1 : -1) * 0.7F;
        this.y = startY;  
        this.ready = true;
        this.speed = (this.x > 0.0F) ? -0.05F : 0.05F;
    }  
}
