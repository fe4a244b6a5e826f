/*
 * Runs the whole game display. The constructor loads the images and sounds, fills fixed pools of
 * game objects and sets the shared Globals.state to the main menu. A thread in run repaints about
 * every 40 ms. paint chooses what to draw from Globals.state: it hands the play screen to
 * GameScreen and draws the menu, options, help, about, pause and game-over screens itself. Touch
 * events go to GameScreen.handlePointer with a phase code. startGame builds a fresh Controller and
 * resets the pools, sounds start through playSound, and playerUpdate replaces each player once it
 * ends or stops.
 */
package game.mummy;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    Mummy midlet;
    GameScreen screen;
    Controller controller;
    /**
     * High scores read through ScoreStore; index 0 holds the best height times ten, read by
     * startGame and by the game-over screen.
     */
    ScoreStore store = new ScoreStore();
    /**
     * Cleared by quit, which ends the run loop after its current frame.
     */
    boolean running = true;
    /**
     * Number of the highlighted button on the current screen; each screen compares it with its own
     * numbers, such as 5 for the back icon, and 0 lights none.
     */
    int selected = 0;
    boolean autoSelect;

    /**
     * Indexed by sound number. playing[i] is set when sound i starts and cleared only in
     * playerUpdate, so a sound is not restarted while it runs.
     */
    Player[] sounds = new Player[13];
    boolean[] playing = new boolean[13];

    /**
     * Fixed pools reused across runs; startGame resets their members instead of allocating new
     * ones.
     */
    Enemy[] enemies = new Enemy[100];
    Particle[] particles = new Particle[4];
    Drop[] drops = new Drop[6];
    Jumper[] jumpers = new Jumper[4];
    Projectile[] projectiles = new Projectile[4];
    Fader[] faders = new Fader[4];
    Animator[] traps = new Animator[12];
    /**
     * Position of the shield pickup; startGame puts it at y -10, far outside the visible -1..1
     * range.
     */
    Vector2 shieldItem = new Vector2();
    float[] layerOffsets = new float[5];

    Image background;
    Image[] layerImages;
    Image[] wallImages;
    Image[] rightWallImages;
    Image[][] trapImages;
    Image[] jumperImages;
    Image[][] projectileImages;
    Image[] faderImages;
    Image[][] particleImages;
    Image[] dropImages;
    Image[] shieldImages;
    Image[] effectImages;
    Image[] hitImages;
    Image[] walkImages;
    Image spinImage;
    Image deathImage;
    Image[] slideImages;
    Image[][] climbImages;
    Image[][] fallImages;
    Image lifeIcon;
    Image scoreIcon;
    Image pauseButton;
    Image pauseSelected;
    Image recordBanner;
    Image shieldButton;
    Image[] digits;

    Image menuImage;
    Image optionsScreenImage;
    Image helpImage;
    Image aboutImage;
    Image pauseImage;
    Image gameOverImage;
    Image menuCursor;
    Image optionsImage;
    Image titleImage;
    Image startImage;
    Image backImage;
    Image[] backIcons;
    Image[] switchImages;

    public GameCanvas(Mummy midlet) {
        this.midlet = midlet;
        // Full screen mode is set before getWidth and getHeight are read, so the Globals hold the
        // full display size (240 by 320 in the tests).
        setFullScreenMode(true);
        Globals.screenWidth = getWidth();
        Globals.screenHeight = getHeight();
        try {
            background = Image.createImage("/background.png");
            layerImages = loadImages("layer", 5);
            wallImages = loadImages("wall", 2);
            rightWallImages = loadImages("rightwall", 2);
            trapImages = new Image[][] { loadImages("trap0_", 4), loadImages("trap1_", 4) };
            jumperImages = loadImages("jumper", 2);
            projectileImages = new Image[][] { loadImages("projectile0_", 2), loadImages("projectile1_", 2) };
            faderImages = loadImages("fader", 2);
            particleImages = new Image[][] { loadImages("particle0_", 2), loadImages("particle1_", 2) };
            dropImages = loadImages("drop", 2);
            shieldImages = loadImages("shield", 2);
            effectImages = loadImages("effect", 5);
            hitImages = loadImages("hit", 2);
            walkImages = loadImages("walk", 7);
            spinImage = Image.createImage("/spin.png");
            deathImage = Image.createImage("/death.png");
            slideImages = loadImages("slide", 2);
            climbImages = new Image[][] { loadImages("climb0_", 2), loadImages("climb1_", 2) };
            fallImages = new Image[][] { loadImages("fall0_", 2), loadImages("fall1_", 2) };
            lifeIcon = Image.createImage("/life.png");
            scoreIcon = Image.createImage("/score.png");
            pauseButton = Image.createImage("/pausebutton.png");
            pauseSelected = Image.createImage("/pauseselected.png");
            recordBanner = Image.createImage("/record.png");
            shieldButton = Image.createImage("/shieldbutton.png");
            digits = loadImages("digit", 10);
            menuImage = Image.createImage("/menu.png");
            optionsScreenImage = Image.createImage("/options.png");
            helpImage = Image.createImage("/help.png");
            aboutImage = Image.createImage("/about.png");
            pauseImage = Image.createImage("/pause.png");
            gameOverImage = Image.createImage("/gameover.png");
            menuCursor = Image.createImage("/menucursor.png");
            optionsImage = Image.createImage("/optionrow.png");
            titleImage = Image.createImage("/title.png");
            startImage = Image.createImage("/start.png");
            backImage = Image.createImage("/back.png");
            backIcons = loadImages("backicon", 2);
            switchImages = loadImages("switch", 2);
            // Each sound is realized and prefetched here, through loadSound.
            for (int i = 0; i < sounds.length; i++) {
                sounds[i] = loadSound(i);
            }
        } catch (Exception e) { }
        screen = new GameScreen(this);
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy();
        }
        for (int i = 0; i < 4; i++) {
            particles[i] = new Particle();
            jumpers[i] = new Jumper();
            projectiles[i] = new Projectile();
            faders[i] = new Fader();
        }
        for (int i = 0; i < drops.length; i++) {
            drops[i] = new Drop();
        }
        for (int i = 0; i < traps.length; i++) {
            traps[i] = new Animator();
        }
        // State 2 is the main menu in paint, so the first frame shows it.
        Globals.state = 2;
    }

    /**
     * Builds each path from a prefix and an index. For example, loadImages("trap0_", 4) reads
     * /trap0_0.png through /trap0_3.png.
     */
    private static Image[] loadImages(String name, int count) throws IOException {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = Image.createImage("/" + name + i + ".png");
        }
        return images;
    }

    /**
     * The canvas listens to each player so playerUpdate can replace it once it finishes. realize
     * and prefetch do the setup now, so a later start can play at once.
     */
    private Player loadSound(int i) throws IOException, MediaException {
        Player player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + i + ".wav"), "audio/x-wav");
        player.addPlayerListener(this);
        player.realize();
        player.prefetch();
        return player;
    }

    /**
     * serviceRepaints makes paint finish before the frame counter moves, so each pass draws one
     * frame. With the 40 ms sleep this allows at most 25 frames a second.
     */
    public void run() {
        while (running) {
            repaint();
            serviceRepaints();
            screen.frameCount++;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) { }
        }
    }

    /**
     * Called for each new run, Retry included; the fresh Controller keeps nothing from the
     * previous run.
     */
    final void startGame() {
        controller = new Controller(this);
        controller.x = -0.65F;
        controller.y = -0.4F;
        controller.speed = 0.01F;
        // The stored best is ten times a height, so a stored 345 becomes 34.5.
        controller.bestHeight = store.loadScore(0) / 10.0F;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].size = 0.0F;
        }
        // A y of -10 lies far below the -1..1 screen range, which moves each pooled object out of
        // sight until it is used again.
        for (int i = 0; i < 4; i++) {
            particles[i].setPosition(0.0F, -10.0F);
            jumpers[i].launch(-10.0F);
            projectiles[i].init(0.0F, -10.0F);
            faders[i].reset(0.0F, -10.0F);
        }
        for (int i = 0; i < drops.length; i++) {
            drops[i].init(0.0F, -10.0F, 0.0F, 0.0F, false);
        }
        // Trap spacing h is one wall image's height less 2 pixels, in world units. Traps 0 to 11
        // start at -1, -1+h, -1+2h and so on, each at x half a wall width in from the right edge
        // at 1.
        float h = GameScreen.worldHeight(wallImages[0].getHeight() - 2);
        for (int i = 0; i < traps.length; i++) {
            traps[i].x = 1.0F - GameScreen.worldWidth(wallImages[0].getWidth()) * 0.5F;
            traps[i].launch(-1.0F + h * i, 0);
        }
        shieldItem.set(0.0F, -10.0F);
        for (int i = 0; i < 4; i++) {
            // Layers 0 to 3 start 0.5 apart (0, 0.5, 1.0, 1.5); layer 4 is set on its own.
            layerOffsets[i] = 0.5F * i;
        }
        layerOffsets[4] = -0.85F;
    }

    /**
     * Only stops every sound; pauseGame and quit both rely on it.
     */
    final void resetGame() {
        for (int i = 0; i < sounds.length; i++) {
            stopSound(i);
        }
    }

    final void pauseGame() {
        resetGame();
    }

    final void quit() {
        // running is cleared before notifyDestroyed so the paint thread leaves its loop.
        running = false;
        resetGame();
        midlet.notifyDestroyed();
    }

    final void playSound(int i) {
        // Sound 3 also vibrates for 400 ms whenever vibration is on, even with sound off.
        if (i == 3 && Globals.vibrateOn) {
            Display.getDisplay(midlet).vibrate(400);
        }
        // The flag is set before start, so repeated calls do not restart a sound that is already
        // playing. paint's menu case calls playSound(0) every frame, so that sound starts again as
        // soon as it ends.
        if (Globals.soundOn && !playing[i]) {
            try {
                playing[i] = true;
                sounds[i].start();
            } catch (MediaException e) { }
        }
    }

    final void stopSound(int i) {
        // stop posts STOPPED to playerUpdate, which replaces the player and clears the flag.
        if (playing[i]) {
            try {
                sounds[i].stop();
            } catch (MediaException e) { }
        }
    }

    /**
     * A player that ended or was stopped is matched by identity, closed and swapped for a freshly
     * loaded one at the same index, then marked free. The next playSound therefore plays from the
     * start.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event)) {
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] == player) {
                    player.close();
                    try {
                        sounds[i] = loadSound(i);
                    } catch (Exception e) { }
                    playing[i] = false;
                }
            }
        }
    }

    /**
     * Saves only a value above the one stored at index; saveScore itself is given no index.
     */
    final void recordScore(int value, int index) {
        if (value > store.loadScore(index)) {
            store.saveScore(value);
        }
    }

    protected void paint(Graphics g) {
        switch (Globals.state) {
            // State 3 is play: GameScreen draws the run, then the shield button is drawn on top at
            // (-0.76, 0.9).
            case 3:
                screen.render(g);
                screen.drawImageAt(g, shieldButton, -0.76F, 0.9F);
                break;
            case 2:
                playSound(0);
                screen.drawImageAt(g, menuImage, 0.0F, 0.0F);
                drawButton(g, menuCursor, 0.0F, 0.2F, "PLAY", selected == 1);
                drawButton(g, menuCursor, 0.0F, 0.0F, "OPTIONS", selected == 2);
                drawButton(g, menuCursor, 0.0F, -0.2F, "EXIT", selected == 3);
                break;
            case 9:
                // Checked every frame, so switching sound off stops any sound still playing.
                if (!Globals.soundOn) {
                    resetGame();
                }
                screen.drawImageAt(g, optionsScreenImage, 0.0F, 0.0F);
                drawButton(g, optionsImage, 0.0F, 0.3F, "VIBRATION", selected == 1);
                screen.drawImageAt(g, switchImages[Globals.vibrateOn ? 1 : 0], 0.8F, 0.3F);
                drawButton(g, optionsImage, 0.0F, 0.1F, "SOUND", selected == 2);
                screen.drawImageAt(g, switchImages[Globals.soundOn ? 1 : 0], 0.8F, 0.1F);
                drawButton(g, optionsImage, 0.0F, -0.1F, "HELP", selected == 3);
                drawButton(g, optionsImage, 0.0F, -0.3F, "ABOUT", selected == 4);
                screen.drawImageAt(g, backIcons[selected == 5 ? 1 : 0], 0.85F, -0.85F);
                break;
            case 4:
            case 8:
                // Help (state 4) and about (state 8) share one layout and differ only in image and
                // text.
                screen.drawImageAt(g, Globals.state == 4 ? helpImage : aboutImage, 0.0F, 0.0F);
                drawButton(g, titleImage, 0.0F, 0.5F, Globals.state == 4 ? "HELP" : "ABOUT", false);
                g.setColor(0xFFFFFF);
                g.drawString(Globals.state == 4 ? "Tap to jump to the other wall" : "Mummy 1.0.0", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                screen.drawImageAt(g, backIcons[selected == 1 ? 1 : 0], 0.85F, -0.85F);
                break;
            case 7:
                screen.drawImageAt(g, pauseImage, 0.0F, 0.0F);
                drawButton(g, titleImage, 0.0F, 0.1F, "RESUME", selected == 1);
                drawButton(g, titleImage, 0.0F, -0.1F, "MENU", selected == 2);
                break;
            case 5:
                screen.drawImageAt(g, gameOverImage, 0.0F, 0.0F);
                g.setColor(0xFFFFFF);
                g.drawString("SCORE", getWidth() / 2, getHeight() / 5, Graphics.BOTTOM | Graphics.HCENTER);
                // The score shown is ten times the height; a height of 34.5 shows as 345.
                screen.drawText(g, String.valueOf((int) (10.0F * controller.height)), 0.0F, 0.5F, 1);
                g.drawString("BEST", getWidth() / 2, getHeight() * 2 / 5, Graphics.BOTTOM | Graphics.HCENTER);
                screen.drawText(g, String.valueOf(store.loadScore(0)), 0.0F, 0.1F, 1);
                drawButton(g, startImage, -0.484F, -0.5F, "RETRY", selected == 1);
                drawButton(g, backImage, 0.85F, -0.85F, "", selected == 5);
                break;
        }
    }

    /**
     * Maps world co-ordinates (-1..1, y up) to pixels; on 240 by 320, (0, 0.2) gives px 120 and py
     * 128. A lit button gets a yellow frame 2 pixels larger than the image around that point. The
     * label is raised by half the default font height to centre it there.
     */
    private void drawButton(Graphics g, Image image, float x, float y, String label, boolean lit) {
        screen.drawImageAt(g, image, x, y);
        int px = (int) ((x + 1.0F) * getWidth() / 2.0F);
        int py = (int) ((1.0F - y) * getHeight() / 2.0F);
        g.setColor(lit ? 0xFFFF00 : 0x000000);
        if (lit) {
            g.drawRect(px - image.getWidth() / 2 - 2, py - image.getHeight() / 2 - 2, image.getWidth() + 3, image.getHeight() + 3);
        }
        g.drawString(label, px, py - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Pointer phases reach GameScreen as 0 for press, 1 for drag and 2 for release.
     */
    protected void pointerPressed(int x, int y) {
        screen.handlePointer(0, x, y);
    }

    protected void pointerDragged(int x, int y) {
        screen.handlePointer(1, x, y);
    }

    protected void pointerReleased(int x, int y) {
        screen.handlePointer(2, x, y);
    }
}
