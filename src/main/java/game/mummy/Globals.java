/*
 * Shared static settings, score, time, screen size and state, plus one common Random.
 */
package game.mummy;

import java.util.Random;

public final class Globals { 
    public static boolean soundOn = true;   
    public static boolean vibrateOn = true;   
  
    public static Random random = new Random();

    static int score;
    static int gameTime;
    static float screenWidth; 
    static float screenHeight;
    public static int state;
    
    /**
     * Returns true when a freshly seeded Random's nextInt is odd, whether positive or negative.
     */
    public static boolean randomBool() {
        return Math.abs(new Random().nextInt() % 2) > 0;
    }
}
