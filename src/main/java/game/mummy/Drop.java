package game.mummy;

public final class Drop {  
    float x;
    float y;
    float speed;
    float gravity;  
    boolean flag = false; 

    final void init(float x0, float y0, float s1, float g, boolean b0) {
        x = x0;
        y = y0;
        gravity = g; 
        speed = (x > 0.0F) ? -s1 : s1;
        flag = b0;
    }  
}
