package game.mummy;

public final class Animator { 
    float x;
    float speed;
    int frame = 0;

    final void configure(float px, int initialFrame) { 
        speed = px;
        frame = initialFrame;
    }
}
