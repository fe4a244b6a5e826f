/*
 * Holds a moving object's position, horizontal speed and gravity. init points the speed toward x
 * zero, so startX 0.5 gives -startSpeed.
 */
package game.mummy;

public final class Drop {  
    float x;
    float y;
    float speed;
    float gravity;  
    boolean flag = false; 

    final void init(float startX, float startY, float startSpeed, float startGravity, boolean startFlag) {
        x = startX;
        y = startY;
        gravity = startGravity; 
        speed = (x > 0.0F) ? -startSpeed : startSpeed;
        flag = startFlag;
    }  
}
