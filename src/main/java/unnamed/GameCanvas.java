/*
 * Runs the screens and the per-frame logic of a bungee-jump game, and draws them, on one MIDP
 * canvas. Key callbacks only record key states. runFrame, called once per frame, reads those
 * states, advances the screen state held in SkankyBungee.gameState, moves the camera, cat, birds
 * and effects, and then asks for a repaint. paint composes each frame into an off-screen image and
 * copies it to the screen. Within a jump, the order is fixed: the power bar sets ropeLength and
 * minHeight, updateCatPhysics moves catHeight down to minHeight, and applyJumpResult books the
 * score. Player, score and bird data live in static fields, and world, sprite and font data live
 * in SkankyBungee statics.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{
    
    /**
     * Sets the starting value of every instance field, then allocates an off-screen image at the
     * canvas size and clears it to black, so the first paint has a valid buffer.
     */
    public GameCanvas()
    {
        position = new Point();
        helpPage = -1;
        fireState = 0;
        upState = 0;
        downState = 0;
        leftState = 0;
        rightState = 0;
        exitState = 0;
        nextFrameTime = 0L;
        frameStart = 0L;
        scrollStep = 2;
        gameFinished = false;
        // Entry 0, "Continue", is drawn and selectable only while SkankyBungee.resumeFlag is
        // non-zero, which is why menuIndex starts at 1.
        menuItems = (new String[] {
            "Continue", "1P Game", "Quick Start 2P", "Custom Game", "Help", "High Scores", "Credits", "Sound:ON", "Vibrate:ON", "Exit"
        });
        menuIndex = 1;
        randomOffset = 7;
        frameCount = 0;
        scale = 0;
        scoreLineY = 0;
        markerY = 0;
        graphTop = 0;
        graphBottom = 0;
        // Entries are indexed by jump style, the values roundTypes gives for single-player rounds.
        // Paired with styleMinHeights, style 2 accepts heights of 450 to 1200cm.
        styleMaxHeights = (new int[] {
            550, 800, 1200, 1500
        });
        styleMinHeights = (new int[] {
            300, 400, 450, 650
        });
        // Seven branch heights, one for each branch sprite drawTrees places on the trunk.
        // randomizeBranchHeights refills them for each new rope.
        branchHeights = new int[7];
        catX = 50;
        catDefaultX = 50;
        catHeight = 0;
        catSpeed = 0;
        pose = 0;
        jumpStage = 0;
        bonusFlag = 0;
        pullDirection = 0;
        ropeTopX = 65;
        // These rope values are only placeholders, because computeRopeGeometry recomputes all
        // three from jumpHeight before a jump is drawn.
        ropeAnchorY = 1000;
        ropeTargetY = 930;
        ropeSway = 0;
        // Three slots: the anchor at the top, the slack midpoint and the end at the cat. drawRope
        // fills in new Points on every call.
        ropePoints = new Point[3];
        ropeLength = 0;
        stretchedLength = 0;
        minHeight = 0;
        // While fire is not held, the idle bar width cycles through these 25 widths and peaks at
        // 100 pixels at index 12. Each pixel stands for 10cm of rope, so a full bar gives 1000cm.
        powerCurve = (new int[] {
            1, 2, 3, 4, 6, 9, 13, 20, 30, 45, 
            60, 80, 100, 80, 60, 45, 30, 20, 13, 9, 
            6, 4, 3, 2, 1
        });
        // While fire is held, one of these values is added to the frozen curve width. The bar then
        // wobbles up to 10 pixels either side of it, so the length that is finally released is
        // hard to pin down.
        powerOffsets = (new int[] {
            0, -1, -2, -4, -6, -8, -10, -9, -7, -5, 
            -3, -1, 0, 1, 2, 4, 6, 8, 10, 9, 
            7, 5, 3, 1, 0
        });
        powerIndex = 0;
        powerOffsetIndex = 0;
        powerValue = 0;
        greenThreshold = 0;
        redThreshold = 0;
        powerState = 0;
        barX = 0;
        jumpScore = 0;
        scoreText = "Score: 0";
        // Each message set holds four lines, because drawMessage indexes them with messageIndex,
        // which applyJumpResult sets to a random value from 0 to 3.
        zeroMessages = (new String[] {
            "Turkey!", "Buy T-Shirts online.", "Score: Nil", "No ... No ... No"
        });
        highMessages = (new String[] {
            "Low score jump...", "Buy T-Shirts online.", "My gran can do better!", "Wha do ya call that?"
        });
        midMessages = (new String[] {
            "www.teebrand.example", "Buy T-Shirts online.", "You can do better...", "Not quite a T-shirt jump!"
        });
        lowMessages = (new String[] {
            "How low can u go?", "www.teebrand.example", "Elastic-tastic!", "Oooohh - good!"
        });
        commentIndex = 0;
        messageIndex = 0;
        // Parallel arrays for the landing-splash effects. splashActive[i] == 1 marks slot i in
        // use, and splashFrame picks the fireImages frame to draw.
        splashX = new int[9];
        splashY = new int[9];
        splashFrame = new int[9];
        splashActive = new int[9];
        comboCount = 0;
        lastPoints = 0;
        popupX = 0;
        popupY = 0;
        popupAge = 0;
        popupVisible = false;
        armStep = 0;
        armActive = false;
        armDirection = 1;
        // World heights of the cat's arm for animation steps 0 to 2, indexed by armStep.
        armHeights = (new int[] {
            48, 60, 75
        });
        // The buffer takes the canvas size at the moment of construction. sizeChanged and runFrame
        // replace it when the size changes.
        buffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Replaces the off-screen image with a new one of the reported size, cleared to black, so
     * later paints never draw into a stale, wrongly sized buffer.
     */
    public final void sizeChanged(int width, int height)
    {
        buffer = null;
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
    }
 
    /**
     * Everything is drawn into bufferGraphics, and only the final drawImage touches the real
     * Graphics. Anything not redrawn this frame stays visible from earlier frames.
     */
    public final void paint(Graphics g)
    {
        Graphics gg = bufferGraphics;
        gg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The clip is reset to the whole screen on each paint because drawHud and drawPopup change
        // it.
        gg.setClip(0, 0, SkankyBungee.screenWidth, SkankyBungee.screenHeight);
        // The world is not redrawn while the power bar is up (state 3, phase 0), in state 9 or on
        // help pages. The transitions into state 3 call drawWorld and drawPlayerIntro into the
        // buffer themselves, so the frozen scene stays behind the power bar.
        if(jumpPhase == 0 && SkankyBungee.gameState == 3 || SkankyBungee.gameState == 9 || SkankyBungee.gameState == 11)
        {
        } else
        {
            drawWorld(gg);
        }
        gg.setColor(0);
        gg.drawString("Exit (#)", SkankyBungee.screenWidth - 3, SkankyBungee.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        // playerNumber is 1-based and indexes four-slot arrays, so the guard keeps values above 4
        // from being used as indices.
        if(SkankyBungee.gameState == 3 && playerNumber <= 4)
        {
            drawHud(gg);
            String scoreLabel = String.valueOf(scores[playerNumber - 1]);
            String livesLabel = (new StringBuffer()).append("Lives ").append(String.valueOf(lives[playerNumber - 1])).toString();
            // Each label is right-aligned: the start x is the screen width minus a 3 pixel margin
            // minus the text length times the font's fixed character width.
            SkankyBungee.fontLarge.drawText(scoreLabel, SkankyBungee.screenWidth - 3 - scoreLabel.length() * SkankyBungee.fontLarge.charWidth, 1, gg);
            SkankyBungee.fontLarge.drawText(livesLabel, SkankyBungee.screenWidth - 3 - livesLabel.length() * SkankyBungee.fontLarge.charWidth, 16, gg);
            drawMessage(gg);
        } else
        if(SkankyBungee.gameState == 6)
            drawGameSetup(gg);
        else
        if(SkankyBungee.gameState == 7)
            drawRoundInfo(gg);
        if(SkankyBungee.gameState == 9 || SkankyBungee.gameState == 11)
        {
        } else
        {
        	int h;
        	// The readout shows the camera height, capped at jumpHeight. resetJumpState places the
        	// camera 40cm above the top, and without the cap the readout would show more than the
        	// jump height.
        	h = SkankyBungee.world.camera.y; 
            if(h > jumpHeight)
                h = jumpHeight;
            heightText = (new StringBuffer()).append(String.valueOf(h)).append("cm").toString();
            SkankyBungee.fontLarge.drawText(heightText, 1, 1, gg);
        }
        // Phase 2 is the after-jump summary and phase 5 is game over. Both are shown only on the
        // play screen.
        if(jumpPhase == 2 && SkankyBungee.gameState == 3)
        {
            drawJumpSummary(gg);
        } else
        if(jumpPhase == 5 && SkankyBungee.gameState == 3)
        {
        	gg.drawImage(SkankyBungee.gameOverImage, 60, 18, Graphics.TOP | Graphics.LEFT);
            drawFinalScores(gg);
        } else
        if(SkankyBungee.gameState == 1)
        {
            drawMenu(gg);
        } else
        if(SkankyBungee.gameState == 8)
        {
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Player ").append(String.valueOf(playerNumber)).toString(), 1, 20, gg);
        	SkankyBungee.fontLarge.drawText("Get Ready!", 1, 30, gg);
        }
        if(SkankyBungee.gameState == 10)
            drawHighScores(gg);
        else
        if(SkankyBungee.gameState == 12)
            drawCredits(gg);
        else
        if(SkankyBungee.gameState == 11)
            drawHelp(gg);
        if(SkankyBungee.gameState == 14)
            drawUploading(gg);
        // When saving records fails, the stored error text is drawn over the frame until
        // recordFailed is cleared.
        if(SkankyBungee.recordFailed)
        {
        	gg.drawString(SkankyBungee.recordError.toString(), 1, 80, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        return;
    }

    /**
     * Shows a fixed status line. The play-state logic never enters state 14 itself.
     */
    private static void drawUploading(Graphics g)
    {
    	SkankyBungee.fontLarge.drawText("Uploading Score...", 1, 21, g);
    }

    /**
     * The jump settings are drawn only for custom games with more than one player. A one-player
     * game shows just its title and the prompt.
     */
    private static void drawGameSetup(Graphics g)
    {
        g.drawImage(SkankyBungee.skankyImages[0], 3, SkankyBungee.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
        SkankyBungee.fontLarge.drawText((new StringBuffer()).append(String.valueOf(SkankyBungee.gameMode)).append(" Player Game").toString(), 1, 11, g);
        if(SkankyBungee.gameMode > 1)
        {
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Min Height: ").append(String.valueOf(SkankyBungee.minJumpHeight)).toString(), 1, 20, g);
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Max Height: ").append(String.valueOf(SkankyBungee.maxJumpHeight)).toString(), 1, 29, g);
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Rounds: ").append(String.valueOf(SkankyBungee.roundCount)).toString(), 1, 38, g);
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Lives: ").append(String.valueOf(SkankyBungee.livesCount)).toString(), 1, 47, g);
        }
        SkankyBungee.fontLarge.drawText("Press Fire", 1, 87, g);
    }

    /**
     * Shows the round number and the jump height that resetRound has just picked, in centimetres.
     */
    private void drawRoundInfo(Graphics g)
    {
    	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Round ").append(String.valueOf(roundNumber)).toString(), 1, 60, g);
        SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Jump  ").append(String.valueOf(jumpHeight)).append("cm").toString(), 1, 70, g);
    }

    /**
     * Rows are placed at world heights 180, 170, down to 90 and converted through the camera, so
     * the table scrolls while runFrame moves the camera in state 10. Both high-score arrays must
     * hold at least ten entries.
     */
    private void drawHighScores(Graphics g)
    {
        g.setColor(0);
        int currentLine = 20;
        for(int i = 0; i < 10; i++)
        {
            position = SkankyBungee.world.toScreen(0, 200 - currentLine);
            SkankyBungee.fontLarge.drawText(String.valueOf(i + 1), 1, position.y, g);
            SkankyBungee.fontLarge.drawText(SkankyBungee.highScoreNames[i], 14, position.y, g);
            String scoreLabel = String.valueOf(SkankyBungee.highScores[i]);
            SkankyBungee.fontLarge.drawText(scoreLabel, SkankyBungee.screenWidth - 3 - scoreLabel.length() * SkankyBungee.fontLarge.charWidth, position.y, g);
            currentLine += 10;
        }

    }

    /**
     * The fixed lines are placed relative to world height 190 and moved by the camera, so the text
     * scrolls as state 12 moves the camera up and down between 0 and 200 minus the screen height.
     */
    private void drawCredits(Graphics g)
    {
        position = SkankyBungee.world.toScreen(0, 190);
        SkankyBungee.fontLarge.drawText("Credits:", 1, position.y, g);
        SkankyBungee.fontLarge.drawText("Code / GFX:", 1, position.y + 20, g);
        SkankyBungee.fontLarge.drawText("    Alex Carter", 1, position.y + 30, g);
        SkankyBungee.fontLarge.drawText("Design / GFX:", 1, position.y + 40, g);
        SkankyBungee.fontLarge.drawText("    Sam Porter", 1, position.y + 50, g);
        SkankyBungee.fontLarge.drawText("Character Design:", 1, position.y + 60, g);
        SkankyBungee.fontLarge.drawText("    Robin Hale", 1, position.y + 70, g);
        SkankyBungee.fontLarge.drawText("Check out exclusive", 1, position.y + 90, g);
        SkankyBungee.fontLarge.drawText("clothing range, online", 1, position.y + 100, g);
        SkankyBungee.fontLarge.drawText("from teebrand...", 1, position.y + 110, g);
        SkankyBungee.fontLarge.drawText("www.teebrand.example", 1, position.y + 120, g);
        SkankyBungee.fontLarge.drawText("Acme Games", 1, position.y + 140, g);
        SkankyBungee.fontLarge.drawText("MIDP 2.0 version!", 1, position.y + 150, g);
        SkankyBungee.fontLarge.drawText("contact@game.example", 1, position.y + 160, g);
        SkankyBungee.fontLarge.drawText("www.game.example", 1, position.y + 170, g);
        SkankyBungee.fontLarge.drawText("Copyright 2006", 1, position.y + 180, g);
    }

    /**
     * helpPage runs from -1 to 3, and runFrame advances it on each fire release. Page 0 draws its
     * text once and moves straight to page 1 in the same paint. Because paint does not redraw the
     * world in state 11, that text stays while page 1 draws only the live power bar over it.
     */
    private void drawHelp(Graphics g)
    {
        if(helpPage == -1)
        {
            g.setColor(0xdbdf);
            g.fillRect(0, 0, SkankyBungee.screenWidth + 1, SkankyBungee.screenHeight + 1);
            updateBackground();
            drawBackground(g);
            SkankyBungee.fontLarge.drawText("Bungee Skanky the cat toy", 1, 1, g);
            SkankyBungee.fontLarge.drawText("out of the tree. Get as", 1, 10, g);
            SkankyBungee.fontLarge.drawText("close to Stinky the cat", 1, 19, g);
            SkankyBungee.fontLarge.drawText("as possible without being", 1, 28, g);
            SkankyBungee.fontLarge.drawText("caught! Get perfect jumps", 1, 37, g);
            SkankyBungee.fontLarge.drawText("to score massive points", 1, 46, g);
            SkankyBungee.fontLarge.drawText("and a T-shirt decoy. Get", 1, 55, g);
            SkankyBungee.fontLarge.drawText("some birds on the way", 1, 64, g);
            SkankyBungee.fontLarge.drawText("down for more points.", 1, 73, g);
            SkankyBungee.fontLarge.drawText("Press Fire!          1/4", 1, 86, g);
        }
        if(helpPage == 0)
        {
            g.setColor(0xdbdf);
            g.fillRect(0, 0, SkankyBungee.screenWidth + 1, SkankyBungee.screenHeight + 1);
            updateBackground();
            drawBackground(g);
            SkankyBungee.fontLarge.drawText("Help:", 1, 1, g);
            SkankyBungee.fontLarge.drawText("At the start of the jump", 1, 19, g);
            SkankyBungee.fontLarge.drawText("you will see a Power Bar!", 1, 28, g);
            SkankyBungee.fontLarge.drawText("Press and *Hold* Fire to", 1, 37, g);
            SkankyBungee.fontLarge.drawText("set your rope length.", 1, 46, g);
            SkankyBungee.fontLarge.drawText("Let go when happy. While", 1, 55, g);
            SkankyBungee.fontLarge.drawText("falling tap left/right", 1, 64, g);
            SkankyBungee.fontLarge.drawText("to get the birds. test", 1, 73, g);
            SkankyBungee.fontLarge.drawText("the power bar now...", 1, 82, g);
            helpPage = 1;
        }
        // The power bar is advanced from paint here rather than from runFrame, so the help page's
        // demo bar runs at the repaint rate.
        if(helpPage == 1)
        {
            drawHud(g);
            updatePowerBar();
        }
        if(helpPage == 2)
        {
            g.setColor(0xdbdf);
            g.fillRect(0, 0, SkankyBungee.screenWidth + 1, SkankyBungee.screenHeight + 1);
            updateBackground();
            drawBackground(g);
            SkankyBungee.fontLarge.drawText("How much rope?", 1, 1, g);
            SkankyBungee.fontLarge.drawText("A Full bar is 1000cm of", 1, 19, g);
            SkankyBungee.fontLarge.drawText("rope. This results in a", 1, 28, g);
            SkankyBungee.fontLarge.drawText("jump of 1500cm (ish) as", 1, 37, g);
            SkankyBungee.fontLarge.drawText("the rope stretches by", 1, 46, g);
            SkankyBungee.fontLarge.drawText("about 1.5x, some maths", 1, 55, g);
            SkankyBungee.fontLarge.drawText("is needed. Look out for", 1, 64, g);
            SkankyBungee.fontLarge.drawText("the hints early on.", 1, 73, g);
            SkankyBungee.fontLarge.drawText("Press Fire!          3/4", 1, 86, g);
        }
        if(helpPage == 3)
        {
            g.setColor(0xdbdf);
            g.fillRect(0, 0, SkankyBungee.screenWidth + 1, SkankyBungee.screenHeight + 1);
            updateBackground();
            drawBackground(g);
            SkankyBungee.fontLarge.drawText("Hi scores are saved to", 1, 1, g);
            SkankyBungee.fontLarge.drawText("your phone. Play up to", 1, 10, g);
            SkankyBungee.fontLarge.drawText("4 players by choosing", 1, 19, g);
            SkankyBungee.fontLarge.drawText("custom game...", 1, 28, g);
            SkankyBungee.fontLarge.drawText("Based on teebrand", 1, 46, g);
            SkankyBungee.fontLarge.drawText("clothing range now online", 1, 55, g);
            SkankyBungee.fontLarge.drawText("www.teebrand.example", 1, 64, g);
            SkankyBungee.fontLarge.drawText("+ play more games!", 1, 73, g);
            SkankyBungee.fontLarge.drawText("Have fun!            4/4", 1, 86, g);
        }
    }

    /**
     * Writes the player number and a round-and-jump tag such as "R2-J3" into the given Graphics.
     * Callers pass the off-screen buffer right after drawWorld.
     */
    private static void drawPlayerIntro(Graphics g)
    {
        SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Player ").append(String.valueOf(playerNumber)).toString(), 1, 20, g);
        SkankyBungee.fontLarge.drawText((new StringBuffer()).append("R").append(String.valueOf(roundNumber)).append("-J").append(String.valueOf(jumpNumber)).toString(), 1, 30, g);
    }

    /**
     * A one-player game shows only its final score. Otherwise every player is listed 10 pixels
     * apart and the best score wins. The strict comparison gives a tie to the earlier player, and
     * if every score is 0 player 1 is named.
     */
    private static void drawFinalScores(Graphics g)
    {
        if(SkankyBungee.gameMode == 1)
        {
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Final Score ").append(String.valueOf(scores[0])).toString(), 1, 40, g);
            return;
        }
        int winner = 0;
        int bestScore = 0;
        int lineY = 20;
        for(int player = 0; player < SkankyBungee.gameMode; player++)
        {
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("P").append(String.valueOf(player + 1)).append(" ").append(String.valueOf(scores[player])).toString(), 1, lineY, g);
            lineY += 10;
            if(scores[player] > bestScore)
            {
                bestScore = scores[player];
                winner = player;
            }
        }

        SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Player ").append(String.valueOf(winner + 1)).append(" wins!").toString(), 1, lineY, g);
    }

    /**
     * Lists the current player's jump scores so far, one line per jump already taken, the
     * game-over image if that player has no lives left, and the points from birds on the last
     * jump.
     */
    private static void drawJumpSummary(Graphics g)
    {
        if(playerNumber <= 4)
        {
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Player ").append(String.valueOf(playerNumber)).toString(), 1, 20, g);
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("R").append(String.valueOf(roundNumber)).append("-J").append(String.valueOf(jumpNumber)).toString(), 1, 30, g);
        	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("J1: ").append(String.valueOf(jumpScores[0])).toString(), 1, 40, g);
            if(jumpNumber > 1)
            {
            	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("J2: ").append(String.valueOf(jumpScores[1])).toString(), 1, 50, g);
            }
            if(jumpNumber > 2)
            {
            	SkankyBungee.fontLarge.drawText((new StringBuffer()).append("J3: ").append(String.valueOf(jumpScores[2])).toString(), 1, 60, g);
            }
            if(lives[playerNumber - 1] == 0)
            {
            	g.drawImage(SkankyBungee.gameOverImage, 60, 18, Graphics.TOP | Graphics.LEFT);
            }
            SkankyBungee.fontLarge.drawText((new StringBuffer()).append("Birds:").append(String.valueOf(birdScore)).toString(), 1, 79, g);
        }
    }

    /**
     * Draws from back to front: sky fill, small and medium clouds, tree, trunk and branches,
     * ground and arm when near the bottom, score line, rope, cat, splashes, birds, popup, large
     * clouds in front, and the side graph. The splashes advance only after drawing, so each splash
     * frame is shown once before it moves.
     */
    public final void drawWorld(Graphics g)
    {
        g.setColor(0xdbdf);
        g.fillRect(0, 0, SkankyBungee.screenWidth + 1, SkankyBungee.screenHeight + 1);
        updateBackground();
        drawBackground(g);
        drawTree(g);
        drawTrees(g);
        // The ground and the catching arm are drawn only when the camera is under 50cm, because at
        // greater heights they are off-screen.
        if(SkankyBungee.world.camera.y < 50)
        {
            drawGround(g);
            drawArm(g);
        }
        if(SkankyBungee.world.camera.y < 200)
        {
        	position = SkankyBungee.world.toScreen(0, 200);
            g.setColor(0);
            g.drawLine(position.x, position.y, position.x + SkankyBungee.screenWidth, position.y);
            g.drawString("Score Line 200cm", position.x + 1, position.y + 2, Graphics.TOP | Graphics.LEFT);
        }
        drawRope(g);
        drawCat(g);
        drawRopeEnd(g);
        drawSplashes(g);
        drawBirds(g);
        drawPopup(g);
        drawLargeClouds(g);
        drawGraph(g);
        updateSplashes();
    }

    /**
     * Each key is recognised either by its game action or by its number key, so both d-pad and
     * keypad layouts work. A state of 1 means held.
     */
    public final void keyPressed(int keyCode)
    {
        if(getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            fireState = 1;
        if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            upState = 1;
        if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            downState = 1;
        if(getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            leftState = 1;
        if(getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            rightState = 1;
    }

    /**
     * A state of 2 means released and not yet handled, and the frame logic clears it back to 0
     * once acted on. Left and right get no release state, because runFrame takes their press on
     * the next frame and clears it.
     */
    public final void keyReleased(int keyCode)
    {
        if(getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            fireState = 2;
        if(getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            upState = 2;
        if(getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            downState = 2;
        if(keyCode == Canvas.KEY_POUND)
            exitState = 2;
    }

    public final void keyRepeated(int keycode)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Performs one frame: buffer size check, input latching, the update for the current gameState,
     * then repaint and frame pacing. It must be called repeatedly from the game loop, because all
     * state advances only here.
     */
    public final void runFrame(Thread t)
    {
        // The buffer is rebuilt when its size differs from the screen size SkankyBungee reports,
        // except in state 9.
        if((buffer.getHeight() != SkankyBungee.unclampedHeight || buffer.getWidth() != SkankyBungee.unclampedWidth) && SkankyBungee.gameState != 9)
        {
            buffer = null;
            buffer = Image.createImage(getWidth(), getHeight());
            bufferGraphics = buffer.getGraphics();
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
        }
        // A left or right press takes effect for this frame only: 1 pulls left, 2 pulls right, and
        // a right press in the same frame wins. The key state is cleared, so holding a key does
        // not repeat the pull.
        pullDirection = 0;
        if(leftState == 1)
        {
            pullDirection = 1;
            leftState = 0;
        }
        if(rightState == 1)
        {
            pullDirection = 2;
            rightState = 0;
        }
        updateArm();
        advanceAnimFrame();
        if(SkankyBungee.gameState == 1)
        {
            // On the menu, the camera bounces two centimetres per frame between the ground and the
            // top of the world, which gives the scrolling backdrop behind the menu.
            SkankyBungee.world.camera.y += scrollStep;
            if(SkankyBungee.world.camera.y + SkankyBungee.screenHeight >= SkankyBungee.world.height)
            {
                SkankyBungee.world.camera.y = SkankyBungee.world.height - SkankyBungee.screenHeight;
                scrollStep = -2;
            }
            if(SkankyBungee.world.camera.y <= 0)
            {
                SkankyBungee.world.camera.y = 0;
                scrollStep = 2;
            }
            handleMenuInput();
            updateGraph();
            updateBirds();
        } else
        if(SkankyBungee.gameState == 11)
        {
            if(fireState == 2)
            {
                // A fire release moves to the next help page. Entering page 0 resets the power bar
                // for the demo. Any other page sets powerState to 2, so the demo bar stops
                // responding. After page 3 the menu returns.
                if(helpPage < 3)
                {
                    helpPage++;
                    if(helpPage == 0)
                        resetPowerBar();
                    else
                        powerState = 2;
                } else
                {
                    SkankyBungee.gameState = 1;
                }
                for(; fireState == 1; Thread.yield());
                fireState = 0;
            }
        } else
        if(SkankyBungee.gameState == 10 || SkankyBungee.gameState == 12)
        {
            // High scores and credits scroll only within the lowest 200cm, the range that their
            // world-anchored text uses.
            SkankyBungee.world.camera.y += scrollStep;
            if(SkankyBungee.world.camera.y + SkankyBungee.screenHeight >= 200)
            {
                SkankyBungee.world.camera.y = 200 - SkankyBungee.screenHeight;
                scrollStep = -2;
            }
            if(SkankyBungee.world.camera.y <= 0)
            {
                SkankyBungee.world.camera.y = 0;
                scrollStep = 2;
            }
            updateGraph();
            updateBirds();
            if(fireState == 2)
            {
                SkankyBungee.gameState = 1;
                for(; fireState == 1; Thread.yield());
                fireState = 0;
            }
        } else
        if(SkankyBungee.gameState == 3)
        {
            // Phase 0 runs only the power bar. Every later phase runs physics, scoring, graph and
            // birds.
            if(jumpPhase == 0)
                updatePowerBar();
            else
            {
                updateCatPhysics();
                updateScore();
                updateGraph();
                updateBirds();
            }
            updateRopeSway();
            // Once the power bar has fixed the rope (powerState 2), the jump starts: phase 1 and
            // fall stage 1.
            if(jumpPhase == 0 && powerState == 2)
            {
                jumpPhase = 1;
                jumpStage = 1;
            }
            // During the fall, the camera tracks the cat 15cm below its height. Because
            // resetCatState places the cat 15cm above the top, the view starts level with the top
            // of the tree.
            if(jumpPhase == 1)
                SkankyBungee.world.setCamera(0, catHeight - 15);
            // A fire release only acts once powerState is 2. After the game-over screen (phase 5)
            // it returns to the menu. After a jump summary (phase 2) it either ends the game, when
            // every player is out of lives, or goes on to the next jump.
            if(fireState == 2 && powerState == 2)
            {
                for(; fireState == 1; Thread.yield());
                fireState = 0;
                if(jumpPhase == 5)
                {
                    gameFinished = true;
                    SkankyBungee.gameState = 1;
                }
                if(jumpPhase == 2)
                {
                    if(allLivesLost())
                        jumpPhase = 5;
                    else
                        nextJump();
                }
            }
        } else
        if(SkankyBungee.gameState == 6)
        {
            if(fireState == 2)
            {
                for(; fireState == 1; Thread.yield());
                fireState = 0;
                SkankyBungee.gameState = 7;
            }
            updateBirds();
        } else
        if(SkankyBungee.gameState == 7)
        {
            SkankyBungee.world.camera.y += scrollStep;
            if(SkankyBungee.world.camera.y + SkankyBungee.screenHeight >= SkankyBungee.world.height)
            {
                SkankyBungee.world.camera.y = SkankyBungee.world.height - SkankyBungee.screenHeight;
                scrollStep = -2;
            }
            if(SkankyBungee.world.camera.y <= 0)
            {
                SkankyBungee.world.camera.y = 0;
                scrollStep = 2;
            }
            updateGraph();
            updateBirds();
            // Leaving the round screen starts the jump: cat and camera are reset, the world and
            // player tag are drawn once into the buffer for paint to keep, and play begins.
            if(fireState == 2)
            {
                for(; fireState == 1; Thread.yield());
                fireState = 0;
                resetJumpState();
                updateGraph();
                drawWorld(bufferGraphics);
                drawPlayerIntro(bufferGraphics);
                SkankyBungee.gameState = 3;
            }
        } else
        if(SkankyBungee.gameState == 9)
        {
            // State 9 waits splashDelay frames, then returns to the menu.
            SkankyBungee.splashDelay--;
            if(SkankyBungee.splashDelay == 0)
            {
                SkankyBungee.gameState = 1;
                fireState = 0;
            }
        }
        // State 8, the next player's get-ready screen, is checked separately after the chain
        // above. Fire starts the jump the same way state 7 does.
        if(SkankyBungee.gameState == 8)
        {
            updateBirds();
            if(fireState == 2)
            {
                for(; fireState == 1; Thread.yield());
                fireState = 0;
                resetJumpState();
                updateGraph();
                drawWorld(bufferGraphics);
                drawPlayerIntro(bufferGraphics);
                SkankyBungee.gameState = 3;
            }
        }
        repaint();
        // Sleeps until about 10ms before the frame deadline, but never less than 20ms. If the
        // previous frame woke at T, nextFrameTime is T+100; with 30ms of work the sleep is
        // 100-30-10 = 60ms, so frames run about 90ms apart while each one's work stays under 70ms.
        // The first frame, whose deadline is 0, sleeps 20ms.
        frameStart = System.currentTimeMillis();
        long sleepTime;
        sleepTime = nextFrameTime - frameStart; sleepTime -= 10L; if(sleepTime < 20L)
            sleepTime = 20L;
        try
        {
            Thread.sleep(sleepTime);
        }
        catch(Exception exception) { }
        nextFrameTime = System.currentTimeMillis() + 100L;
        // frameCount counts the frames since the last one-second mark and is zeroed each time
        // nextSecond passes.
        frameCount++;
        if(nextSecond < System.currentTimeMillis())
        {
            nextSecond = System.currentTimeMillis() + 1000L;
            frameCount = 0;
        }
        // serviceRepaints makes the repaint requested above finish before runFrame returns, so
        // drawing never overlaps the next frame's update.
        Thread.yield();
        serviceRepaints();
    }
    
    /**
     * Shows a window of the list with the selected item at y 71, next to the icon: up to two items
     * above it at 51 and 61 and up to six below, 10 pixels apart. With menuIndex 1 and no saved
     * game, the row at 61 stays empty and "1P Game" sits at 71. The title image is drawn last,
     * over the upper rows.
     */
    private void drawMenu(Graphics gx)
    {

    	int textX = 26;

        // Without a game to resume, a selection left on "Continue" moves to the first real item.
        if(SkankyBungee.resumeFlag == 0 && menuIndex == 0)
            menuIndex = 1;
		gx.drawImage(SkankyBungee.menuIconImage, 15, 70, Graphics.TOP | Graphics.LEFT);
        if(menuIndex >= 2)
        {
            if(menuIndex - 2 == 0 && SkankyBungee.resumeFlag != 0)
            	SkankyBungee.fontLarge.drawText(menuItems[menuIndex - 2], textX, 51, gx);
            else
            if(menuIndex - 2 > 0)
            	SkankyBungee.fontLarge.drawText(menuItems[menuIndex - 2], textX, 51, gx);
        }
        if(menuIndex >= 1)
        {
            if(menuIndex - 1 == 0 && SkankyBungee.resumeFlag != 0)
            	SkankyBungee.fontLarge.drawText(menuItems[menuIndex - 1], textX, 61, gx);
            else
            if(menuIndex - 1 > 0)
            	SkankyBungee.fontLarge.drawText(menuItems[menuIndex - 1], textX, 61, gx);
        }
        SkankyBungee.fontLarge.drawText(menuItems[menuIndex], textX, 71, gx);
        if(menuIndex + 1 <= menuItems.length - 1)
        	SkankyBungee.fontLarge.drawText(menuItems[menuIndex + 1], textX, 81, gx);
        if(menuIndex + 2 <= menuItems.length - 1)
        	SkankyBungee.fontLarge.drawText(menuItems[menuIndex + 2], textX, 91, gx);
        if(menuIndex + 3 <= menuItems.length - 1)
        	SkankyBungee.fontLarge.drawText(menuItems[menuIndex + 3], textX, 101, gx);
        if(menuIndex + 4 <= menuItems.length - 1)
        	SkankyBungee.fontLarge.drawText(menuItems[menuIndex + 4], textX, 111, gx);
        if(menuIndex + 5 <= menuItems.length - 1)
        	SkankyBungee.fontLarge.drawText(menuItems[menuIndex + 5], textX, 121, gx);
        if(menuIndex + 6 <= menuItems.length - 1)
        	SkankyBungee.fontLarge.drawText(menuItems[menuIndex + 6], textX, 131, gx);
        gx.drawImage(SkankyBungee.titleImage, 18, 12, Graphics.TOP | Graphics.LEFT);
	   	return;
    }

	/**
	 * Moves the selection on key release and clamps it to the list. The lowest index is 0 when a
	 * game can be resumed, otherwise 1.
	 */
	private void handleMenuInput()
    {
        if(upState == 2)
        {
            upState = 0;
            if(menuIndex > 0)
                menuIndex--;
            if(SkankyBungee.resumeFlag == 0 && menuIndex < 1)
                menuIndex = 1;
        }
        if(downState == 2)
        {
            downState = 0;
            if(menuIndex < menuItems.length - 1)
                menuIndex++;
        }
    }

    /**
     * Starts a new game. All four player slots are reset, and slots beyond gameMode get 0 lives,
     * so the next-player search and allLivesLost treat them as finished. One player gets 5 lives
     * and a 700cm height limit. Custom games use the chosen lives and maximum height. Ends on the
     * setup screen, state 6.
     */
    public final void startGame()
    {
        roundNumber = 1;
        playerNumber = 1;
        jumpNumber = 1;
        for(int i = 0; i < 4; i++)
        {
            scores[i] = 0;
            if(i <= SkankyBungee.gameMode - 1)
            {
                if(SkankyBungee.gameMode == 1)
                    lives[i] = 5;
                else
                    lives[i] = SkankyBungee.livesCount;
            } else
            {
                lives[i] = 0;
            }
            perfectStreaks[i] = 0;
        }

        for(int i = 0; i < 3; i++)
            jumpScores[i] = 0;

        if(SkankyBungee.gameMode == 1)
            ropeLimit = 700;
        else
            ropeLimit = SkankyBungee.maxJumpHeight;
        trickFlags[0] = 0;
        trickFlags[1] = 0;
        trickFlags[2] = 0;
        trickFlags[3] = 0;
        // The first round is set up before the cat and power bar, because resetJumpState and
        // resetPowerBar both read the jumpHeight that resetRound chooses.
        resetRound();
        resetJumpState();
        resetPowerBar();
        jumpPhase = 0;
        SkankyBungee.world.setCamera(0, 0);
        SkankyBungee.gameState = 6;
        SkankyBungee.resumeFlag = 0;
    }

    /**
     * Advances to the next jump, the next player or the next round. A decoy that saved a caught
     * cat (stage 5 with the trick flag set) is used up here. Each player takes three jumps in a
     * row, or fewer when their lives run out, and then play passes to the next player who still
     * has lives.
     */
    private void nextJump()
    {
        if(jumpStage == 5 && trickFlags[playerNumber - 1] == 1)
            trickFlags[playerNumber - 1] = 0;
        jumpNumber++;
        if(jumpNumber > 3 || lives[playerNumber - 1] == 0)
        {
            jumpNumber = 1;
            for(int i = 0; i < 3; i++)
                jumpScores[i] = 0;

            playerNumber++;
            // Players with no lives are skipped. For example, with 2 players and player 2 out,
            // player 1's third jump moves playerNumber to 3, which passes gameMode and starts the
            // next round back at player 1.
            while(playerNumber <= SkankyBungee.gameMode && lives[playerNumber - 1] == 0)
                playerNumber++;
            // State 8 shows the next player's get-ready screen. The round-change branch below
            // replaces it, with the final scores (state 3) when a multiplayer game ends.
            SkankyBungee.gameState = 8;
            if(playerNumber > SkankyBungee.gameMode)
            {
                playerNumber = 1;
                while(playerNumber < SkankyBungee.gameMode && lives[playerNumber - 1] == 0)
                    playerNumber++;
                roundNumber++;
                // In single-player games, each new round raises the height limit by 25cm. The
                // round limit applies only to multiplayer, so a single-player game ends only when
                // its lives are gone.
                if(SkankyBungee.gameMode == 1)
                    ropeLimit += 25;
                if(roundNumber > SkankyBungee.roundCount && SkankyBungee.gameMode > 1)
                {
                    jumpPhase = 5;
                    SkankyBungee.gameState = 3;
                } else
                {
                    resetRound();
                    resetJumpState();
                    updateGraph();
                    drawWorld(bufferGraphics);
                    drawPlayerIntro(bufferGraphics);
                    resetPowerBar();
                    jumpPhase = 0;
                    SkankyBungee.world.setCamera(0, 0);
                    SkankyBungee.gameState = 7;
                }
            } else
            {
                // The same round continues with another player. resetJumpState keeps the current
                // jumpHeight, tree and branches, so every player in a round jumps the same height.
                resetJumpState();
                updateGraph();
                drawWorld(bufferGraphics);
                drawPlayerIntro(bufferGraphics);
                resetPowerBar();
                jumpPhase = 0;
            }
        } else
        {
            resetJumpState();
            updateGraph();
            drawWorld(bufferGraphics);
            drawPlayerIntro(bufferGraphics);
            resetPowerBar();
            jumpPhase = 0;
        }
    }

    /**
     * Picks a new jump height for the round and moves the tree sideways. Multiplayer draws a
     * height between the custom minimum and maximum. Single player cycles styles by round through
     * roundTypes, so round 6 reuses round 1's style.
     */
    private void resetRound()
    {
        for(int i = 0; i < 20; i++)
            SkankyBungee.smallCloudSprites[i].reset();

        for(int i = 0; i < 12; i++)
            SkankyBungee.mediumCloudSprites[i].reset();

        for(int i = 0; i < 8; i++)
            SkankyBungee.largeCloudSprites[i].reset();

        if(SkankyBungee.gameMode > 1)
            startRoundMin(SkankyBungee.minJumpHeight, SkankyBungee.maxJumpHeight);
        else
            startRoundRange(roundTypes[(roundNumber - 1) % 5], ropeLimit);
        // randomOffset shifts the tree and everything drawn with it by 0 to screenWidth-101
        // pixels. A 176 pixel wide screen gives 0 to 75.
        if(SkankyBungee.screenWidth > 100)
            randomOffset = Math.abs(SkankyBungee.random.nextInt()) % (SkankyBungee.screenWidth - 100);
        else
            randomOffset = 0;
    }

    /**
     * Cycles the shared animation tick through 0 to 3, which drawTree uses to index the four
     * windmill frames.
     */
    private static void advanceAnimFrame()
    {
        SkankyBungee.tickCount++;
        if(SkankyBungee.tickCount > 3)
            SkankyBungee.tickCount = 0;
    }

    /**
     * The foliage and the animated image are drawn only while the camera is under 150cm, the range
     * where they can be seen.
     */
    private static void drawTree(Graphics g)
    {
        if(SkankyBungee.world.camera.y < 150)
        {
        	Point treePos = SkankyBungee.world.toScreen(31, 130);
            g.setColor(106, 216, 106);
            g.fillRoundRect(-20, treePos.y + 80, 150, 145, 120, 120);
            g.setColor(70, 246, 70);
            g.fillRoundRect(5, treePos.y + 91, 100, 95, 120, 120);
            g.drawImage(SkankyBungee.windmillImages[SkankyBungee.tickCount], treePos.x, treePos.y + 53, Graphics.TOP | Graphics.LEFT);
            g.setColor(70, 246, 70);
            g.fillRoundRect(60, treePos.y + 100, 100, 70, 80, 70);
            g.setColor(4, 246, 4);
            g.fillRoundRect(90, treePos.y + 120, 100, 50, 90, 40);
        }
    }

    /**
     * Moves every background cloud sprite one step. It is called once per drawWorld and per
     * help-page draw, so clouds move only on frames that draw them.
     */
    private static void updateBackground()
    {
        for(int i = 0; i < 20; i++)
            SkankyBungee.smallCloudSprites[i].update();

        
        for(int i = 0; i < 12; i++)
            SkankyBungee.mediumCloudSprites[i].update();

        
        for(int i = 0; i < 8; i++)
            SkankyBungee.largeCloudSprites[i].update();
    }

    /**
     * Sets visibleLimit, which drawLargeClouds reads later in the same frame, so this must run
     * first. Sprites are drawn only between camera.y and 40 above the top of the screen.
     */
    private void drawBackground(Graphics g)
    {
        visibleLimit = SkankyBungee.world.camera.y + SkankyBungee.screenHeight + 40;
        for(int i = 0; i < 20; i++)
            if(SkankyBungee.smallCloudSprites[i].y > SkankyBungee.world.camera.y && SkankyBungee.smallCloudSprites[i].y < visibleLimit)
                SkankyBungee.smallCloudSprites[i].draw(g, SkankyBungee.world);

        
        for(int i = 0; i < 12; i++)
            if(SkankyBungee.mediumCloudSprites[i].y > SkankyBungee.world.camera.y && SkankyBungee.mediumCloudSprites[i].y < visibleLimit)
                SkankyBungee.mediumCloudSprites[i].draw(g, SkankyBungee.world);

        
    }

    /**
     * Large clouds are drawn late in drawWorld so they pass in front of the cat and rope. The
     * visible range comes from drawBackground, earlier in the same frame.
     */
    private void drawLargeClouds(Graphics g)
    {
        for(int i = 0; i < 8; i++)
            if(SkankyBungee.largeCloudSprites[i].y > SkankyBungee.world.camera.y && SkankyBungee.largeCloudSprites[i].y < visibleLimit)
                SkankyBungee.largeCloudSprites[i].draw(g, SkankyBungee.world);

            
    }

    /**
     * Every setup variant runs the same order: the rope height first, because the cat start, rope
     * geometry, graph scale and score all read jumpHeight, and birds last.
     */
    public final void startRound(int ropeHeight)
    {
        generateRope(ropeHeight);
        resetPhaseState();
        resetCatState();
        computeRopeGeometry();
        computeGraphScale();
        updateScore();
        initBirds();
    }

    private void startRoundMin(int lowest, int limit)
    {
        generateRopeMin(lowest, limit);
        resetPhaseState();
        resetCatState();
        computeRopeGeometry();
        computeGraphScale();
        updateScore();
        initBirds();
    }

    private void startRoundRange(int style, int limit)
    {
        generateRopeInRange(style, limit);
        resetPhaseState();
        resetCatState();
        computeRopeGeometry();
        computeGraphScale();
        updateScore();
        initBirds();
    }

    /**
     * Restarts the cat at the top of the current height without changing it: cat state, rope
     * geometry and score are reset, the camera goes 40cm above the top, and combo and bird points
     * are cleared.
     */
    private void resetJumpState()
    {
        resetCatState();
        computeRopeGeometry();
        updateScore();
        SkankyBungee.world.setCamera(0, jumpHeight + 40);
        comboCount = 0;
        birdScore = 0;
        System.gc();
    }

    private void computeGraphScale()
    {
        System.gc();
        // scale is whole centimetres per pixel of the side graph. A 992cm jump on a 208 pixel
        // screen gives 4 and puts the 200cm score line at 208 - 50 = 158. jumpHeight must be at
        // least screenHeight, or scale is 0 and the divisions here and in updateGraph throw.
        scale = jumpHeight / SkankyBungee.screenHeight;
        scoreLineY = SkankyBungee.screenHeight - 200 / scale;
        if(scoreLineY < 0)
            scoreLineY = 0;
        graphTop = 0;
        graphBottom = 0;
        if(scoreLineY > SkankyBungee.screenHeight)
            scoreLineY = SkankyBungee.screenHeight;
    }

    /**
     * Maps heights onto the side graph as screenHeight - height / scale. With scale 4, a 208 pixel
     * screen and camera.y 600, the visible window spans pixels 6 to 58, and a cat at 300cm puts
     * the marker at 133, clamped to the screen.
     */
    private void updateGraph()
    {
        graphTop = SkankyBungee.screenHeight - (SkankyBungee.world.camera.y + SkankyBungee.screenHeight) / scale;
        graphBottom = SkankyBungee.screenHeight - SkankyBungee.world.camera.y / scale;
        markerY = SkankyBungee.screenHeight - catHeight / scale;
        if(markerY < 0)
            markerY = 0;
        if(markerY > SkankyBungee.screenHeight - 1)
            markerY = SkankyBungee.screenHeight - 1;
    }

    /**
     * Draws a two-pixel strip at the right edge: black background, grey for the part of the jump
     * on screen, green at the 200cm score line and yellow at the cat.
     */
    private void drawGraph(Graphics g)
    {
        g.setColor(0);
        g.fillRect(SkankyBungee.screenWidth - 2, 0, 2, SkankyBungee.screenHeight);
        g.setColor(0x666666);
        g.drawLine(SkankyBungee.screenWidth - 2, graphTop, SkankyBungee.screenWidth - 2, graphBottom);
        g.drawLine(SkankyBungee.screenWidth - 1, graphTop, SkankyBungee.screenWidth - 1, graphBottom);
        g.setColor(65280);
        g.drawLine(SkankyBungee.screenWidth - 2, scoreLineY, SkankyBungee.screenWidth - 1, scoreLineY);
        g.setColor(0xffff00);
        g.drawLine(SkankyBungee.screenWidth - 2, markerY, SkankyBungee.screenWidth - 1, markerY);
    }

    /**
     * Picks a height from 300 up to, but not including, limit, caps it at 1500cm and rounds it
     * down to a multiple of 16. limit must be above 300, because limit - 300 is the divisor. For
     * example, with limit 700 a random remainder of 137 gives 437, which snaps to 432.
     */
    private void generateRope(int limit)
    {
        jumpHeight = 0;
        while(jumpHeight < 300) 
        {
            jumpHeight = (SkankyBungee.random.nextInt() & 0x0fffffff) % (limit - 300);
            jumpHeight += 300;
        }
        if(jumpHeight > 1500)
            jumpHeight = 1500;
        boolean flag = true;
        while(flag) 
        {
            jumpStyle = 2;
            flag = false;
            // snap the height to the 16cm tower segments
            if(jumpStyle == 2)
                jumpHeight -= jumpHeight % 16;
        }
        // The world extends 50cm above the top of the tree, and the menu and round screens scroll
        // up to that height.
        SkankyBungee.world.height = jumpHeight + 50;
        resetCatX();
        randomizeBranchHeights();
    }

    /**
     * Draws heights until one reaches lowest, raised to at least 300. When lowest is at or above
     * limit, no draw can succeed.
     */
    private void generateRopeMin(int lowest, int limit)
    {
        jumpHeight = 0;
        if(lowest < 300)
            lowest = 300;
        while(jumpHeight < lowest) 
            generateRope(limit);
    }

    private void generateRopeInRange(int style, int limit)
    {
        boolean flag = true;
        while(flag) 
        {
            generateRope(limit);
            jumpStyle = style;
            // Retries until the snapped height lies between styleMinHeights[style] and
            // styleMaxHeights[style], inclusive; for example, style 1 accepts 400 to 800. The range
            // must contain a multiple of 16 below limit, or the loop never ends. The style only
            // picks the range, because jumpStyle is set back to 2 afterwards.
            if(styleMaxHeights[jumpStyle] < jumpHeight || styleMinHeights[jumpStyle] > jumpHeight)
            {
                flag = true;
            } else
            {
                flag = false;
                jumpStyle = 2;
                if(jumpStyle == 2)
                    jumpHeight -= jumpHeight % 16;
            }
        }
        resetCatX();
    }

    /**
     * Only styles 0 and 2 set the cat's start x. Other styles keep the previous value.
     */
    private void resetCatX()
    {
        if(jumpStyle == 0 || jumpStyle == 2)
            catDefaultX = 50;
    }

    /**
     * Each branch lands between 100cm and jumpHeight-100cm. For example, 432 gives a remainder
     * modulo 232 plus 100, so 100 to 331. jumpHeight must exceed 200, or the divisor is not
     * positive.
     */
    public final void randomizeBranchHeights()
    {
        for(int i = 0; i < branchHeights.length; i++)
            branchHeights[i] = Math.abs(SkankyBungee.random.nextInt()) % (jumpHeight - 200) + 100;

    }

    /**
     * Draws the top of the tree at the jump height, then repeats 16-pixel trunk segments down to
     * the bottom of the screen, then the seven branches at their heights.
     */
    private void drawTrees(Graphics g)
    {
    	position = SkankyBungee.world.toScreen(randomOffset, jumpHeight);
        g.drawImage(SkankyBungee.towerImages[4], position.x, position.y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.canopyImage, position.x - 28, position.y - 54, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.canopyImage, position.x, position.y - 61, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.canopyImage, position.x + 20, position.y - 28, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.treeHouseImage, 16 + randomOffset, position.y - 56, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.canopyImage, position.x - 42, position.y - 41, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.towerImages[jumpStyle], position.x, position.y - 5, Graphics.TOP | Graphics.LEFT);
        int offset = 0;
        boolean flag = true;
        // When the top is above the screen, tiling starts from the camera height rounded down to a
        // multiple of 16, plus a fixed amount. For example, camera.y 37 has offset 5 and starts
        // from 32. The rows therefore stay fixed in the world as the camera scrolls, instead of
        // moving with it.
        if(SkankyBungee.world.camera.y + SkankyBungee.screenHeight < jumpHeight - 16)
        {
            offset = SkankyBungee.world.camera.y & 0xf;
            position = SkankyBungee.world.toScreen(0, SkankyBungee.world.camera.y + SkankyBungee.screenHeight + 16 - offset);
        } else
        {
            // When the top is on screen, the trunk starts one segment below the top image.
            position.y += 16;
        }
        while(flag) 
        {
            g.drawImage(SkankyBungee.towerImages[4], randomOffset, position.y, Graphics.TOP | Graphics.LEFT);
            position.y += 16;
            if(position.y > SkankyBungee.screenHeight)
                flag = false;
        }
        
        position = SkankyBungee.world.toScreen(randomOffset, jumpHeight);
        
        g.drawImage(SkankyBungee.canopyImage, position.x - 50, position.y - 22, Graphics.TOP | Graphics.LEFT);
        g.drawImage(SkankyBungee.tree2Image, position.x + 13, position.y + 20, Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < 2; i++)
        {
            position = SkankyBungee.world.toScreen(0, branchHeights[i]);
            g.drawImage(SkankyBungee.towerRow2Image, randomOffset + 13, position.y, Graphics.TOP | Graphics.LEFT);
        }

        
        for(int i = 2; i < 4; i++)
        {
            position = SkankyBungee.world.toScreen(0, branchHeights[i]);
            g.drawImage(SkankyBungee.tree2Image, randomOffset + 13, position.y, Graphics.TOP | Graphics.LEFT);
        }

        
        position = SkankyBungee.world.toScreen(0, branchHeights[4]);
        g.drawImage(SkankyBungee.towerRow2Image, randomOffset + 13, position.y, Graphics.TOP | Graphics.LEFT);
        position = SkankyBungee.world.toScreen(0, branchHeights[5]);
        g.drawImage(SkankyBungee.towerRowLbImage, randomOffset - 10, position.y, Graphics.TOP | Graphics.LEFT);
        position = SkankyBungee.world.toScreen(0, branchHeights[6]);
        g.drawImage(SkankyBungee.towerRowLbImage, randomOffset - 10, position.y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * dropState 2 lets the landing splashes and vibration run, because each of those checks skips
     * when dropState is 1.
     */
    private void setDropState()
    {
        dropState = 2;
    }

    private void resetPhaseState()
    {
        setDropState();
    }

    /**
     * Ground tiles are drawn every 10 pixels across the row at world height 15, but only while
     * that row is on screen. The base of the tree is drawn whether or not the row is on screen.
     */
    private void drawGround(Graphics g)
    {
        position = SkankyBungee.world.toScreen(0, 15);
        if(position.y > -16 && position.y < SkankyBungee.screenHeight)
        {
            for(; position.x < SkankyBungee.screenWidth; position.x += 10)
                g.drawImage(SkankyBungee.groundImage, position.x, position.y, Graphics.TOP | Graphics.LEFT);

        }
        g.drawImage(SkankyBungee.treeBottomImage, randomOffset, position.y - 14, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A caught cat costs a life unless the player holds the decoy (trick flag 1), and lives never
     * go below 0. The jump is then scored either way.
     */
    private void removeLife()
    {
        if(lives[playerNumber - 1] > 0 && trickFlags[playerNumber - 1] == 0)
            lives[playerNumber - 1]--;
        applyJumpResult();
    }

    /**
     * Checks all four slots. That works because startGame gives slots beyond the player count 0
     * lives.
     */
    private static boolean allLivesLost()
    {
        if(lives[0] == 0 && lives[1] == 0 && lives[2] == 0 && lives[3] == 0)
            return true;
        else
            return false;
    }

    /**
     * Books the jump. A landed jump scores jumpScore times the multiplier for the player's
     * perfect-landing streak; a streak of 2 doubles twice, times 4. A caught cat (stage 5) scores
     * 0. Phase 2 then shows the summary.
     */
    private void applyJumpResult()
    {
        updateScore();
        if(jumpStage != 5)
        {
            jumpScores[jumpNumber - 1] = jumpScore * multipliers[perfectStreaks[playerNumber - 1]];
            scores[playerNumber - 1] += jumpScores[jumpNumber - 1];
        } else
        {
            jumpScores[jumpNumber - 1] = 0;
        }
        messageIndex = SkankyBungee.random.nextInt() & 3;
        jumpPhase = 2;
    }

    /**
     * Puts the cat 15cm above the top of the tree, at its default x, not moving and in stage 0, so
     * the score stays 0 until the fall starts.
     */
    private void resetCatState()
    {
        catHeight = jumpHeight + 15;
        catX = catDefaultX;
        catSpeed = 0;
        pose = 0;
        jumpStage = 0;
        bonusFlag = 0;
    }

    /**
     * catHeight drops by catSpeed cm each frame, and a negative value moves the cat up. Stage 1 is
     * the fall, stages 2 and 3 are the two rebounds, stage 4 is settled and stage 5 is caught.
     */
    private void updateCatPhysics()
    {
        if(jumpStage == 3)
        {
            // Second rebound: catSpeed starts at -4, so the cat rises 4+3+2+1 = 10cm before
            // falling back.
            catHeight -= catSpeed;
            catSpeed++;
            if(catSpeed > 1)
            {
                pose = 4;
                if(catX > catDefaultX)
                    catX -= 2;
            } else
            {
                pose = 3;
                if(catSpeed < 0)
                    catX++;
                if(catHeight <= 60 && dropState != 1)
                {
                    spawnSplash(catX + 15, 15);
                    SkankyBungee.vibrate(50);
                }
            }
            if(catHeight < minHeight)
                catHeight = minHeight;
            if(catHeight == minHeight)
            {
                jumpStage = 4;
                startArm();
                catSpeed = 0;
                catX = catDefaultX;
                if(catHeight > 50)
                    perfectStreaks[playerNumber - 1] = 0;
                if(catHeight == 50 && dropState != 1)
                {
                    spawnSplash(catX + 5, 15);
                    spawnSplash(catX + 25, 15);
                    SkankyBungee.vibrate(50);
                    bonusFlag = 1;
                    if(perfectStreaks[playerNumber - 1] < 10)
                        perfectStreaks[playerNumber - 1]++;
                    if(perfectStreaks[playerNumber - 1] >= 3)
                        trickFlags[playerNumber - 1] = 1;
                    commentIndex = (perfectStreaks[playerNumber - 1] - 1) * 3 + (SkankyBungee.random.nextInt() & 0x0fffffff) % 3;
                    if(commentIndex >= jumpComments.length)
                        commentIndex = jumpComments.length - 1;
                }
                applyJumpResult();
            }
            checkBirdHits();
        } else
        if(jumpStage == 2)
        {
            catHeight -= catSpeed;
            catSpeed++;
            if(catSpeed > -1)
            {
                pose = 4;
                if(catX < catDefaultX)
                    catX++;
            } else
            {
                pose = 5;
                catX -= 2;
            }
            if(catHeight < minHeight)
                catHeight = minHeight;
            // First rebound: catSpeed starts at -8, so the cat rises 8+7+...+1 = 36cm, falls
            // back to minHeight, and then the smaller rebound starts.
            if(catHeight == minHeight)
            {
                startArm();
                jumpStage = 3;
                catSpeed = -4;
                catX = catDefaultX;
                if(catHeight == 50 && dropState != 1)
                {
                    spawnSplash(catX + 10, 15);
                    SkankyBungee.vibrate(50);
                }
            }
            checkBirdHits();
        } else
        if(jumpStage == 1)
        {
            // The fall speeds up 1cm per frame, to at most 15, until the rope's unstretched length
            // is used up. From then on the speed is held at 10cm until minHeight. For example,
            // with a 432cm height and 200cm of rope, the cat drops fast to 232cm, then 10cm a
            // frame to 132.
            if(catHeight > minHeight)
            {
                catHeight -= catSpeed;
                // The arm starts its grab once the cat passes below 100cm, or, for a stop higher
                // up, as soon as the cat reaches minHeight.
                if(catHeight < 100)
                    startArm();
                if(catHeight < minHeight)
                {
                    catHeight = minHeight;
                    if(catHeight >= 100)
                        startArm();
                }
            }
            // During the first frames of the fall the pose steps up to 4 and the cat drifts right
            // 1 pixel per step.
            if(pose < 4)
            {
                pose++;
                catX++;
            }
            if(catSpeed < 15)
                catSpeed++;
            if(catHeight < jumpHeight - ropeLength)
                catSpeed = 10;
            if(catHeight == minHeight)
            {
                jumpStage = 2;
                catSpeed = -8;
                if(catHeight == 50 && dropState != 1)
                    spawnSplash(catX + 10, 15);
            }
            // The cat is caught only when minHeight lies below 40cm, meaning the stretched rope
            // reaches past the arm. The cat is then placed at 25cm in the caught pose, and
            // Stinky's grab costs a life unless a decoy saves it.
            if(catHeight < 40)
            {
                jumpStage = 5;
                SkankyBungee.playEffects();
                SkankyBungee.playEffects();
                perfectStreaks[playerNumber - 1] = 0;
                catHeight = 25;
                pose = 6;
                spawnSplash(catX + 7, 15);
                spawnSplash(catX + 12, 15);
                removeLife();
            }
            checkBirdHits();
        }
    }

    /**
     * Ends the fall at once with the same outcome that updateCatPhysics would reach, but without
     * the bounce, splashes or vibration. It does nothing outside phase 1.
     */
    public final void landJump()
    {
        if(jumpPhase == 1)
        {
            if(minHeight < 40)
            {
                jumpStage = 5;
                perfectStreaks[playerNumber - 1] = 0;
                catHeight = 25;
                pose = 6;
                removeLife();
            } else
            {
                catHeight = minHeight;
                jumpStage = 4;
                pose = 4;
                catSpeed = 0;
                catX = catDefaultX;
                // Any landing above 50cm breaks the perfect streak. Exactly 50cm, which only the
                // power-bar snap produces, extends it.
                if(catHeight > 50)
                    perfectStreaks[playerNumber - 1] = 0;
                if(catHeight == 50)
                {
                    bonusFlag = 1;
                    if(perfectStreaks[playerNumber - 1] < 10)
                        perfectStreaks[playerNumber - 1]++;
                    if(perfectStreaks[playerNumber - 1] >= 3)
                        trickFlags[playerNumber - 1] = 1;
                    // Picks one of three comments for the streak length: streak 2 gives index 3 to
                    // 5. Long streaks are capped at the last entry, so streak 6 gives 15 to 17 and
                    // then 15.
                    commentIndex = (perfectStreaks[playerNumber - 1] - 1) * 3 + (SkankyBungee.random.nextInt() & 0x0fffffff) % 3;
                    if(commentIndex >= jumpComments.length)
                        commentIndex = jumpComments.length - 1;
                }
                applyJumpResult();
            }
        }
    }

    /**
     * Changes pose and catHeight only while drawing and restores both at the end, so the physics
     * never sees the drawing offsets. When a decoy saves a caught cat, pose 1 is drawn shifted 21
     * pixels right and 3 down, together with the decoy shirt.
     */
    private void drawCat(Graphics g)
    {
        boolean decoyCaught = false;
        int savedPose = pose;
        if(pose == 6 && trickFlags[playerNumber - 1] == 1)
        {
            pose = 1;
            decoyCaught = true;
        }
        int savedHeight = catHeight;
        // While caught, the cat is lifted 20cm and then 35cm as armStep rises, so it follows the
        // arm.
        if(pose == 6)
        {
            if(armStep == 1)
                catHeight += 20;
            if(armStep == 2)
                catHeight += 35;
        }
        position = SkankyBungee.world.toScreen(catX + SkankyBungee.swayOffsetsX[pose] + randomOffset, catHeight);
        if(decoyCaught == false)
        {
            g.drawImage(SkankyBungee.skankyImages[pose], position.x, position.y, Graphics.TOP | Graphics.LEFT);
            // Pull lines are shown only during the fall. Drawing clears pullDirection in every
            // other stage.
            if(jumpStage != 1)
                pullDirection = 0;
            if(pullDirection == 0)
            {
                if(pose == 4)
                    g.drawImage(SkankyBungee.tail1Image, position.x, position.y, Graphics.TOP | Graphics.LEFT);
            } else
            {
                // A tap draws a 50 pixel line from the corner of the cat frame toward the tapped
                // side. That side is also where checkBirdHits reaches for birds.
                g.setColor(0);
                Point pullStart;
                (pullStart = new Point()).x = position.x; pullStart.y = position.y;
                pullStart.x += SkankyBungee.frameWidths[pose];
                pullStart.y += SkankyBungee.frameHeights[pose];
                if(pullDirection == 1)
                    g.drawLine(pullStart.x, pullStart.y, pullStart.x - 50, pullStart.y);
                if(pullDirection == 2)
                    g.drawLine(pullStart.x, pullStart.y, pullStart.x + 50, pullStart.y);
            }
        } else
        {
            g.drawImage(SkankyBungee.skankyImages[pose], position.x + 21, position.y + 3, Graphics.TOP | Graphics.LEFT);
        }
        if(trickFlags[playerNumber - 1] != 0)
            if(decoyCaught)
            {
                position = SkankyBungee.world.toScreen(catX + SkankyBungee.swayOffsetsX[5] + randomOffset + 19, catHeight + 5);
                if(armStep == 1)
                    position.y -= 20;
                if(armStep == 2)
                    position.y -= 35;
                g.drawImage(SkankyBungee.teeImages[5], position.x + offsetX[5], position.y + offsetY[5], Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(SkankyBungee.teeImages[pose], position.x + offsetX[pose], position.y + offsetY[pose], Graphics.TOP | Graphics.LEFT);
            }
        catHeight = savedHeight;
        pose = savedPose;
    }

    /**
     * The rope is tied 3cm below the top of the tree, and its x is the default cat x plus the
     * width of pose 4.
     */
    private void computeRopeGeometry()
    {
        ropeAnchorY = jumpHeight - 3;
        ropeSway = 0;
        ropeTargetY = ropeAnchorY - 50;
        ropeTopX = catDefaultX + SkankyBungee.frameWidths[4];
    }

    /**
     * Places the slack midpoint half a rope length below the anchor. While the cat is still
     * falling above it, the midpoint sinks 4cm more each frame. For example, anchor 429 and 200cm
     * of rope start the midpoint at 329.
     */
    private void updateRopeSway()
    {
        ropeTargetY = ropeAnchorY - ropeLength / 2 - ropeSway;
        if(catHeight - 15 > ropeTargetY && jumpStage == 1)
            ropeSway += 4;
        else
            ropeSway = 0;
    }

    /**
     * Each rope line is drawn twice, in two colours one pixel apart. When the cat end is lower on
     * screen than the midpoint, one straight line runs to the cat. Otherwise the rope bends
     * through the midpoint, so the slack hangs below a cat that is still high.
     */
    private void drawRope(Graphics g)
    {
        ropePoints[0] = new Point();
        ropePoints[1] = new Point();
        ropePoints[2] = new Point();
        int savedHeight = catHeight;
        if(pose == 6)
        {
            if(armStep == 1)
                catHeight += 15;
            if(armStep == 2)
                catHeight += 30;
        }
        position = SkankyBungee.world.toScreen(ropeTopX + randomOffset, ropeAnchorY);
        ropePoints[0].x = position.x;
        ropePoints[0].y = position.y;
        position = SkankyBungee.world.toScreen(ropeTopX + randomOffset, ropeTargetY);
        ropePoints[1].x = position.x;
        ropePoints[1].y = position.y;
        if(pose == 6 && trickFlags[playerNumber - 1] == 1)
        {
            position = SkankyBungee.world.toScreen((catX + 21 + SkankyBungee.frameWidths[1] + SkankyBungee.swayOffsetsX[1] + randomOffset), catHeight - SkankyBungee.frameHeights[1] - 3);
            ropePoints[2].x = position.x;
            ropePoints[2].y = position.y;
            if(armStep == 1)
                ropePoints[2].y += 20;
            if(armStep == 2)
                ropePoints[2].y += 35;
        } else
        {
            position = SkankyBungee.world.toScreen(catX + SkankyBungee.frameWidths[pose] + SkankyBungee.swayOffsetsX[pose] + randomOffset, catHeight - SkankyBungee.frameHeights[pose]);
            ropePoints[2].x = position.x;
            ropePoints[2].y = position.y;
        }
        int ropeMidX;
        ropeMidX = ropeTopX;
        if(pose == 0)
            ropeMidX -= 2;
        if(ropePoints[2].y > ropePoints[1].y)
        {
            g.setColor(11965013);
            g.drawLine(ropeTopX + randomOffset, ropePoints[0].y, ropePoints[2].x, ropePoints[2].y);
            g.setColor(672020);
            g.drawLine(ropeTopX + 1 + randomOffset, ropePoints[0].y, ropePoints[2].x + 1, ropePoints[2].y);
        } else
        {
            g.setColor(11965013);
            g.drawLine(ropeTopX + randomOffset, ropePoints[0].y, ropeMidX + randomOffset, ropePoints[1].y);
            g.drawLine(ropeMidX + randomOffset, ropePoints[1].y, ropePoints[2].x, ropePoints[2].y);
            g.setColor(672020);
            g.drawLine(ropeTopX + 1 + randomOffset, ropePoints[0].y, ropeMidX + 1 + randomOffset, ropePoints[1].y);
            g.drawLine(ropeMidX + 1 + randomOffset, ropePoints[1].y, ropePoints[2].x + 1, ropePoints[2].y);
        }
        catHeight = savedHeight;
    }

    /**
     * Bar thresholds are in bar pixels, 10cm of rope each. For a 432cm jump, green ends at 23 and
     * red starts at 43. The hint marker at 25 is the rope length whose 1.5x stretch ends 50cm
     * above the ground: 250cm stretches to 375, leaving 57, which the snap turns into 50.
     */
    public final void resetPowerBar()
    {
        powerState = 0;
        ropeLength = 0;
        stretchedLength = 0;
        powerIndex = 0;
        powerOffsetIndex = 0;
        powerValue = 0;
        greenThreshold = (jumpHeight - 200) / 10;
        redThreshold = jumpHeight / 10;
        barX = (jumpHeight - 50) / 3 * 2 / 10;
    }
    
    /**
     * powerState 0 lets the bar pulse, 1 holds it while fire is down, and 2 fixes the rope. A
     * press or a release starts holding. A quick tap, where the release arrives before the next
     * frame, fixes the rope on the same call from the current pulse value.
     */
    private void updatePowerBar()
    {
        if((fireState == 1 || fireState == 2) && powerState == 0)
        {
            powerOffsetIndex = 0;
            powerState = 1;
        }
        if(powerState == 0)
        {
            powerIndex++;
            powerIndex %= 25;
            powerValue = powerCurve[powerIndex];
        } else
        if(powerState == 1)
        {
            if(fireState == 1)
            {
                powerOffsetIndex++;
                powerOffsetIndex %= 24;
                powerValue = powerCurve[powerIndex] + powerOffsets[powerOffsetIndex];
            } else
            {
                // At least 10cm of rope is used. The stretch is 2x when setupConfirmed is 2,
                // otherwise 1.5x, and minHeight is where the stretched rope stops the cat.
                ropeLength = powerValue * 10;
                if(ropeLength < 10)
                    ropeLength = 10;
                if(SkankyBungee.setupConfirmed == 2)
                    stretchedLength = ropeLength * 2;
                else
                    stretchedLength = ropeLength + ropeLength / 2;
                minHeight = jumpHeight - stretchedLength;
                // lowest points close to the score line snap to a perfect 50cm
                if(minHeight > 24 && minHeight < 66)
                {
                    stretchedLength = jumpHeight - 50;
                    minHeight = 50;
                }
                powerState = 2;
                fireState = 0;
            }
        }
    }

    /**
     * The hint marker appears only in rounds 1 to 3. The fill is clipped to the bar interior and
     * coloured red at or beyond redThreshold, green below greenThreshold and yellow between them.
     */
    private void drawHud(Graphics g)
    {
        g.drawImage(SkankyBungee.powerBarImage, 0, 8, Graphics.TOP | Graphics.LEFT);
        if(roundNumber <= 3)
        {
            g.setColor(12582912);
            g.drawLine(barX, 9, barX, 15);
            g.drawImage(SkankyBungee.hintImage, barX - 3, 16, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(1, 9, 97, 8);
        if(powerValue >= redThreshold)
            g.setColor(16711680);
        else
        if(powerValue < greenThreshold)
            g.setColor(65280);
        else
            g.setColor(16776960);
        g.fillRect(1, 9, powerValue - 1, 8);
        g.setClip(0, 0, SkankyBungee.screenWidth, SkankyBungee.screenHeight);
    }

    /**
     * Points are earned only once the cat's height minus 30 falls below the 200cm score line, and
     * they are scaled by the jump height. A cat at 50cm on a 432cm jump scores (200-20)*432 =
     * 77760. At 230cm or higher it scores 0.
     */
    private void updateScore()
    {
        if(jumpStage == 0)
        {
            jumpScore = 0;
        } else
        if(catHeight - 30 < 200)
        {
            jumpScore = (200 - (catHeight - 30)) * jumpHeight;
        } else
        {
            jumpScore = 0;
        }
        scoreText = String.valueOf(jumpScore);
    }

    /**
     * After a jump, one line is chosen in order: the perfect-streak comment, then the caught or
     * decoy message, then the zero-score message, then by landing height the messages for above
     * 170cm, above 60cm or lower.
     */
    private void drawMessage(Graphics g)
    {
        SkankyBungee.fontLarge.drawText(scoreText, 1, 70, g);
        if(jumpPhase == 2)
        {
            if(bonusFlag != 0)
            {
            	g.drawImage(SkankyBungee.dustyIconImage, 67, 19, Graphics.TOP | Graphics.LEFT);
            	g.drawImage(SkankyBungee.bonusImage, 87, 25, Graphics.TOP | Graphics.LEFT);
            	SkankyBungee.fontSmall.drawText((new StringBuffer()).append("x").append(String.valueOf(multipliers[perfectStreaks[playerNumber - 1]])).toString(), 92, 33, g);
            	SkankyBungee.fontLarge.drawText(jumpComments[commentIndex], 1, SkankyBungee.screenHeight - 9, g);
            } else
            if(jumpStage == 5)
            {
                if(trickFlags[playerNumber - 1] != 1)
                    SkankyBungee.fontLarge.drawText(fallMessages[messageIndex], 1, SkankyBungee.screenHeight - 9, g);
                else
                	SkankyBungee.fontLarge.drawText(trickMessages[messageIndex], 1, SkankyBungee.screenHeight - 9, g);
            } else
            if(jumpScore == 0)
            	SkankyBungee.fontLarge.drawText(zeroMessages[messageIndex], 1, SkankyBungee.screenHeight - 9, g);
            else
            if(catHeight > 170)
            	SkankyBungee.fontLarge.drawText(highMessages[messageIndex], 1, SkankyBungee.screenHeight - 9, g);
            else
            if(catHeight > 60)
            	SkankyBungee.fontLarge.drawText(midMessages[messageIndex], 1, SkankyBungee.screenHeight - 9, g);
            else
            	SkankyBungee.fontLarge.drawText(lowMessages[messageIndex], 1, SkankyBungee.screenHeight - 9, g);
        }
    }
    
    public final void clearSplashes()
    {
        for(int i = 0; i < 8; i++)
        {
            splashActive[i] = 0;
            splashX[i] = 0;
            splashY[i] = 0;
            splashFrame[i] = 0;
        }

    }

    /**
     * Takes the first free slot and jitters the position by 0 to 3 in each axis. When all slots
     * are busy, the splash is dropped.
     */
    private void spawnSplash(int x, int y)
    {
        boolean flag = false;
        for(int i = 0; i < 8; i++)
        {
            if(splashActive[i] == 0)
            {
                splashX[i] = x + (SkankyBungee.random.nextInt() & 3);
                splashY[i] = y + (SkankyBungee.random.nextInt() & 3);
                splashFrame[i] = 3;
                splashActive[i] = 1;
                flag = true;
            }
            if(flag)
                return;
        }

    }

    /**
     * Frames run 3, 4, 5, and the slot is freed when the count passes 5, so each splash is shown
     * for three frames, moving 2 down each time.
     */
    private void updateSplashes()
    {
        for(int i = 0; i < 8; i++)
            if(splashActive[i] == 1)
            {
                splashFrame[i]++;
                if(splashFrame[i] > 5)
                    splashActive[i] = 0;
                else
                    splashY[i] += 2;
            }

    }

    private void drawSplashes(Graphics g)
    {
        for(int i = 0; i < 8; i++)
            if(splashActive[i] == 1)
            {
                position = SkankyBungee.world.toScreen(splashX[i], splashY[i]);
                g.drawImage(SkankyBungee.fireImages[splashFrame[i]], position.x - 2 * splashFrame[i] + randomOffset, position.y - 2 * (splashFrame[i] + 1), Graphics.TOP | Graphics.LEFT);
            }

    }

    /**
     * Places 15 birds at random heights from 50 to 1499cm and at random x positions on the screen.
     */
    private void initBirds()
    {
        comboCount = 0;
        birdFrame = 0;
        birdScore = 0;
        for(int i = 0; i < 15; i++)
        {
            birdY[i] = (SkankyBungee.random.nextInt() & 0xffff) % 1450 + 50;
            birdX[i] = (SkankyBungee.random.nextInt() & 0xffff) % SkankyBungee.screenWidth;
        }

    }

    /**
     * Birds drift left 3 per frame. Once one is 30 past the left edge, it reappears at the right
     * edge at a new random height. This also steps the shared wing frame and the score popup.
     */
    private void updateBirds()
    {
        for(int i = 0; i < 15; i++)
        {
            birdX[i] -= 3;
            if(birdX[i] < -30)
            {
                birdY[i] = (SkankyBungee.random.nextInt() & 0xffff) % 1450 + 50;
                birdX[i] = SkankyBungee.screenWidth;
            }
        }

        birdFrame++;
        birdFrame %= 4;
        updatePopup();
    }

    private void drawBirds(Graphics g)
    {
        for(int i = 0; i < 15; i++)
        {
            position = SkankyBungee.world.toScreen(birdX[i], birdY[i]);
            if(birdFrame == 2)
                position.y += 4;
            g.drawImage(SkankyBungee.birdImages[birdFrame], position.x, position.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Checks every bird against a box around the cat, shifted like the cat by randomOffset. A hit
     * scores comboCount times 5000 times the streak multiplier; with streak 1 the second bird
     * gives 2*5000*2 = 20000. The bird then moves to the right edge at a new height.
     */
    private void checkBirdHits()
    {
        for(int i = 0; i < 15; i++)
        {
            if(birdX[i] > catX - 10 + randomOffset && birdX[i] < catX + 25 + randomOffset && birdY[i] < catHeight - 5 && birdY[i] > catHeight - 40)
            {
                comboCount++;
                lastPoints = comboCount * 5000 * multipliers[perfectStreaks[playerNumber - 1]];
                scores[playerNumber - 1] += lastPoints;
                birdScore += lastPoints;
                spawnPopup(birdX[i] - 12, birdY[i] + 10);
                birdY[i] = (SkankyBungee.random.nextInt() & 0xffff) % 1450 + 50;
                birdX[i] = SkankyBungee.screenWidth;
                continue;
            }
            // a tap left or right while falling reaches birds beside the cat
            if(jumpStage == 1 && pullDirection == 1 && birdX[i] > catX - 50 + randomOffset && birdX[i] < catX + randomOffset + 15 && birdY[i] < catHeight + 10 && birdY[i] > catHeight - 25)
            {
                comboCount++;
                lastPoints = comboCount * 5000 * multipliers[perfectStreaks[playerNumber - 1]];
                scores[playerNumber - 1] += lastPoints;
                birdScore += lastPoints;
                spawnPopup(birdX[i] - 12, birdY[i] + 10);
                birdY[i] = (SkankyBungee.random.nextInt() & 0xffff) % 1450 + 50;
                birdX[i] = SkankyBungee.screenWidth;
            }
            if(jumpStage == 1 && pullDirection == 2 && birdX[i] > catX + 15 + randomOffset && birdX[i] < catX + randomOffset + 70 && birdY[i] < catHeight + 10 && birdY[i] > catHeight - 25)
            {
                comboCount++;
                lastPoints = comboCount * 5000 * multipliers[perfectStreaks[playerNumber - 1]];
                scores[playerNumber - 1] += lastPoints;
                birdScore += lastPoints;
                spawnPopup(birdX[i] - 12, birdY[i] + 10);
                birdY[i] = (SkankyBungee.random.nextInt() & 0xffff) % 1450 + 50;
                birdX[i] = SkankyBungee.screenWidth;
            }
        }

    }

    /**
     * The popup keeps the screen position it had when it was spawned, then rises 3 pixels per
     * frame for five frames without following the camera.
     */
    private void spawnPopup(int x, int y)
    {
        Point point = SkankyBungee.world.toScreen(x, y);
        popupX = point.x;
        popupY = point.y;
        popupAge = 0;
        popupVisible = true;
    }

    private void updatePopup()
    {
        if(popupVisible)
        {
            popupY -= 3;
            popupAge++;
            if(popupAge >= 5)
                popupVisible = false;
        }
    }

    private void drawPopup(Graphics g)
    {
        if(popupVisible)
        {
            g.setClip(0, 0, SkankyBungee.screenWidth, SkankyBungee.screenHeight);
            SkankyBungee.fontSmall.drawText(String.valueOf(lastPoints), popupX, popupY, g);
        }
    }

    /**
     * Draws the catching arm at the height for its current step. The smile appears only when the
     * cat is caught and the arm is back at rest.
     */
    private void drawArm(Graphics g)
    {
        position = SkankyBungee.world.toScreen(40, armHeights[armStep]);
        g.drawImage(SkankyBungee.stinkyImages[armStep], 45 + randomOffset, position.y, Graphics.TOP | Graphics.LEFT);

        if(armStep == 0 && jumpStage == 5)
            g.drawImage(SkankyBungee.smileImage, 72 + randomOffset, position.y + 28, Graphics.TOP | Graphics.LEFT);
    }

    private void drawRopeEnd(Graphics g)
    {
        if(armStep == 0)
        {
            position = SkankyBungee.world.toScreen(40, armHeights[armStep] - 32);
            g.drawImage(SkankyBungee.pawImage, 75 + randomOffset, position.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Ignored while the arm is already moving, so repeated calls during a fall do not restart it.
     */
    private void startArm()
    {
        if(!armActive)
        {
            armStep = 0;
            armActive = true;
            armDirection = 1;
        }
    }

    /**
     * Steps the arm up to 2, reverses, steps back to 0 and then stops: step 1, 2, reversal, 1, 0
     * and stop, six frames in all.
     */
    private void updateArm()
    {
        if(armActive)
        {
            if(armDirection == 1)
            {
                if(armStep < 2)
                    armStep++;
                else
                    armDirection = 2;
            } else
            if(armStep > 0)
                armStep--;
            else
                armActive = false;
        }
    }

    public Point position;
    public String heightText;
    public Image buffer;
    public Graphics bufferGraphics;
    public int helpPage;
    /**
     * Key states: 0 idle, 1 held, 2 released and waiting to be handled.
     */
    public int fireState;
    public int upState;
    public int downState;
    public int leftState;
    public int rightState;
    public int exitState;
    public long nextFrameTime;
    public long frameStart;
    /**
     * Camera movement per frame in the scrolling screens. It flips between +2 and -2 at either
     * end.
     */
    public int scrollStep;

    /**
     * Single-player style for each round, used cyclically: rounds 1 to 5 use styles 0, 1, 1, 2, 3,
     * and round 6 starts over.
     */
    public static final int roundTypes[] = {
        0, 1, 1, 2, 3
    };
    /**
     * Jump phases: 0 power bar, 1 falling, 2 summary, 5 game over. It is static, like the player
     * and score fields below, so the whole game shares one value.
     */
    public static int jumpPhase = 6;
    public static int roundNumber = 0;
    public static int playerNumber = 1;
    public static int jumpNumber = 0;
    public static int scores[] = new int[4];
    public static int lives[] = new int[4];
    public static int perfectStreaks[] = new int[4];
    public static int jumpScores[] = new int[3];
    public static int ropeLimit = 0;
    public static int trickFlags[] = new int[4];
    /**
     * Offsets of the shirt image for each cat pose 0 to 5. A caught cat with a decoy uses entry 5.
     */
    public static int offsetX[] = {
        12, 12, 15, 15, 8, 10
    };
    public static int offsetY[] = {
        -2, -2, 1, 1, 13, 15
    };
    public boolean gameFinished;
    public String menuItems[];
    public int menuIndex;
    public int randomOffset;

    public static long nextSecond = 0L;
    public int frameCount;

    public int visibleLimit;
    public int scale;
    public int scoreLineY;
    public int markerY;
    public int graphTop;
    public int graphBottom;
    /**
     * The upper and lower bounds of each jump style's height range.
     */
    public int styleMaxHeights[];
    public int styleMinHeights[];
    public int jumpHeight;
    public int jumpStyle;
    public int branchHeights[];
    public int dropState;
    /**
     * Score multiplier for each perfect-streak length. The streak stops at 10, the last index.
     */
    public static final int multipliers[] = {
        1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024
    };
    public int catX;
    public int catDefaultX;
    public int catHeight;
    public int catSpeed;
    public int pose;
    /**
     * Cat stages: 0 not started, 1 falling, 2 first rebound, 3 second rebound, 4 landed, 5 caught.
     */
    public int jumpStage;
    public int bonusFlag;
    public int pullDirection;
    public int ropeTopX;
    public int ropeAnchorY;
    public int ropeTargetY;
    public int ropeSway;
    public Point ropePoints[];
// power bar
    public int ropeLength;
    public int stretchedLength;
    /**
     * Height in cm at which the stretched rope stops the cat, as updatePowerBar sets it. Below 40
     * the cat is caught.
     */
    public int minHeight;
    public int powerCurve[];
    public int powerOffsets[];
    public int powerIndex;
    public int powerOffsetIndex;
    public int powerValue;
    public int greenThreshold;
    public int redThreshold;
    public int powerState;
    public int barX;
// hud
    public int jumpScore;
    public String scoreText;
    public String jumpComments[] = {
        "Dangerous!!!", "Craaazzzzy!!", "Purrfect!", "Leap of faith!", "Bungee Master!", "2-jump combo!!", "Three in a row!", "Triple jump hero!", "You get a Tee-shirt!", "4-jump-mega-combo", 
        "You're amazing!", "WOW - keep it up!", "5 jump combo crazy", "Mad bungee master!", "Bungee God!!!", "Long-distance no.!"
    };
    public String fallMessages[] = {
        "Stinky got you!", "That's gotta hurt.", "You're cat-food!", "The fur is flying!"
    };
    public String zeroMessages[];
    public String highMessages[];
    public String midMessages[];
    public String lowMessages[];
    public String trickMessages[] = {
        "T-Shirt decoy!", "Saved by a T!", "Stinky got confused!", "Super T-Shirt!"
    };
    public int commentIndex;
    public int messageIndex;
    public int splashX[];
    public int splashY[];
    public int splashFrame[];
    public int splashActive[];
    public int comboCount;
    /**
     * Birds are static and keep moving on the menu and setup screens, where runFrame also calls
     * updateBirds.
     */
    public static int birdX[] = new int[15];
    public static int birdY[] = new int[15];
    public static int birdFrame = 0;
    public static int birdScore = 0;
    public int lastPoints;
    public int popupX;
    public int popupY;
    public int popupAge;
    public boolean popupVisible;
    public int armStep;
    public boolean armActive;
    public int armDirection;
    public int armHeights[];
}
