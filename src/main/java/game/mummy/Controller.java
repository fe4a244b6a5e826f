package game.mummy;

public final class Controller { 
    GameCanvas canvas;

    byte phase = 0;
    boolean active;
    int level = 1;
    int score = 0; 
    int lastInput = 0;
    int repeatCount = 0;
    int timer = 0; 
    int frames = 0;
    int hits = 0; 
    int cooldown = 0; 
    int index = 0; 
    boolean flag;

    float velX;
    float velY;
    float dirX; 
    float dirY; 
    float accel;
    float gravity = -0.03F;
    float jumpVel;
    float fallVel;
    float offset = 0;
    float multiplier = 1.0F;
    float drag = 0.02F;

    public Controller(GameCanvas canvas) {
        this.canvas = canvas;
    }

    final void playSound(int input) {  
        if (input == 0) {
            repeatCount = 0;
        }
        if (input == lastInput) {
            repeatCount++;
        } else {
            repeatCount = 1;
        }
        lastInput = input;
        if (repeatCount > 2) {
            timer = 150;
            if (lastInput == 2) {
            	if (velX > 0.0F) { 
            		dirX = -0.07F; 
            		velY = -0.4F;
            		velX = 0.65F;
            		dirY = 0.06F;
            		cooldown = 0;
            	} else { 
            		dirX = 0.07F;
            		velY = -0.4F;
            		velX = -0.65F;
            		dirY = 0.06F;
            		cooldown = 0; 
            	}
            }
        }
    }
}
