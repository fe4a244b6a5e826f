/*
 * A mutable 2D float pair; set overwrites both coordinates.
 */
package game.mummy;

public final class Vector2 {  
    float x; 
    float y;

    final void set(float x, float y) { 
        this.x = x; 
        this.y = y;
    }
}
