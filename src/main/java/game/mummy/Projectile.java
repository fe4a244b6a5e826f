package game.mummy;

public final class Projectile { 
    
    float speed;
    float y;
    int timer = 0;
    float x;

    final void init(float x, float y) {  
        this.x = x;
        this.y = y;  
        // Speed is 1.5 with the opposite sign to x, and the timer restarts at zero.
        speed = (this.x > 0.0F) ? -1.5F : 1.5F;
        this.timer = 0;
    }
}
