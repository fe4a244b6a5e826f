package game.mummy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mummy extends MIDlet {

    private GameCanvas canvas;
    public boolean isStart = false;

    public void constructorMainApp() {
    }

    protected void destroyApp(boolean parameter) {
    }

    protected void pauseApp() {
        Mummy mummy = this;
        try {
            if(Globals.state == 3) {
                Globals.state = 7;
                mummy.canvas.pauseGame();
            }
        } catch(Exception e) { }
    }

    public void startMainApp() {
        Mummy mummy = this;
        try {
            if(!mummy.isStart) {
                mummy.canvas = new GameCanvas(mummy);
                Display.getDisplay(mummy).setCurrent(mummy.canvas);

                Thread th = new Thread(mummy.canvas);
                th.start();
                mummy.isStart = true;
            }
        } catch (Exception ex) { }
    }

    protected void startApp() {
        startMainApp();
    }
}
