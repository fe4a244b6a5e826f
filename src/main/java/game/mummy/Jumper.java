package game.mummy;

public final class Jumper { 
    
    float dx; 
    float dy; 
    float y; 
    boolean ready = true;

    final void launch(float startY) { 
        this.dx = (Globals.randomBool() ? 1 : -1) * 0.7F;
        this.y = startY;  
        this.ready = true;
        this.dy = (this.dx > 0.0F) ? -0.05F : 0.05F;
    }  
}
