/*
 * Stores a trap's position and kind; launch sets only y and kind.
 */
package game.mummy;

public final class Animator { 
    float x;
    float y;
    int kind = 0;

    final void launch(float startY, int trapKind) { 
        y = startY;
        kind = trapKind;
    }
}
