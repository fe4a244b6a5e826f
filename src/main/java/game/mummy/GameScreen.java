/*
 * Runs one screen of a game in which the player clings to one of two side walls at x ±0.65, jumps
 * between them and gains height while hazards scroll down past them. It maps pointer input to menu
 * choices and jumps, steps the simulation and draws every layer, all through the shared GameCanvas
 * held in game, while Globals holds the screen state, screen size, random source and option flags.
 * Positions use a world space in which x and y run from -1 to 1 with y pointing up, and the static
 * helpers convert between that space and pixels. Each render call draws the scene, advances effect
 * sprites and then calls updateGame, so one render call is one simulation step. updateGame scrolls
 * each hazard pool by controller.speed, tests each entry against the player and passes contacts to
 * dispatchHit. dispatchHit settles each contact by whether the player is in a timed run, jumping,
 * shielded or exposed.
 */
package game.mummy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Keeps no entity state of its own. The entity arrays, images, controller and current selection
 * are all read and written on game.
 */
public final class GameScreen
{
    /**
     * Owning canvas, set once by the constructor. Every instance method dereferences it, so it
     * must not be null.
     */
    GameCanvas game;
    /**
     * Animation counter that updateGame advances once every other frame. render takes it modulo
     * each frame array's length to pick projectile, particle, walk and streak-icon frames.
     */
    private int animTick;
    /**
     * Frame counter read for every-other-frame pacing, the spawn cadence and the climb frames.
     * updateGame zeroes it when the game-over state opens, and nothing in this class increments
     * it.
     */
    int frameCount = 0;

    /**
     * Fills up to count idle entries of game.enemies, scanning from index 0 and skipping entries
     * whose isVisible() is true. If fewer idle entries exist, fewer particles appear. render then
     * grows each one from size 0.1 by 0.1 per frame until it passes 2.0, about 20 frames, and
     * shrinks it by 0.2 per frame until its size is no longer positive.
     */
    private void spawnParticles(float x, float y, int count, int kind) {
        int spawned = 0;
        for (int i = 0; i < game.enemies.length && spawned < count; i++) {
            if (!game.enemies[i].isVisible()) {
                Enemy p = game.enemies[i];
                p.x = x;
                p.y = y;
                // nextInt() % 15 ranges from -14 to 14, so vx lands within ±0.014 and vy within
                // ±0.007 world units per frame.
                p.vx = Globals.random.nextInt() % 15 * 0.001f;
                p.vy = Globals.random.nextInt() % 15 * -0.0005f;
                p.scale = 0.1f;
                // the kind argument is ignored; these particles always use kind 0
                p.kind = 0;
                p.size = 0.1f;
                // render pushes direction one step further from zero each frame and keeps its
                // sign.
                p.direction = (byte) (Globals.randomBool() ? 1 : -1);
                spawned++;
            }
        }
    }
    
    /**
     * Routes a pointer event by Globals.state. Each state first clears game.selected, then
     * hit-tests its targets in pixel space with a 5-pixel margin. The last target that matches
     * stays selected, so where boxes overlap the later test wins. Only action 2 commits a
     * selection, and it clears the selection afterwards. Other actions only set the highlight,
     * except action 0 in state 3, which can start a jump.
     */
    public final boolean handlePointer(int action, int x, int y) {
        switch (Globals.state) {
            case 2: {
                this.game.selected = 0;
                // Targets are centred on world points converted to pixels, and each half-size is
                // half the image. For example, on a 240x320 screen world (0, 0.2) maps to pixel
                // (120, 128).
                if (collides(toPixelX(0.0f), toPixelY(0.2f), this.game.menuCursor
                             .getWidth() * 0.5f, this.game.menuCursor
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 1;
                }
                if (collides(toPixelX(0.0f), toPixelY(0.0f), this.game.menuCursor
                             .getWidth() * 0.5f, this.game.menuCursor
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 2;
                }
                if (collides(toPixelX(0.0f), toPixelY(-0.2f), this.game.menuCursor
                             .getWidth() * 0.5f, this.game.menuCursor
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 3;
                }
                // On commit, 1 calls startGame and enters state 3, 2 opens state 9, and 3 calls
                // quit. When no target is selected the state stays unchanged.
                if (2 == action) {
                    switch (this.game.selected) {
                        case 1: {
                            this.game.startGame();
                            Globals.state = 3;
                            break;
                        }
                        case 2: {
                            Globals.state = 9;
                            break;
                        }
                        case 3: {
                            this.game.quit();
                            break;
                        }
                    }
                    this.game.selected = 0;
                    break;
                }
                break;
            }
            case 3: {
                this.game.selected = 0;
                // State 3 has two targets: selection 1 is the box at world (-0.76, 0.9), and
                // selection 2 is the pause button at (0.88, -0.82), where render draws
                // pauseButton.
                if (collides(toPixelX(-0.76f), toPixelY(0.9f), this.game.shieldButton
                             .getWidth() * 0.5f, this.game.shieldButton
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 1;
                }
                if (collides(toPixelX(0.88f), toPixelY(-0.82f), this.game.pauseButton
                             .getWidth() * 0.5f, this.game.pauseButton
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 2;
                }
                // A press that misses both buttons starts a jump only while controller.vx is 0, so
                // a jump already under way is not restarted. The player is sent toward the far
                // wall, rightward from x < 0 and leftward otherwise, with an upward vy of 0.05
                // that updateGame lowers by 0.009 each frame.
                if (action == 0 && this.game.selected == 0
                    && this.game.controller.vx == 0.0f) {
                    if (this.game.controller.x < 0.0f) {
                        this.game.controller.vx = 0.1f;
                        this.game.controller.vy = 0.05f;
                    }
                    else {
                        this.game.controller.vx = -0.1f;
                        this.game.controller.vy = 0.05f;
                    }
                    // Sound 6 marks the start of the jump.
                    this.game.playSound(6);
                }
                if (2 == action) {
                    switch (this.game.selected) {
                        case 1: {
                            // Arming the shield needs the shield to be off and at least one stored
                            // shield, and it spends one. Taps while the shield is already on leave
                            // the count alone.
                            if (!this.game.controller.shieldOn
                                && this.game.controller.shields > 0) {
                                this.game.controller.shieldOn = true;
                                --this.game.controller.shields;
                                break;
                            }
                            break;
                        }
                        // The pause target calls resetGame before entering state 7. From state 7,
                        // selection 1 goes straight back to state 3.
                        case 2: {
                            this.game.resetGame();
                            Globals.state = 7;
                            break;
                        }
                    }
                    this.game.selected = 0;
                    break;
                }
                break;
            }
            case 4:
            case 8: {
                this.game.selected = 0;
                // States 4 and 8 share one back target at (0.85, -0.85), sized at 0.6 of the first
                // back icon, and it returns to state 9.
                if (collides(toPixelX(0.85f), toPixelY(-0.85f), this.game.backIcons[0]
                             .getWidth() * 0.6f, this.game.backIcons[0]
                             .getHeight() * 0.6f, x, y, 5.0f)) {
                    this.game.selected = 1;
                }
                if (2 == action && this.game.selected == 1) {
                    Globals.state = 9;
                    this.game.selected = 0;
                    break;
                }
                break;
            }
            case 5: {
                this.game.selected = 0;
                // In state 5, selection 1 restarts by calling resetGame, then startGame, then
                // entering state 3, and selection 5 resets and returns to state 2. The selection
                // that updateGame presets through autoSelect lasts only until the next pointer
                // event, because this case clears selected first.
                if (collides(toPixelX(-0.484f), toPixelY(-0.5f), this.game.startImage
                             .getWidth() * 0.5f, this.game.startImage
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 1;
                }
                if (collides(toPixelX(0.85f), toPixelY(-0.85f), this.game.backImage
                             .getWidth() * 0.5f, this.game.backImage
                             .getHeight() * 0.5f, x, y, 5.0f)) {
                    this.game.selected = 5;
                }
                if (action == 2) {
                    switch (this.game.selected) {
                        case 5: {
                            this.game.resetGame();
                            Globals.state = 2;
                            break;
                        }
                        case 1: {
                            this.game.resetGame();
                            this.game.startGame();
                            Globals.state = 3;
                            break;
                        }
                    }
                    this.game.selected = 0;
                    break;
                }
                break;
            }
            case 7: {
                this.game.selected = 0;
                // State 7 tests two bands centred 0.1 above and 0.1 below the middle, both sized
                // from titleImage. Selection 1 resumes state 3 with no reset, and selection 2 goes
                // to state 2.
                if (collides(toPixelX(0.0f), toPixelY(0.1f), this.game.titleImage
                             .getWidth() * 0.5f, this.game.titleImage
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 1;
                }
                if (collides(toPixelX(0.0f), toPixelY(-0.1f), this.game.titleImage
                             .getWidth() * 0.4f, this.game.titleImage
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 2;
                }
                if (2 == action) {
                    switch (this.game.selected) {
                        case 1: {
                            Globals.state = 3;
                            break;
                        }
                        case 2: {
                            Globals.state = 2;
                            break;
                        }
                    }
                    this.game.selected = 0;
                    break;
                }
                break;
            }
            case 9: {
                this.game.selected = 0;
                // State 9 stacks four bands at y 0.3, 0.1, -0.1 and -0.3, sized from optionsImage,
                // plus a back target. Where bands overlap, the lower band wins because it is
                // tested later.
                if (collides(toPixelX(0.0f), toPixelY(0.3f), this.game.optionsImage
                             .getWidth() * 0.5f, this.game.optionsImage
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 1;
                }
                if (collides(toPixelX(0.0f), toPixelY(0.1f), this.game.optionsImage
                             .getWidth() * 0.5f, this.game.optionsImage
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 2;
                }
                if (collides(toPixelX(0.0f), toPixelY(-0.1f), this.game.optionsImage
                             .getWidth() * 0.5f, this.game.optionsImage
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 3;
                }
                if (collides(toPixelX(0.0f), toPixelY(-0.3f), this.game.optionsImage
                             .getWidth() * 0.5f, this.game.optionsImage
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 4;
                }
                if (collides(toPixelX(0.85f), toPixelY(-0.85f), this.game.backIcons[0]
                             .getWidth() * 0.5f, this.game.backIcons[0]
                             .getHeight() * 0.3f, x, y, 5.0f)) {
                    this.game.selected = 5;
                }
                if (2 == action) {
                    // Selections 1 and 2 flip Globals.vibrateOn and Globals.soundOn, so each
                    // commit toggles the flag. Selections 3 and 4 open states 4 and 8, whose back
                    // target leads back here, and selection 5 returns to state 2.
                    switch (this.game.selected) {
                        case 1: {
                            Globals.vibrateOn = !Globals.vibrateOn;
                            break;
                        }
                        case 2: {
                            Globals.soundOn = !Globals.soundOn;
                            break;
                        }
                        case 3: {
                            Globals.state = 4;
                            break;
                        }
                        case 4: {
                            Globals.state = 8;
                            break;
                        }
                        case 5: {
                            Globals.state = 2;
                            break;
                        }
                    }
                    this.game.selected = 0;
                    break;
                }
                break;
            }
        }
        collides(-0.7f, 0.0f, 0.2f, 0.2f, fromPixelX(x), fromPixelY(y), 0.1f); // left
        collides(0.7f, 0.0f, 0.2f, 0.2f, fromPixelX(x), fromPixelY(y), 0.1f); // right
        collides(0.0f, -0.7f, 0.2f, 0.2f, fromPixelX(x), fromPixelY(y), 0.1f); // down
        collides(0.0f, 0.7f, 0.2f, 0.2f, fromPixelX(x), fromPixelY(y), 0.1f); // up
        // Every state and action reports the event as handled.
        return true;
    }

    
    /**
     * Like spawnParticles, claims up to count idle entries of game.enemies in index order. Kind 0
     * is set up here as a falling spark pushed 0.06 away from the centre line. Kind 20 becomes a
     * random kind from 20 to 25, and every other kind goes to Enemy.spawn unchanged. render
     * chooses the colour and size source from the stored kind.
     */
    final void spawnEffect(float startX, float startY, int count, int kind) {
        int spawned = 0;
        for (int i = 0; i < game.enemies.length && spawned < count; i++) {
            if (!game.enemies[i].isVisible()) {
                switch (kind) {
                    case 0: {
                        // The spark starts outside the given x: a startX of 0.65 gives 0.71, and
                        // -0.65 gives -0.71.
                        game.enemies[i].x = startX + ((startX > 0.0f) ? 0.06f : -0.06f);
                        game.enemies[i].y = startY;
                        game.enemies[i].size = 0.1f;
                        game.enemies[i].vx = (5 + Globals.random.nextInt(2)) * ((game.enemies[i].x > 0.0f) ? -0.002f : 0.002f);
                        // nextInt(5) is 0 to 4 with a random sign, so horizontal drift is at most
                        // 0.004 per frame either way.
                        game.enemies[i].vx = Globals.random.nextInt(5) * (Globals.randomBool() ? -0.001f : 0.001f);
                        // 20 plus 0 to 4, times -0.0008, gives a vy from -0.016 to -0.0192, so the
                        // spark falls.
                        game.enemies[i].vy = (20 + Globals.random.nextInt(5)) * -0.0008f;
                        // This is the growth per frame. render turns it to -0.2 once size passes
                        // 2.0, so a spark grows for about 10 frames from 0.1 to 2.1 and shrinks
                        // for about 11.
                        game.enemies[i].scale = 0.2f;
                        game.enemies[i].kind = 0;
                        game.enemies[i].direction = (byte)(Globals.randomBool() ? 1 : -1);
                        break;
                    }
                    case 20: {
                        // nextInt(6) gives 0 to 5, so the kind is 20 to 25. render gives kinds 20
                        // to 24 distinct colours, and kind 25 falls to its default cyan.
                        game.enemies[i].spawn(startX, startY, kind + Globals.random.nextInt(6));
                        break;
                    }
                    default: {
                        game.enemies[i].spawn(startX, startY, kind);
                        break;
                    }
                }
                // Every claimed entry counts toward count, including the kinds handed to spawn.
                spawned++;
            }
        }
    }
    
    /**
     * Settles a contact between the player and entry i of a pool. Kind 0 means traps, 1 and 4
     * drops (4 for flagged ones), 2 jumpers, 3 projectiles, 5 particles and 6 faders. For kinds 1
     * to 5 the player is exposed only while controller.timer <= 0 and controller.vx == 0. In that
     * case an active shield absorbs the hit and switches off. Without a shield, speed takes
     * controller.gravity's value and vx becomes 0.05, and render's falling branch uses that vx as
     * drift toward the centre. Kinds 0 and 6 test only the timer and the shield, so a jump gives
     * no cover against them. Objects are removed by parking them at y -10, below the -1.6 limit
     * that the update loops test.
     */
    private void dispatchHit(int kind, int i) {
        switch (kind) {
            case 0: {
                // During a timed run the trap is destroyed with a kind-1 burst. Setting kind to 0
                // keeps the wall segment but ends both its hit test and its trap drawing.
                if (game.controller.timer > 0) {
                    spawnEffect(game.controller.x, game.controller.y, 30, 1);
                    game.traps[i].kind = 0;
                }
                else if (game.controller.shieldOn) {
                    spawnEffect(game.controller.x, game.controller.y, 30, 1);
                    game.traps[i].kind = 0;
                    game.controller.shieldOn = false;
                }
                else {
                    // An unshielded trap contact leaves the trap in place. Sound 11 plays in all
                    // three branches.
                    game.controller.speed = game.controller.gravity;
                    game.controller.vx = 0.05f;
                }
                game.playSound(11);
                break;
            }
            case 1:
            case 4: {
                // A drop is struck whenever the player is jumping or in a timed run: it bursts and
                // is parked. countKill gets 4 for a flagged drop and 1 for a plain one, but only
                // when no timed run is active, so hits made during a jump score and hits made
                // during a run do not.
                if (game.controller.timer <= 0 && game.controller.vx == 0.0f) {
                    if (game.controller.shieldOn) {
                        // The burst kind follows the drop's flag, 4 for flagged and 3 for plain. A
                        // shield save scores countKill(0).
                        spawnEffect(game.controller.x, game.controller.y, 30, game.drops[i].flag ? 4 : 3);
                        game.controller.countKill(0);
                        game.drops[i].init(0.0f, -10.0f, 0.0f, 0.0f, false);
                        game.controller.shieldOn = false;
                    }
                    else {
                        // Here the drop is parked even though the player is hit. In cases 0, 3, 5
                        // and 6 an unshielded hit leaves the object in place.
                        game.controller.speed = game.controller.gravity;
                        game.controller.vx = 0.05f;
                        game.drops[i].init(0.0f, -10.0f, 0.0f, 0.0f, false);
                    }
                }
                else {
                    spawnEffect(game.controller.x, game.controller.y, 30, game.drops[i].flag ? 4 : 3);
                    if (game.controller.timer <= 0) {
                        game.controller.countKill(game.drops[i].flag ? 4 : 1);
                    }
                    game.drops[i].init(0.0f, -10.0f, 0.0f, 0.0f, false);
                }
                if (game.drops[i].flag) {
                    game.playSound(9);
                }
                else {
                    game.playSound(10);
                }
                break;
            }
            case 2: {
                if (game.controller.timer <= 0 && game.controller.vx == 0.0f) {
                    if (game.controller.shieldOn) {
                        spawnEffect(game.controller.x, game.controller.y, 30, 1);
                        game.controller.countKill(0);
                        // Jumpers are taken out by clearing ready. This stops both their hit test
                        // and their drawing, while their y keeps scrolling in updateGame.
                        game.jumpers[i].ready = false;
                        game.controller.shieldOn = false;
                    }
                    else {
                        // An exposed, unshielded jumper contact also plays a kind-1 burst and
                        // removes the jumper.
                        spawnEffect(game.controller.x, game.controller.y, 30, 1);
                        game.jumpers[i].ready = false;
                        game.controller.speed = game.controller.gravity;
                        game.controller.vx = 0.05f;
                    }
                }
                else {
                    spawnEffect(game.controller.x, game.controller.y, 30, 1);
                    if (game.controller.timer <= 0) {
                        game.controller.countKill(2);
                    }
                    game.jumpers[i].ready = false;
                }
                game.playSound(8);
                break;
            }
            case 3: {
                if (game.controller.timer <= 0 && game.controller.vx == 0.0f) {
                    if (game.controller.shieldOn) {
                        spawnEffect(game.controller.x, game.controller.y, 30, 2);
                        game.controller.countKill(0);
                        game.projectiles[i].init(0.0f, -10.0f);
                        game.controller.shieldOn = false;
                    }
                    else {
                        game.controller.speed = game.controller.gravity;
                        game.controller.vx = 0.05f;
                    }
                }
                else {
                    // A projectile struck during a jump bursts with kind 2 and scores 3. During a
                    // timed run it is destroyed without scoring.
                    spawnEffect(game.controller.x, game.controller.y, 30, 2);
                    if (game.controller.timer <= 0) {
                        game.controller.countKill(3);
                    }
                    game.projectiles[i].init(0.0f, -10.0f);
                }
                game.playSound(7);
                break;
            }
            case 5: {
                if (game.controller.timer <= 0 && game.controller.vx == 0.0f) {
                    if (game.controller.shieldOn) {
                        spawnEffect(game.controller.x, game.controller.y, 30, 1);
                        game.particles[i].setPosition(0.0f, -10.0f);
                        game.controller.countKill(0);
                        game.controller.shieldOn = false;
                    }
                    else {
                        game.controller.speed = game.controller.gravity;
                        game.controller.vx = 0.05f;
                    }
                }
                else {
                    // A particle struck while jumping or during a run is removed, but this branch
                    // never calls countKill.
                    spawnEffect(game.controller.x, game.controller.y, 30, 1);
                    game.particles[i].setPosition(0.0f, -10.0f);
                }
                game.playSound(12);
                break;
            }
            case 6: {
                // During a run a fader is destroyed with a kind-5 burst and no score. The only
                // countKill for a fader is the 0 from a shield save.
                if (game.controller.timer > 0) {
                    spawnEffect(game.controller.x, game.controller.y, 30, 5);
                    game.faders[i].reset(0.0f, -10.0f);
                }
                else if (game.controller.shieldOn) {
                    spawnEffect(game.controller.x, game.controller.y, 30, 1);
                    game.faders[i].reset(0.0f, -10.0f);
                    game.controller.countKill(0);
                    game.controller.shieldOn = false;
                }
                else {
                    game.controller.speed = game.controller.gravity;
                    game.controller.vx = 0.05f;
                }
                game.playSound(10);
                break;
            }
        }
        // If the speed just copied from gravity is negative, the game is reset and sound 3 plays
        // straight away. updateGame separately waits for speed < 0 together with deathTicks > 40
        // before it opens state 5.
        if (game.controller.speed < 0.0f) {
            game.resetGame();
            game.playSound(3);
        }
    }
    
    /**
     * Advances one simulation step in a fixed order. It handles audio, the game-over check,
     * parallax, trails, height and best score, then the player's timed-run, speed ramp or jump
     * motion, and then shield scheduling. After that it scrolls and hit-tests each pool, runs the
     * spawner and recycles wall segments. A positive controller.speed moves everything down the
     * screen, which is how climbing shows. The player's own y changes only during jumps and
     * lastKill 2 runs.
     */
    private void updateGame() {
        game.stopSound(0);
        // The looped sound 1 plays only while the player clings to a wall outside a timed run.
        // Otherwise it is stopped, and any MediaException from stopping it is ignored.
        if (game.controller.timer == 0 && game.controller.vx == 0.0f) {
            game.playSound(1);
        }
        else {
            try {
                game.sounds[1].stop();
            }
            catch (MediaException ex) {}
        }
        // Game over waits until deathTicks passes 40; render raises deathTicks every other frame
        // while speed <= 0. Entering state 5 zeroes frameCount, and with autoSelect it highlights
        // selection 1, the restart target in that state.
        if (game.controller.speed < 0.0f && this.game.controller.deathTicks > 40) {
            game.resetGame();
            Globals.state = 5;
            frameCount = 0;
            if (this.game.autoSelect) {
                this.game.selected = 1;
            }
        }
        // Layers 0 to 3 drift at speed * i * 0.001, so layer 0 never moves, and at speed 0.04
        // layer 3 moves 0.00012 per frame. Each layer stops once its offset is at or below -2.0,
        // which is where render stops drawing it. Layer 4 moves by the full speed.
        for (int i = 0; i < 4; ++i) {
            if (game.layerOffsets[i] > -2.0f) {
                game.layerOffsets[i] -= game.controller.speed * i * 0.001f;
            }
        }
        if (game.layerOffsets[4] > -2.0f) {
            game.layerOffsets[4] -= game.controller.speed;
        }
        // While lastKill is above 0 but not 4, speed is positive and no jump is under way, one
        // kind-0 spark per frame trails the player.
        if (game.controller.lastKill > 0 && game.controller.speed > 0.0f && game.controller.lastKill != 4
            && game.controller.vx == 0.0f) {
            spawnEffect(game.controller.x, game.controller.y, 1, 0);
        }
        // During a timed run, two more particles per frame follow the player unless lastKill is 4.
        if (game.controller.timer > 0 && game.controller.lastKill != 4) {
            spawnParticles(game.controller.x, game.controller.y, 1, 0);
            spawnParticles(game.controller.x, game.controller.y, 1, 0);
        }
        // Height and offset only grow, so a zero or negative speed leaves them unchanged.
        if (game.controller.speed > 0.0f) {
            game.controller.height += game.controller.speed;
            game.controller.offset += game.controller.speed;
        }
        // Each new best height is submitted as bestHeight * 10 truncated, so 12.37 becomes 123,
        // the same scale as the score render draws. recordTicks starts at 1 only from 0, so a
        // later record does not restart the banner once it has begun.
        if (game.controller.height > game.controller.bestHeight) {
            game.controller.bestHeight = game.controller.height;
            game.recordScore((int)(game.controller.bestHeight * 10.0f), 0);
            if (game.controller.recordTicks == 0) {
                game.controller.recordTicks = 1;
            }
        }
        if (frameCount % 2 == 0) {
            ++animTick;
        }
        // In a timed run, multiplier swings back and forth in steps of 0.04, turning down above
        // 1.7 and up below 1.0. Starting at 1.0 it takes 18 steps to reach 1.72. speed is held at
        // 0.1 and timer falls by one per frame, so the run lasts timer frames.
        if (game.controller.timer > 0) {
            if (game.controller.multiplier > 1.7) {
                game.controller.drag = -0.04f;
            }
            if (game.controller.multiplier < 1.0) {
                game.controller.drag = 0.04f;
            }
            game.controller.multiplier += game.controller.drag;
            --game.controller.timer;
            game.controller.speed = 0.1f;
            // In a lastKill 2 run the player arcs between the walls, with vy losing 0.007 per
            // frame. Motion continues while cooldown < 10, or while the player has not yet passed
            // the wall it is heading for. Once past a wall with cooldown above 17, the player is
            // set back at ±0.65 and y -0.4 with vx 0.07 toward the other wall and vy 0.06. Because
            // cooldown rises only every other frame, the player waits past the wall until the
            // count catches up.
            if (game.controller.lastKill == 2) {
                if (frameCount % 2 == 0) {
                    ++game.controller.cooldown;
                }
                if (game.controller.timer > 10) {
                    if (game.controller.cooldown < 10 || (game.controller.x < 0.65f && game.controller.vx > 0.0f) || (game.controller.x > -0.65f && game.controller.vx < 0.0f)) {
                        game.controller.x += game.controller.vx;
                        game.controller.y += game.controller.vy;
                        game.controller.vy -= 0.007f;
                    }
                    if (game.controller.x > 0.65f && game.controller.cooldown > 17) {
                        game.controller.vx = -0.07f;
                        game.controller.y = -0.4f;
                        game.controller.x = 0.65f;
                        game.controller.vy = 0.06f;
                        game.controller.cooldown = 0;
                    }
                    if (game.controller.x < -0.65f && game.controller.cooldown > 17) {
                        game.controller.vx = 0.07f;
                        game.controller.y = -0.4f;
                        game.controller.x = -0.65f;
                        game.controller.vy = 0.06f;
                        game.controller.cooldown = 0;
                    }
                }
                else if (game.controller.x > -0.65f && game.controller.x < 0.65f) {
                    game.controller.x += game.controller.vx;
                    game.controller.y += game.controller.vy;
                }
                // When the run ends, speed drops to 0.03 and the player snaps to the wall on the
                // side of its x, with x exactly 0 going right. vx 0 makes the player exposed
                // again, and killStreak and lastKill are cleared.
                if (game.controller.timer <= 0) {
                    game.controller.speed = 0.03f;
                    if (game.controller.x < 0.0f) {
                        game.controller.x = -0.65f;
                    }
                    else {
                        game.controller.x = 0.65f;
                    }
                    game.controller.vx = 0.0f;
                    spawnEffect(game.controller.x, game.controller.y, 30, 1);
                    game.controller.killStreak = 0;
                    game.controller.lastKill = 0;
                }
            }
            else {
                // Other runs sweep side to side at 0.02 per frame, reversing once past ±0.65. In
                // the last 10 frames they drift only while inside the walls.
                if (game.controller.timer > 10) {
                    if (game.controller.x > 0.65f) {
                        game.controller.vx = -0.02f;
                    }
                    if (game.controller.x < -0.65f) {
                        game.controller.vx = 0.02f;
                    }
                    game.controller.x += game.controller.vx;
                }
                else if (game.controller.x > -0.65f && game.controller.x < 0.65f) {
                    game.controller.x += game.controller.vx;
                }
                // This run ends at speed 0.04, against 0.03 after a lastKill 2 run. The closing
                // burst kind follows lastKill: 1 gives 3, 3 gives 2 and 4 gives 4.
                if (game.controller.timer <= 0) {
                    game.controller.speed = 0.04f;
                    if (game.controller.x < 0.0f) {
                        game.controller.x = -0.65f;
                    }
                    else {
                        game.controller.x = 0.65f;
                    }
                    game.controller.vx = 0.0f;
                    switch (game.controller.lastKill) {
                        case 1: {
                            spawnEffect(game.controller.x, game.controller.y, 30, 3);
                            break;
                        }
                        case 2: {
                            spawnEffect(game.controller.x, game.controller.y, 30, 1);
                            break;
                        }
                        case 3: {
                            spawnEffect(game.controller.x, game.controller.y, 30, 2);
                            break;
                        }
                        case 4: {
                            spawnEffect(game.controller.x, game.controller.y, 30, 4);
                            break;
                        }
                    }
                    game.controller.killStreak = 0;
                    game.controller.lastKill = 0;
                }
            }
        }
        else {
            // Outside a run, speed rises by 0.001 per frame while it is between 0 and 0.05, so
            // 0.03 reaches about 0.05 in 20 frames. A zero or negative speed is left alone, so a
            // fall never recovers here.
            if (game.controller.speed > 0.0f && game.controller.speed < 0.05f) {
                game.controller.speed += 0.001f;
            }
            // A jump moves only while climbing: x and y advance by vx and vy, and vy loses 0.009
            // each frame. At vx 0.1 the 1.3-wide gap from -0.65 takes about 14 frames to cross.
            // Landing past either wall clamps x to ±0.65 and y to -0.4, clears vx and vy, and
            // plays sound 4.
            if (game.controller.vx != 0.0f && game.controller.speed > 0.0f) {
                game.controller.x += game.controller.vx;
                game.controller.y += game.controller.vy;
                game.controller.vy -= 0.009f;
                if (game.controller.vx > 0.0f && game.controller.x > 0.65f) {
                    game.controller.vx = 0.0f;
                    game.controller.vy = 0.0f;
                    game.controller.x = 0.65f;
                    game.controller.y = -0.4f;
                    game.playSound(4);
                }
                if (game.controller.vx < 0.0f && game.controller.x < -0.65f) {
                    game.controller.vx = 0.0f;
                    game.controller.vy = 0.0f;
                    game.controller.x = -0.65f;
                    game.controller.y = -0.4f;
                    game.playSound(4);
                }
            }
        }
        // A shield pickup becomes due each time height passes phase * 70, and phase then steps up
        // by one, so with phase 2 the next one is due above 140. The spawner below places it on
        // its next tick.
        if (game.controller.height > game.controller.phase * 70) {
            game.controller.shieldDue = true;
            ++game.controller.phase;
        }
        // The traps array doubles as the scrolling wall segments: every entry moves down by speed,
        // and entries of kind 0 are plain segments with no trap.
        for (int i = 0; i < game.traps.length; ++i) {
            game.traps[i].y -= game.controller.speed;
        }
        for (int i = 0; i < game.traps.length; ++i) {
            // Kinds 1 to 4 sit on the left wall, mirrored to -(x - 0.2), and kinds 5 to 8 on the
            // right at x - 0.2. As with every pool, the player's extra margin is 0.4 of a climb
            // frame's height, added to the object's half-size.
            if (game.traps[i].kind > 0 && game.traps[i].kind < 5 && collides(-(game.traps[i].x - 0.2f), game.traps[i].y, worldWidth(game.jumperImages[0].getWidth()) * 0.4f, worldHeight(game.jumperImages[0].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                dispatchHit(0, i);
            }
            if (game.traps[i].kind > 4 && game.traps[i].kind < 9 && collides(game.traps[i].x - 0.2f, game.traps[i].y, worldWidth(game.trapImages[0][0].getWidth()) * 0.3f, worldHeight(game.trapImages[0][0].getHeight()) * 0.3f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                dispatchHit(0, i);
            }
        }
        // The shield pickup scrolls only while above -1.2 and can be collected only on a frame it
        // moved. Collecting it parks it at y -10 and switches the shield on directly, leaving the
        // stored shield count unchanged.
        boolean fallingVisible = false;
        if (game.shieldItem.y > -1.2f) {
            game.shieldItem.y -= game.controller.speed;
            fallingVisible = true;
        }
        if (fallingVisible && collides(game.shieldItem.x, game.shieldItem.y, worldWidth(game.shieldImages[0].getWidth()) * 0.4f, worldHeight(game.shieldImages[0].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
            game.shieldItem.set(0.0f, -10.0f);
            game.controller.shieldOn = true;
            game.playSound(5);
        }
        for (int i = 0; i < game.jumpers.length; ++i) {
            final Jumper jumper = game.jumpers[i];
            boolean canHit = false;
            // Jumpers are live above -1.6. On screen (y < 0.9) they patrol at 0.05 per frame,
            // turning once past ±0.7, and their x steps the other way while the player is not
            // climbing. Only ready jumpers can be hit.
            if (jumper.y > -1.6) {
                if (jumper.y < 0.9) {
                    if (jumper.x > 0.7f) {
                        jumper.speed = -0.05f;
                    }
                    if (jumper.x < -0.7f) {
                        jumper.speed = 0.05f;
                    }
                    if (game.controller.speed > 0.0f) {
                        jumper.x += jumper.speed;
                    }
                    else {
                        jumper.x -= jumper.speed;
                    }
                }
                jumper.y -= game.controller.speed;
                canHit = jumper.ready;
            }
            if (canHit && collides(game.jumpers[i].x, game.jumpers[i].y, worldWidth(game.jumperImages[0].getWidth()) * 0.4f, worldHeight(game.jumperImages[0].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                dispatchHit(2, i);
            }
        }
        for (int i = 0; i < game.projectiles.length; ++i) {
            final Projectile projectile = game.projectiles[i];
            boolean canHit = false;
            // Projectiles scroll while above 0.5. Once at or below 0.5 they hold still, stepping
            // timer each frame until it exceeds 10, which is 11 frames from timer 0. They then
            // scroll again and, with timer above 8, also move sideways at controller.speed *
            // projectile.speed. A projectile can be hit on every live frame, including while it
            // holds.
            if (projectile.y > -1.6) {
                if (projectile.y > 0.5f || projectile.timer > 10) {
                    projectile.y -= game.controller.speed;
                    if (projectile.timer > 8) {
                        projectile.x += game.controller.speed * projectile.speed;
                    }
                }
                else {
                    ++projectile.timer;
                }
                canHit = true;
            }
            if (canHit && collides(game.projectiles[i].x, game.projectiles[i].y, worldWidth(game.projectileImages[0][0].getWidth()) * 0.4f, worldHeight(game.projectileImages[0][0].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                dispatchHit(3, i);
            }
        }
        for (int i = 0; i < game.drops.length; ++i) {
            final Drop drop = game.drops[i];
            boolean moved = false;
            // Drops fall at speed * drop.gravity. Sideways motion is speed * drop.speed while
            // climbing, and the subtraction keeps the same direction when speed is negative.
            if (drop.y > -1.6) {
                drop.y -= game.controller.speed * drop.gravity;
                if (game.controller.speed > 0.0f) {
                    drop.x += game.controller.speed * drop.speed;
                }
                else {
                    drop.x -= game.controller.speed * drop.speed;
                }
                moved = true;
            }
            if (moved) {
                // Flagged drops leave a kind-10 trail 0.09 above them each frame. The hit box for
                // both drop types is sized from dropImages[1].
                if (game.drops[i].flag) {
                    spawnEffect(game.drops[i].x, game.drops[i].y + 0.09f, 1, 10);
                }
                if (collides(game.drops[i].x, game.drops[i].y, worldWidth(game.dropImages[1].getWidth()) * 0.4f, worldHeight(game.dropImages[1].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                    dispatchHit(game.drops[i].flag ? 4 : 1, i);
                }
            }
        }
        for (int i = 0; i < game.particles.length; ++i) {
            boolean canHit = false;
            // These entries fall by controller.speed plus their own speed value each frame.
            if (game.particles[i].y > -1.6) {
                game.particles[i].y -= game.controller.speed + game.particles[i].speed;
                canHit = true;
            }
            if (canHit && collides(game.particles[i].x, game.particles[i].y, worldWidth(game.projectileImages[0][0].getWidth()) * 0.4f, worldHeight(game.projectileImages[0][0].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                dispatchHit(5, i);
            }
        }
        for (int i = 0; i < game.faders.length; ++i) {
            final Fader fader = game.faders[i];
            boolean canHit = false;
            if (fader.y > -1.6) {
                fader.y -= game.controller.speed;
                canHit = true;
            }
            if (canHit && collides(game.faders[i].x, game.faders[i].y, worldWidth(game.projectileImages[0][0].getWidth()) * 0.4f, worldHeight(game.projectileImages[0][0].getHeight()) * 0.4f, game.controller.x, game.controller.y, worldHeight(game.climbImages[0][0].getHeight()) * 0.4f)) {
                dispatchHit(6, i);
            }
            // Each fader releases drops once, when it first enters the band between -0.4 and 0.4;
            // done guards against repeats. Normally it releases two plain drops with sound 2, but
            // above height 500 a coin flip swaps them for one flagged drop with no sound. A drop
            // slot is reused only if it is off screen: below -1.3, or beyond ±1.1 sideways.
            if (!game.faders[i].done && game.faders[i].y < 0.4f && game.faders[i].y > -0.4f) {
                game.faders[i].done = true;
                int count = 2;
                if (game.controller.height > 500.0f && Globals.randomBool()) {
                    count = 1;
                }
                if (count != 1) {
                    game.playSound(2);
                }
                int inited = 0;
                for (int p = 0; p < game.drops.length && inited < count; ++p) {
                    if (game.drops[p].y < -1.3f || game.drops[p].x > 1.1f || game.drops[p].x < -1.1f) {
                        if (count == 1) {
                            game.drops[p].init(game.faders[i].x, game.faders[i].y, 1.2f, 0.8f, count == 1);
                        }
                        else {
                            // The two drops of a pair differ only in the fourth argument, 0.8 -
                            // 0.25 = 0.55 for the first and 0.9 for the second. The last argument
                            // is count == 1, which is true only for a single drop.
                            game.drops[p].init(game.faders[i].x, game.faders[i].y, 1.2f, 0.8f + ((inited == 0) ? -0.25f : 0.1f), count == 1);
                        }
                        ++inited;
                    }
                }
            }
        }
        // The spawner runs only above height 5 and outside a timed run. Above height 250 it fires
        // every 25 frames. Below 250 it fires every (int)(56 - height * 0.1) frames, which is 46
        // at height 100 and 31 at height 249.
        if (game.controller.height > 5.0f && game.controller.timer <= 0 && ((game.controller.height > 250.0f && frameCount % 25 == 0) || (game.controller.height < 250.0f && frameCount % (int)(56.0f - game.controller.height * 0.1f) == 0))) {
            // A due shield takes this tick instead of a hazard and is placed at x ±0.7, y 1.5,
            // above the top edge.
            if (game.controller.shieldDue) {
                float fallX = 0.7f;
                if (Globals.randomBool()) {
                    fallX = -fallX;
                }
                game.shieldItem.set(fallX, 1.5f);
                game.controller.shieldDue = false;
            }
            else {
                // items bounds the wave kinds: 0 to 4 up to height 200, and 0 to 5 above it, so
                // kind 5 appears only above 200.
                int items = 5;
                if (game.controller.height > 100.0f) {
                    items = 5;
                }
                if (game.controller.height > 200.0f) {
                    items = 6;
                }
                // A new wave starts once waveLeft runs out. Its length is 1 to 3 above height 100
                // and 1 to 4 below. A kind equal to the previous one is bumped to the next: with 5
                // kinds, a previous kind of 4 and a draw of 4 give 0.
                if (game.controller.waveLeft <= 0) {
                    final int cur = game.controller.waveKind;
                    if (game.controller.height > 100.0f) {
                        game.controller.waveLeft = Globals.random.nextInt(3) + 1;
                    }
                    else {
                        game.controller.waveLeft = Globals.random.nextInt(4) + 1;
                    }
                    game.controller.waveKind = Globals.random.nextInt(items);
                    if (cur == game.controller.waveKind) {
                        game.controller.waveKind = (game.controller.waveKind + 1) % items;
                    }
                }
                // Each tick places at most one object, in the first parked slot (y < -1.3) of its
                // pool, at y 1.5. If no slot is free nothing appears, but the tick still counts
                // against waveLeft.
                --game.controller.waveLeft;
                switch (game.controller.waveKind) {
                    case 0: {
                        for (int i = 0; i < game.jumpers.length; ++i) {
                            if (game.jumpers[i].y < -1.3f) {
                                game.jumpers[i].launch(1.5f);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        for (int i = 0; i < game.projectiles.length; ++i) {
                            if (game.projectiles[i].y < -1.3f) {
                                float x = 0.7f;
                                if (Globals.randomBool()) {
                                    x = -x;
                                }
                                game.projectiles[i].init(x, 1.5f);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        for (int i = 0; i < game.faders.length; ++i) {
                            if (game.faders[i].y < -1.3f) {
                                float x = 0.7f;
                                if (Globals.randomBool()) {
                                    x = -x;
                                }
                                game.faders[i].reset(x, 1.5f);
                                break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        for (int i = 0; i < game.particles.length; ++i) {
                            if (game.particles[i].y < -1.3f) {
                                float x = 0.7f;
                                if (Globals.randomBool()) {
                                    x = -x;
                                }
                                game.particles[i].setPosition(x, 1.5f);
                                break;
                            }
                        }
                        break;
                    }
                    // Kinds 3 and 4 place nothing here; they set waveKind to 3. That arms the
                    // recycler below to give its next recycled segment a trap of kind 1 to 8 and
                    // then set waveKind to 4, so each tick of such a wave arms at most one trap.
                    case 3:
                    case 4: {
                        game.controller.waveKind = 3;
                        break;
                    }
                }
            }
        }
        // Wall segments wrap around. While climbing, a segment wholly below the bottom edge (y
        // below -1 minus the tile height) is relaunched at 1.53. Otherwise, a segment above 1 plus
        // the tile height is relaunched at -1.53 with kind 0.
        for (int i = 0; i < game.traps.length; ++i) {
            if (game.controller.speed > 0.0f) {
                if (game.traps[i].y < -1.0f - worldHeight(game.wallImages[0].getHeight())) {
                    game.traps[i].launch(1.53f, (game.controller.waveKind == 3) ? (Globals.random.nextInt(8) + 1) : 0);
                    if (game.controller.waveKind == 3) {
                        game.controller.waveKind = 4;
                    }
                }
            }
            else if (game.traps[i].y > 1.0f + worldHeight(game.wallImages[0].getHeight() - 2)) {
                game.traps[i].launch(-1.53f, 0);
            }
        }
    }
    
    /**
     * Draws an effect as a filled ellipse sized from 70% of an image's dimensions. Colour channels
     * from 0 to 1 become 0 to 255, so 0.5 gives 127. Only the width and height are multiplied by
     * scale; the top-left corner comes from the unscaled half-size.
     */
    private void fillCircle(final Graphics g, final float x, final float y, final float scale, int width, int height, final float red, final float green, final float blue) {
        final int w = (int)(width * 0.7f);
        final int h = (int)(height * 0.7f);
        g.setColor((int)(red * 255.0f), (int)(green * 255.0f), (int)(blue * 255.0f));
        g.fillArc(toPixelX(x) - w / 2, toPixelY(y) - h / 2, (int)(w * scale), (int)(h * scale), 0, 360);
    }
    
    /**
     * Draws a frame back to front: background, parallax layers, fixed and scrolling walls, traps,
     * each hazard pool, effect sprites, shield pickup, player, streak icons, score, pause button,
     * record banner and the top layer, then runs updateGame. It also changes state. Effect sprites
     * move and grow here, deathTicks and recordTicks advance, the falling player drifts, and some
     * branches spawn effects, so two render calls per frame would step the game twice.
     */
    final void render(final Graphics g) {
        drawImageAt(g, game.background, 0.0f, 0.0f);
        // Layers 0 to 3 all reuse layerImages[3] at their own offsets. A layer is skipped once its
        // offset is at or below -2.0, the same point where updateGame stops moving it.
        for (int i = 0; i < 4; ++i) {
            if (game.layerOffsets[i] > -2.0f) {
                drawImageAt(g, game.layerImages[3], 0.0f, game.layerOffsets[i]);
            }
        }
        // dh is half a tile's width, so tiles centred at ±(1 - dh) touch the screen edges. Nine
        // tiles are stacked up from y -1, spaced by the tile height less two pixels.
        final float h = worldHeight(game.wallImages[0].getHeight() - 2);
        final float dh = worldWidth(game.wallImages[0].getWidth()) * 0.5f;
        for (int i = 0; i < 9; ++i) {
            drawImageAt(g, game.wallImages[1], -(1.0f - dh), -1.0f + h * i);
            drawImageAt(g, game.rightWallImages[1], 1.0f - dh, -1.0f + h * i);
        }
        // Each traps entry is drawn as a pair of wall tiles at -x and +x, and its trap, if any, is
        // drawn on the matching side afterwards.
        for (int i = 0; i < game.traps.length; ++i) {
            drawImageAt(g, game.wallImages[1], -game.traps[i].x, game.traps[i].y);
            drawImageAt(g, game.rightWallImages[1], game.traps[i].x, game.traps[i].y);
        }
        // Trap image row 0 holds kinds 1 to 4, drawn on the left at -(x - 0.125), and row 1 holds
        // kinds 5 to 8, drawn on the right at x - 0.125. The column is kind - 1 or kind - 5.
        for (int i = 0; i < game.traps.length; ++i) {
            if (game.traps[i].kind > 0 && game.traps[i].kind < 5) {
                if (game.traps[i].kind == 1) {
                    drawImageAt(g, game.trapImages[0][0], -(game.traps[i].x - 0.125f), game.traps[i].y);
                }
                if (game.traps[i].kind == 2) {
                    drawImageAt(g, game.trapImages[0][1], -(game.traps[i].x - 0.125f), game.traps[i].y);
                }
                if (game.traps[i].kind == 3) {
                    drawImageAt(g, game.trapImages[0][2], -(game.traps[i].x - 0.125f), game.traps[i].y);
                }
                if (game.traps[i].kind == 4) {
                    drawImageAt(g, game.trapImages[0][3], -(game.traps[i].x - 0.125f), game.traps[i].y);
                }
            }
            if (game.traps[i].kind > 4 && game.traps[i].kind < 9) {
                if (game.traps[i].kind == 5) {
                    drawImageAt(g, game.trapImages[1][0], game.traps[i].x - 0.125f, game.traps[i].y);
                }
                if (game.traps[i].kind == 6) {
                    drawImageAt(g, game.trapImages[1][1], game.traps[i].x - 0.125f, game.traps[i].y);
                }
                if (game.traps[i].kind == 7) {
                    drawImageAt(g, game.trapImages[1][2], game.traps[i].x - 0.125f, game.traps[i].y);
                }
                if (game.traps[i].kind == 8) {
                    drawImageAt(g, game.trapImages[1][3], game.traps[i].x - 0.125f, game.traps[i].y);
                }
            }
        }
        for (int i = 0; i < game.jumpers.length; ++i) {
            // Only ready jumpers above -1.3 are shown, using image 1 for a positive speed and
            // image 0 otherwise.
            if (game.jumpers[i].y > -1.3f && game.jumpers[i].ready) {
                if (game.jumpers[i].speed > 0.0f) {
                    drawImageAt(g, game.jumperImages[1], game.jumpers[i].x, game.jumpers[i].y);
                }
                else {
                    drawImageAt(g, game.jumperImages[0], game.jumpers[i].x, game.jumpers[i].y);
                }
            }
        }
        for (int i = 0; i < game.projectiles.length; ++i) {
            if (game.projectiles[i].y > -1.3f) {
                if (game.projectiles[i].speed < 0.0f) {
                    // A negative speed selects row 1. For both rows the frame is animTick modulo
                    // row 0's length, so row 1 needs at least as many frames.
                    drawImageAt(g, game.projectileImages[1][animTick % game.projectileImages[0].length], game.projectiles[i].x, game.projectiles[i].y);
                }
                else {
                    drawImageAt(g, game.projectileImages[0][animTick % game.projectileImages[0].length], game.projectiles[i].x, game.projectiles[i].y);
                }
            }
        }
        
        // Faders and particles are drawn 0.125 further out from the centre than their x, using the
        // left or right image by the sign of x.
        for (int i = 0; i < game.faders.length; ++i) {
            if (game.faders[i].y > -1.3f) {
                if (game.faders[i].x < 0.0f) {
                    drawImageAt(g, game.faderImages[1], game.faders[i].x - 0.125f, game.faders[i].y);
                }
                else {
                    drawImageAt(g, game.faderImages[0], game.faders[i].x + 0.125f, game.faders[i].y);
                }
            }
        }
        
        for (int i = 0; i < game.particles.length; ++i) {
            if (game.particles[i].y > -1.3f) {
                if (game.particles[i].x < 0.0f) {
                    drawImageAt(g, game.particleImages[0][animTick % game.particleImages[0].length], game.particles[i].x - 0.125f, game.particles[i].y);
                }
                else {
                    drawImageAt(g, game.particleImages[1][animTick % game.particleImages[0].length], game.particles[i].x + 0.125f, game.particles[i].y);
                }
            }
        }
        
        for (int i = 0; i < game.drops.length; ++i) {
            if (game.drops[i].y > -1.3f) {
                if (game.drops[i].flag) {
                    drawImageAt(g, game.dropImages[1], game.drops[i].x, game.drops[i].y);
                }
                else {
                    drawImageAt(g, game.dropImages[0], game.drops[i].x, game.drops[i].y);
                }
            }
        }
        
        // Effect sprites are advanced and drawn here. An entry counts while size > 0 and x is
        // within ±1.1. Each frame it moves by vx and vy and grows by scale. scale turns to -0.2
        // once size passes 1.5 for kinds 1 to 19, or 2.0 for kind 0 and kinds 20 and up.
        for (int i = 0; i < game.enemies.length; ++i) {
            boolean draw = false;
            final Enemy enemy = game.enemies[i];
            if (enemy.size > 0.0f && enemy.x > -1.1 && enemy.x < 1.1) {
                draw = true;
                if (enemy.direction > 0) {
                    ++enemy.direction;
                }
                else {
                    --enemy.direction;
                }
                enemy.x += enemy.vx;
                enemy.y += enemy.vy;
                enemy.size += enemy.scale;
                if ((enemy.kind != 0 && enemy.kind < 20) ? (enemy.size > 1.5f) : (enemy.size > 2.0f)) {
                    enemy.scale = -0.2f;
                }
            }
            if (draw) {
                // Kind 0 sparks take their colour from lastKill: 2 gives brown, 3 blue, 4 orange
                // and any other value white.
                if (game.enemies[i].kind == 0) {
                    switch (game.controller.lastKill) {
                        case 2: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[game.enemies[i].kind].getWidth(), game.effectImages[game.enemies[i].kind].getHeight(), 0.5f, 0.32f, 0.16f);
                            break;
                        }
                        case 3: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[game.enemies[i].kind].getWidth(), game.effectImages[game.enemies[i].kind].getHeight(), 0.12f, 0.39f, 0.92f);
                            break;
                        }
                        case 4: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[game.enemies[i].kind].getWidth(), game.effectImages[game.enemies[i].kind].getHeight(), 1.0f, 0.68f, 0.0f);
                            break;
                        }
                        default: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[game.enemies[i].kind].getWidth(), game.effectImages[game.enemies[i].kind].getHeight(), 1.0f, 1.0f, 1.0f);
                            break;
                        }
                    }
                }
                else {
                    // Other kinds use fixed colours. Kinds 20 to 24 are red, green, blue, yellow
                    // and magenta at effectImages[0] size. Kind 10 is sized from effectImages[3]
                    // and kind 5 from effectImages[4]. Kinds 1 and 2 index effectImages by kind,
                    // kind 4 is orange, and any unlisted kind is cyan.
                    switch (game.enemies[i].kind) {
                        case 1: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[game.enemies[i].kind].getWidth(), game.effectImages[game.enemies[i].kind].getHeight(), 1.0f, 1.0f, 1.0f);
                            break;
                        }
                        case 4: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 1.0f, 0.69f, 0.0f);
                            break;
                        }
                        case 2: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[game.enemies[i].kind].getWidth(), game.effectImages[game.enemies[i].kind].getHeight(), 1.0f, 1.0f, 1.0f);
                            break;
                        }
                        case 3: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 1.0f, 1.0f, 1.0f);
                            break;
                        }
                        case 5: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[4].getWidth(), game.effectImages[4].getHeight(), 1.0f, 1.0f, 1.0f);
                            break;
                        }
                        case 20: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 1.0f, 0.0f, 0.0f);
                            break;
                        }
                        case 21: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 0.0f, 1.0f, 0.0f);
                            break;
                        }
                        case 22: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 0.0f, 0.0f, 1.0f);
                            break;
                        }
                        case 23: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 1.0f, 1.0f, 0.0f);
                            break;
                        }
                        case 24: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 1.0f, 0.0f, 1.0f);
                            break;
                        }
                        case 10: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[3].getWidth(), game.effectImages[3].getHeight(), 1.0f, 1.0f, 1.0f);
                            break;
                        }
                        default: {
                            fillCircle(g, game.enemies[i].x, game.enemies[i].y, game.enemies[i].size, game.effectImages[0].getWidth(), game.effectImages[0].getHeight(), 0.0f, 1.0f, 1.0f);
                            break;
                        }
                    }
                }
            }
        }
        // The pickup shows while above -1.1, a little higher than the -1.2 at which updateGame
        // stops scrolling it.
        if (game.shieldItem.y > -1.1f) {
            drawImageAt(g, game.shieldImages[0], game.shieldItem.x, game.shieldItem.y);
        }
        // During a timed run the sprite follows lastKill. 3 cycles walk frames, 4 shows the spin
        // image with a kind-11 trail each frame, 2 faces by wall side, and any other value shows
        // deathImage and emits five particles per frame.
        if (game.controller.timer > 0) {
            if (game.controller.shieldOn) {
                drawImageAt(g, game.shieldImages[1], game.controller.x, game.controller.y);
            }
            switch (game.controller.lastKill) {
                case 2: {
                    if (game.controller.cooldown < 10) {
                        if (game.controller.x < 0.0f) {
                            drawImageAt(g, game.hitImages[1], game.controller.x, game.controller.y);
                        }
                        else {
                            drawImageAt(g, game.hitImages[0], game.controller.x, game.controller.y);
                        }
                        break;
                    }
                    if (game.controller.x < 0.0f) {
                        drawImageAt(g, game.hitImages[1], game.controller.x, game.controller.y);
                    }
                    else {
                        drawImageAt(g, game.hitImages[0], game.controller.x, game.controller.y);
                    }
                    break;
                }
                case 3: {
                    // animTick % 7 needs walkImages to hold at least seven frames.
                    drawImageAt(g, game.walkImages[animTick % 7], game.controller.x, game.controller.y);
                    break;
                }
                case 4: {
                    // The trail spawns 0.07 below the player on every drawn frame.
                    spawnEffect(game.controller.x, game.controller.y - 0.07f, 1, 11);
                    drawImageAt(g, game.spinImage, game.controller.x, game.controller.y);
                    break;
                }
                default: {
                    spawnParticles(game.controller.x, game.controller.y, 5, 0);
                    drawImageAt(g, game.deathImage, game.controller.x, game.controller.y);
                    break;
                }
            }
        }
        else {
            if (game.controller.shieldOn) {
                drawImageAt(g, game.shieldImages[1], game.controller.x, game.controller.y);
            }
            // While climbing, a jump shows a slide image by direction. Otherwise climb frames for
            // the player's wall side are shown, indexed by frameCount modulo row 0's length.
            if (game.controller.speed > 0.0f) {
                if (game.controller.vx > 0.0f) {
                    drawImageAt(g, game.slideImages[1], game.controller.x, game.controller.y);
                }
                else if (game.controller.vx < 0.0f) {
                    drawImageAt(g, game.slideImages[0], game.controller.x, game.controller.y);
                }
                else if (game.controller.x > 0.0f) {
                    drawImageAt(g, game.climbImages[1][frameCount % game.climbImages[0].length], game.controller.x, game.controller.y);
                }
                else {
                    drawImageAt(g, game.climbImages[0][frameCount % game.climbImages[0].length], game.controller.x, game.controller.y);
                }
            }
            else {
                // While falling, deathTicks rises every other frame. Fall row 0 is used for the
                // first three ticks and row 1 after that. Outside ±0.1 the player drifts toward
                // the centre by vx, which dispatchHit set to 0.05.
                if (frameCount % 2 == 0) {
                    ++game.controller.deathTicks;
                }
                if (game.controller.deathTicks < 3) {
                    drawImageAt(g, game.fallImages[0][game.controller.deathTicks % game.fallImages.length], game.controller.x, game.controller.y);
                }
                else {
                    drawImageAt(g, game.fallImages[1][game.controller.deathTicks % game.fallImages.length], game.controller.x, game.controller.y);
                }
                if (game.controller.x < -0.1 || game.controller.x > 0.1f) {
                    if (game.controller.x < -0.1f) {
                        game.controller.x += game.controller.vx;
                    }
                    else {
                        game.controller.x -= game.controller.vx;
                    }
                    // vx decays by 0.005 while above 0.02, going 0.05, 0.045, 0.04 and on down to
                    // about 0.02, where it holds.
                    if (game.controller.vx > 0.02f) {
                        game.controller.vx -= 0.005f;
                    }
                }
            }
        }
        // One icon is drawn per streak kill at x -0.9 + 0.18 * k, y -0.7, so the third sits at
        // -0.54, with an overlay chosen by lastKill. When lastKill is 4, a kind-10 trail is also
        // spawned above each icon every frame.
        for (int repeat = 0; repeat < game.controller.killStreak; ++repeat) {
            drawImageAt(g, game.lifeIcon, -0.9f + repeat * 0.18f, -0.7f);
            switch (game.controller.lastKill) {
                case 2: {
                    drawImageAt(g, game.jumperImages[1], -0.9f + repeat * 0.18f, -0.7f);
                    break;
                }
                case 3: {
                    drawImageAt(g, game.projectileImages[0][animTick % game.projectileImages[0].length], -0.9f + repeat * 0.18f, -0.7f);
                    break;
                }
                case 4: {
                    spawnEffect(-0.9f + repeat * 0.18f, -0.61f, 1, 10);
                    drawImageAt(g, game.dropImages[1], -0.9f + repeat * 0.18f, -0.7f);
                    break;
                }
                default: {
                    drawImageAt(g, game.dropImages[0], -0.9f + repeat * 0.18f, -0.7f);
                    break;
                }
            }
        }
        drawImageAt(g, game.scoreIcon, -0.5f, 0.9f);
        // The score shows height times 10, truncated, the same scale passed to recordScore.
        drawText(g, String.valueOf((int)(10.0f * game.controller.height)), -0.46f, 0.9f, 1);
        drawImageAt(g, game.pauseButton, 0.88f, -0.82f);
        // Selection 2, set by handlePointer in state 3 over the pause button, draws the
        // highlighted image on top.
        if (game.selected == 2) {
            drawImageAt(g, game.pauseSelected, 0.88f, -0.82f);
        }
        // The record banner runs while recordTicks is between 1 and 99, about 99 frames. Every
        // other frame it sends 10 sparks of kinds 20 to 25 to random points within x ±0.7 and y
        // ±0.5.
        if (game.controller.recordTicks > 0 && game.controller.recordTicks < 100) {
            if (frameCount % 2 == 0) {
                spawnEffect(Globals.random.nextInt() % 8 * 0.1f, Globals.random.nextInt() % 6 * 0.1f, 10, 20);
            }
            ++game.controller.recordTicks;
            drawImageAt(g, game.recordBanner, 0.0f, 0.3f);
        }
        if (game.layerOffsets[4] > -2.0f) {
            drawImageAt(g, game.layerImages[4], 0.0f, game.layerOffsets[4]);
        }
        // The simulation step runs after drawing, so each frame shows the state left by the
        // previous step.
        updateGame();
    }
    
    /**
     * Draws a numeric string centred on x, with digit images spaced 0.9 of a digit width, so three
     * digits start 1.5 widths left of x. Characters outside 0 to digits.length - 1 are skipped but
     * keep their space.
     */
    final void drawText(final Graphics g, final String text, final float x, final float y, final int anchor) {
        final float charWidth = worldWidth(game.digits[0].getWidth()) * 0.9f;
        final float startX = x - charWidth * text.length() * 0.5f;
        for (int i = 0; i < text.length(); ++i) {
            final int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit < game.digits.length) {
                drawImageAt(g, game.digits[digit], startX + i * charWidth, y);
            }
        }
    }
    
    /**
     * An inclusive box test: true when (x2, y2) lies within halfWidth + margin and halfHeight +
     * margin of (x1, y1) on each axis. It works in pixels or world units alike. For example,
     * centre 120 with half-width 30 and margin 5 accepts x from 85 to 155.
     */
    private static boolean collides(final float x1, final float y1, final float halfWidth, final float halfHeight, final float x2, final float y2, final float margin) {
        return Math.abs(x2 - x1) <= halfWidth + margin && Math.abs(y2 - y1) <= halfHeight + margin;
    }
    
    /**
     * World x from -1 to 1 maps to pixels 0 to screenWidth, so 0 becomes 120 on a 240-wide screen.
     * The cast truncates.
     */
    private static int toPixelX(final float worldX) {
        return (int)((worldX + 1.0f) * Globals.screenWidth / 2.0f);
    }
    
    /**
     * World y is flipped: 1 is the top row and -1 the bottom, so 0.5 becomes 80 on a 320-high
     * screen.
     */
    private static int toPixelY(final float worldY) {
        return (int)((1.0f - worldY) * Globals.screenHeight / 2.0f);
    }
    
    /**
     * Inverse of toPixelX: pixel 60 of 240 gives -0.5.
     */
    private static float fromPixelX(final float pixelX) {
        return (pixelX / Globals.screenWidth - 0.5f) * 2.0f;
    }
    
    /**
     * Inverse of toPixelY: pixel row 0 gives 1 and the bottom row gives -1.
     */
    private static float fromPixelY(final float pixelY) {
        return (pixelY / Globals.screenHeight - 0.5f) * -2.0f;
    }
    
    /**
     * Pixel-to-world height conversion used for hit-box half-sizes and wall tile spacing.
     */
    static float worldHeight(final int size) {
        return size / Globals.screenHeight * 2.0f;
    }
    
    /**
     * Pixel-to-world width conversion used for hit-box half-sizes, wall placement and digit
     * spacing.
     */
    static float worldWidth(final int size) {
        return size / Globals.screenWidth * 2.0f;
    }
    
    /**
     * Stores the canvas that every instance method reads from.
     */
    GameScreen(final GameCanvas game) {
        this.animTick = 0;
        this.game = game;
    }
    
    /**
     * Anchors at HCENTER | VCENTER, so every position in this class is the centre of an image.
     */
    final void drawImageAt(Graphics g, final Image img, final float worldX, final float worldY) {
        g.drawImage(img, toPixelX(worldX), toPixelY(worldY), Graphics.HCENTER | Graphics.VCENTER);
    }
}
