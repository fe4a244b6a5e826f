/*
 * Holds a position and a done flag; reset moves it and clears done.
 */
package game.mummy;

public final class Fader {
    float x;
    float y;
    boolean done = false; 

    final void reset(float px, float py) { 
        this.x = px;
        this.y = py; 
        this.done = false;
    }
}
