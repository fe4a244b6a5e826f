/*
 * MIDlet entry point. startApp creates one GameCanvas, shows it and runs it on its own thread.
 * pauseApp switches state 3 to 7 and pauses the canvas.
 */
package game.mummy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mummy extends MIDlet {

    private GameCanvas canvas;
    public boolean isStart = false;

    public void constructorMainApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        try {
            if(Globals.state == 3) {
                Globals.state = 7;
                canvas.pauseGame();
            }
        } catch(Exception e) { }
    }

    public void startMainApp() {
        try {
            // isStart stops a second startApp call, such as after a pause, from creating another
            // canvas and thread.
            if(!isStart) {
                canvas = new GameCanvas(this);
                Display.getDisplay(this).setCurrent(canvas);

                Thread th = new Thread(canvas);
                th.start();
                isStart = true;
            }
        } catch (Exception ex) { }
    }

    protected void startApp() {
        startMainApp();
    }
}
