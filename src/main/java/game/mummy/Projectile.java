package game.mummy;

public final class Projectile { 
    
    float vy;
    float y;
    int timer = 0;
    float vx;

    final void init(float vx, float y) {  
        this.vx = vx;
        this.y = y;  
        vy = (this.vx > 0.0F) ? -1.5F : 1.5F;
        this.timer = 0;
    }
}
