package game.mummy;

public final class Animator { 
    float x;
    float y;
    int kind = 0;

    final void launch(float px, int initialFrame) { 
        y = px;
        kind = initialFrame;
    }
}
