package game.mummy;

public final class Particle { 
    
    float x;
    float y;
    float speed; 

    final void setPosition(float px, float py) { 
        x = px;
        y = py;
        // Every reposition resets speed to 0.02 and discards any earlier value.
        speed = 0.02F; 
    }
}
