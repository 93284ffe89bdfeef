package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

import java.io.IOException;

/**
 * Native peer for all gauges. Defines incremental and continuous gauges.
 */
class GaugePeer extends ItemPeer {

    // The height of a non continuous gauge.
    static final int GAUGE_ITEM_HEIGHT = Font.getDefaultFont().getHeightImpl();

    // The height of a continuous gauge is twice as high so that the animation can fit nicer.
    static final int CONTINUOUS_GAUGE_ITEM_HEIGHT = GAUGE_ITEM_HEIGHT * 2;

    // The preferred width of a gauge Item.
    static final int GAUGE_ITEM_WIDTH = Device.getDisplayWidth() / 2;

    // Horizontal/Vertical smallest margin for any gauge and padding between its arrows and the gauge component.
    static final int V_PADDING = 2, TOTAL_V_PADDING = 2 * V_PADDING;
    static final int H_PADDING = 2, TOTAL_H_PADDING = 2 * H_PADDING;

    // Since we use the above margins on all sides for drawing the gauge, all dimensions are offset relative to them.

    // The width of the interactive gauge's arrows.
    static final int ARROW_WIDTH = (GAUGE_ITEM_HEIGHT - 4);

    // The interactive gauge and its value heights.
    static final int GAUGE_HEIGHT = GAUGE_ITEM_HEIGHT - 4;
    static final int GAUGE_VALUE_HEIGHT = GAUGE_HEIGHT - 2;

    // The X coordinate of the gauge's left side.
    static final int GAUGE_X = (TOTAL_H_PADDING + ARROW_WIDTH);
    // The X coordinate of a constant value field.
    static final int NON_INTERACTIVE_GAUGE_X = V_PADDING;

    // The x coordinate of the gauge's value's x-coordinate.
    static final int GAUGE_VALUE_X = GAUGE_X + 1;

    // The Y coordinate of the gauge's top side.
    static final int GAUGE_Y = V_PADDING;

    // The Y coordinate of the gauge's value's y-coordinate. This depends on the item content's y.
    static final int GAUGE_VALUE_Y = GAUGE_Y + 1;

    //  The x,y coordinates and other stuff about the interactive gauge's arrows
    static final int ARROW_X = GAUGE_X - V_PADDING;
    static final int V_MIDPOINT = V_PADDING + (GAUGE_HEIGHT / 2);
    static final int ARROW_BOTTOM = V_PADDING + GAUGE_HEIGHT - 1;

    // the faded white color that a gauge's write space is painted with when > 0%
    static final int GAUGE_BACKGROUND_RGB = 0x00e5e5e5;
    // the blue color that a gauge's value is painted with
    static final int GAUGE_FOREGROUND_RGB = 0x00b0b0ff;

    static final int MAX_INCREMENTAL_ANIMATION_STATE = 10;

    static Image[] gHourglassImages = new Image[4];
    static Image gGaugeImage = null;

    static boolean gHourglassLoaded = false;
    static boolean gGaugeImageLoaded = false;

    static final String INCREMENTAL_GAUGE_FILE = "images/gauge.png";
    static final String CONTINUOUS_GAUGE_FILE = "images/hourglass";

    // Load all the hourglass images if it hasn't been done already and they all exist
    static void loadHourglassImages() {
        if (!gHourglassLoaded) {
            // The flag is set before loading, so a failed load is never retried on later paints.
            gHourglassLoaded = true;
            int i = 0;
            try {
                for (i = 0; i < gHourglassImages.length; i++) {
                    gHourglassImages[i] = Image.createImage(CONTINUOUS_GAUGE_FILE + (i + 1) + ".png");
                }
            } catch (IOException ioe) {
                // i still holds the index of the file that failed, so the message names it.
                System.err.println ("Image file '" + CONTINUOUS_GAUGE_FILE + (i + 1) + ".png' not found");
                // Disposes and clears only the images loaded before the failure, leaving slot 0
                // null. paint() takes that null as the sign to draw the hourglass by hand.
                for (int j = 0; j < i; j++) {
                    gHourglassImages[j].dispose();
                    gHourglassImages[j] = null;
                }
            }
        }
    }
    
    // Load the incremental gauge image if it hasn't been done already
    static void loadIncrementalGaugeImage() {
        if (!gGaugeImageLoaded) {
            // Set first so a missing file is only reported once; gGaugeImage then stays null and
            // paint() falls back to paintIncremental().
            gGaugeImageLoaded = true;
            try {
                gGaugeImage = Image.createImage(INCREMENTAL_GAUGE_FILE);
            } catch (IOException ioe) {
                System.err.println ("Image file '" + INCREMENTAL_GAUGE_FILE + "' not found");
            }
        }
    }

    // Stores the actual (aka, current) width of an non continuous gauge
    int fGaugeWidth = 0;

    // The width that the highlight box drawn when the Item has traversal focus should be.
    int fHighlightBoxWidth = 0;

    // The value of filled portion of the x coordinate of the constant value rect
    int fGaugeValueWidth = 0;

    // The x coordinate of the interactive gauge's top arrow
    int fArrow2X = 0;

    // the previous gauge value: used for comparison when gauge set internally to send state changed
    int fOldGaugeValue;

    // used to remember where we are animation wise during incremental drawing
    int fIncrementalAnimationState = 0;

    // used to remember where we are animation wise during continuous drawing
    int fContinuousAnimationState = 0;

    // The parent Gauge in the model
    Gauge fGauge;

    // For updating left and right arrows on the interactive gauge
    GaugeThread fGaugeThread;

    // Indicates whether the owner Item has traversal focus in its Form.
    boolean fHighlighted = false;

    // Indicates whether the pointer was released after being pressed in one of the interactive Gauge's arrows
    boolean fLeftPressed = false;
    boolean fRightPressed = false;

    int fHourglassX;
    /**
     * The y of the hourglass, drawn or imaged, in paint().
     */
    static final int HOURGLASS_Y = 2;

    // Size the hourglass and cache coors that change based on items inheritied size
    int fHourglassW;
    int fHourglassH;
    int fHourglassX1;
    int fHourglassX2;
    int fHourglassX3;
    int fHourglassX4;
    int fHourglassX5;
    int fHourglassX6;
    int fHourglassY1;
    int fHourglassY15;
    int fHourglassY2;
    int fHourglassY3;
    int fHourglassY4;
    int fHourglassY45;
    int fHourglassY5;
    int fHourglassY6;

    /**
     * Create a new gauge, and a bunch of gauge specific cached vars.
     *
     * @param  Gauge gauge  The parent Gauge in the model.
     */
    GaugePeer(Gauge gauge) {
        super(gauge);
        fGauge = gauge;
        fGauge.fPeer = this;

        // Create and start the continuous gauge thread
        if (isContinuousRunning()) {
            startGaugeThread(false);
        }
    }

    /**
     * Destroy the gauge and stop it the gauge thread in case it's running.
     */
    void dispose () {
        // The thread is stopped before the model link is cleared.
        stopGaugeThread();
        
        fGauge.fPeer = null;
    }

    /**
     * Start the gauge's thread.
     */
    void startGaugeThread(boolean direction) {
        fGaugeThread = new GaugeThread(this);
        fGaugeThread.fDirection = direction;
        fGaugeThread.start();
    }

    /**
     * Stop the gauge's thread.
     */
    void stopGaugeThread() {
        if (fGaugeThread != null) {
            synchronized (fGaugeThread) {
                fGaugeThread.fRunning = false;
                fGaugeThread.notify();
                // Cleared so the next start creates a fresh thread; the old one exits after its
                // sleep or when woken by this notify.
                fGaugeThread = null;
            }
        }
    }

    /**
     * Suspend the gauge's thread.
     */
    void suspendGaugeThread() {
        if (fGaugeThread != null) {
            fGaugeThread.fSuspended = true;
        }
    }

    /**
     * Resume the gauge's thread.
     */
    void resumeGaugeThread() {
        if (fGaugeThread != null && fGaugeThread.fSuspended) {
            // Cleared before notify so the woken thread re-enters its stepping loop instead of
            // waiting again.
            fGaugeThread.fSuspended = false;
            synchronized (fGaugeThread) {
                fGaugeThread.notify();
            }
        }
    }

    /**
     * Called when the MaxValue is reset in the parent Gauge.
     * Resets the width of the gauge appropriately.
     */
    void newMaxValue(int maxValue) {
        // Only gauges that are not indefinite have their value widths affected by a max value change
        if (!indefiniteGaugeStylesApply()) {
            // Leaving the indefinite style also stops the thread, since with no continuous value
            // to animate its loop would fall through to the arrow branch and, with direction
            // false, lower the value every 300 ms.
            stopGaugeThread();
            setGaugeValueWidth();
        }
        repaintOrGrow();
    }

    /**
     * Called when the Value is reset in the parent Gauge.
     * Handles continuous gauge amimation stages and calls
     * setGaugeValueWidth to resize the gauge appropriately.
     */
    void newValue(int value) {
        // Update the amimation stage if an indefinite gauge or set the gauge's value's width adjusted
        // based on the new value.
        if (indefiniteGaugeStylesApply()) {
            if (value == Gauge.INCREMENTAL_UPDATING) {
                stopGaugeThread();
                // Each INCREMENTAL_UPDATING call advances one frame, so the state cycles through
                // 0..9.
                if (++fIncrementalAnimationState >= MAX_INCREMENTAL_ANIMATION_STATE) {
                    fIncrementalAnimationState = 0;
                }
            } else if (value == Gauge.CONTINUOUS_RUNNING) {
                // Starts a thread only if none is running, so repeated CONTINUOUS_RUNNING values
                // never run two animators at once.
                if (fGaugeThread == null || !fGaugeThread.fRunning) {
                    // Start the continuous gauge thread.
                    startGaugeThread(false);
                }
            } else {
                stopGaugeThread();
            }
        } else {
            setGaugeValueWidth();
        }
        repaintOrGrow();
    }

    /**
     * A gauge that became continuous needs the room of the hourglass: the item is laid out
     * again. Otherwise it is only painted again.
     */
    void repaintOrGrow() {
        if (fHeight < getMinContentHeight()) {
            invalidate();
        } else {
            repaint();
        }
    }

    /**
     * This method calculates the dimensions of a gauge which
     * must changed when the displayable is resized.
     */
    void sizeChanged(int w, int h) {
        // If we are continuous, then our dimensions will vary with our width, not height
        fGaugeWidth = fWidth - 2 * GAUGE_X;
        fHighlightBoxWidth = fWidth;
        fArrow2X = GAUGE_X + fGaugeWidth + V_PADDING - 1;
        // The value width depends on fGaugeWidth, so it is recomputed after it.
        setGaugeValueWidth();
        recalculateHourglassValues();
    }

    /**
     * This non continuous gauge's value width base on
     * its position between the max and min value.
     */
    void setGaugeValueWidth() {
        // If the max value is indefinite, the value fills the whole internal width.
        if (fGauge.fMax == Gauge.INDEFINITE) {
            fGaugeValueWidth = fGaugeWidth - 2;
        } else if (fGauge.fInteractive) {
            // Multiplies before dividing so small values don't truncate to 0. With fGaugeWidth 88,
            // value 3 and max 10 the fill is 86 * 3 / 10 = 25. fMax must be nonzero here, since
            // INDEFINITE is handled above.
            fGaugeValueWidth = (fGaugeWidth - 2) * fGauge.fValue/fGauge.fMax;
        } else {
            fGaugeValueWidth = (fWidth  - TOTAL_H_PADDING - 1) * fGauge.fValue/fGauge.fMax;
        }
    }

    private void paintIncremental(Graphics g) {
        // Offset our hash marks based on the animation state
        int offset = (fGauge.fValue == Gauge.INCREMENTAL_UPDATING) ? fIncrementalAnimationState: 0;
        // Hash marks are 3 px wide every 5 px, shifted right by the frame (0..9) to animate.
        g.drawRect(GAUGE_X, GAUGE_Y, fGaugeWidth - 1, GAUGE_HEIGHT - 1);
        int limit = fGaugeWidth + GAUGE_X - 2;
        for (int i = GAUGE_VALUE_X + offset; i < limit; i += 5) {
            g.fillRect(i, GAUGE_VALUE_Y, 3, GAUGE_VALUE_HEIGHT);
        }
    }

    // Draw our own hourglass
    private void paintHourglass(Graphics g) {
        // Frame 3 is the hourglass on its side, so its outline uses the rotated coordinates.
        if (fContinuousAnimationState != 3) {
            g.drawLine(fHourglassX1, HOURGLASS_Y, fHourglassX5, fHourglassY6);
            g.drawLine(fHourglassX5, HOURGLASS_Y, fHourglassX1, fHourglassY6);
            g.drawLine(fHourglassX1, HOURGLASS_Y, fHourglassX5, HOURGLASS_Y);
            g.drawLine(fHourglassX1, fHourglassY6, fHourglassX5, fHourglassY6);
        } else {
            // The hourglass gets turned on it's side so the draw values need to be rotated.
            g.drawLine(fHourglassX, fHourglassY1, fHourglassX6, fHourglassY5);
            g.drawLine(fHourglassX, fHourglassY5, fHourglassX6, fHourglassY1);
            g.drawLine(fHourglassX, fHourglassY1, fHourglassX, fHourglassY5);
            g.drawLine(fHourglassX6, fHourglassY1, fHourglassX6, fHourglassY5);
        }
        switch (fContinuousAnimationState) {
        case 0:
            g.fillTriangle(fHourglassX1, HOURGLASS_Y, fHourglassX5, HOURGLASS_Y, fHourglassX3, fHourglassY3);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(fHourglassX3, fHourglassY3, fHourglassX3, fHourglassY6);
            g.setStrokeStyle(Graphics.SOLID);
            break;
        case 1:
            g.fillTriangle(fHourglassX2, fHourglassY15, fHourglassX4, fHourglassY15, fHourglassX3, fHourglassY3);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(fHourglassX3, fHourglassY3, fHourglassX3, fHourglassY45);
            g.setStrokeStyle(Graphics.SOLID);
            g.fillTriangle(fHourglassX3, fHourglassY45, fHourglassX2, fHourglassY6, fHourglassX4, fHourglassY6);
            break;
        case 2:
            g.fillTriangle(fHourglassX3, fHourglassY3, fHourglassX1, fHourglassY6, fHourglassX5, fHourglassY6);
            break;
        case 3:
            // Rotated hourglass.
            g.fillTriangle(fHourglassX, fHourglassY1, fHourglassX, fHourglassY5, fHourglassX3, fHourglassY3);
            break;
        }
    }

    protected void paint(Graphics g) {
        // Centres the bar vertically in a taller item. With a font height of 16 GAUGE_HEIGHT is
        // 12, so an item of height 24 gets (24 - 12 - 4) / 2 = 4.
        int gaugeYAdd = (fHeight - GAUGE_HEIGHT - TOTAL_V_PADDING) / 2;
        // Paint the item background
        g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
        g.fillRect(0, 0, fWidth, fHeight);

        g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);

        // Draw a rect around the view if it's in a traversed form.
        if (fHighlighted) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(0, 0, fHighlightBoxWidth - 1, fHeight - 1);
            g.setStrokeStyle(Graphics.SOLID);
        }

        // Non-interactive gauges with an indefinite max value are animated.
        if (indefiniteGaugeStylesApply()) {
            if (isContinuous()) {
                loadHourglassImages();
                if (gHourglassImages[0] != null) {
                    // Guards the index into the four-element image array.
                    if (fContinuousAnimationState < 4) {
                        g.drawImage(gHourglassImages[fContinuousAnimationState], fHourglassX1, HOURGLASS_Y, 0);
                    }
                } else {
                    paintHourglass(g);
                }
            } else {
                // Wave animation directly relates to the max value
                loadIncrementalGaugeImage();
                if (gGaugeImage != null) {
                    int oldWidth, oldHeight;
                    // Multiplies before dividing; with fWidth 120 and state 3 the image shifts 120
                    // * 3 / 10 = 36 px.
                    int offset = fGauge.fValue == Gauge.INCREMENTAL_UPDATING ? fWidth * fIncrementalAnimationState / MAX_INCREMENTAL_ANIMATION_STATE : 0;
                    oldWidth = g.getClipWidth();
                    oldHeight = g.getClipHeight();
                    // Shrinks the clip so the shifted image can't spill over the right and bottom
                    // padding; the original size is restored right after.
                    g.setClip(g.getClipX(), g.getClipY(), oldWidth - H_PADDING, oldHeight - V_PADDING);
                    g.drawImage(gGaugeImage, H_PADDING + offset, V_PADDING, 0);
                    g.setClip(g.getClipX(), g.getClipY(), oldWidth, oldHeight);
                    g.setColor(GAUGE_FOREGROUND_RGB);
                    // Left of the image is painted as progress, right of it as background, so the
                    // moving image reads as the front of the bar.
                    g.fillRect(H_PADDING, V_PADDING, offset, fHeight - TOTAL_V_PADDING - 1);
                    g.setColor(GAUGE_BACKGROUND_RGB);
                    int imageWidth = gGaugeImage.getLayoutWidth();
                    g.fillRect(H_PADDING + offset + imageWidth, V_PADDING, fWidth - (TOTAL_H_PADDING + offset + imageWidth), fHeight - TOTAL_V_PADDING - 1);
                    g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BORDER_RGB);
                    g.drawRect(H_PADDING, V_PADDING, fWidth - TOTAL_H_PADDING - 1, fHeight - TOTAL_V_PADDING - 1);
                } else {
                    paintIncremental(g);
                }
            }
        } else { // Else we can just use the rounded rect and valued rects that we prefer
            // The caller's color is restored at the end of this branch.
            int oldColor = g.getColor();
            g.setColor(GAUGE_BACKGROUND_RGB);
            if (fGauge.fInteractive) {
                // No layout on a guage, so this is the only spot that matters
                g.fillPlatformRoundRect(GAUGE_X + 1, V_PADDING + gaugeYAdd, fGaugeWidth - 2, GAUGE_HEIGHT - 1, GAUGE_HEIGHT, GAUGE_HEIGHT);
                g.setColor(GAUGE_FOREGROUND_RGB);
                g.fillPlatformRoundRect(GAUGE_VALUE_X, GAUGE_VALUE_Y + gaugeYAdd, fGaugeValueWidth, GAUGE_VALUE_HEIGHT, GAUGE_VALUE_HEIGHT, GAUGE_HEIGHT);
                g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BORDER_RGB);
                g.drawPlatformRoundRect(GAUGE_X, GAUGE_Y + gaugeYAdd, fGaugeWidth - 1, GAUGE_HEIGHT - 1, GAUGE_HEIGHT, GAUGE_HEIGHT);

                // Left arrow outline
                g.drawPlatformRoundRect(ARROW_X - ARROW_WIDTH, V_PADDING + gaugeYAdd, ARROW_WIDTH - 1, ARROW_WIDTH - 1, ARROW_WIDTH - 1, ARROW_WIDTH - 1);
                // Fill in the center line on the left arrow.
                g.drawLine(ARROW_X - ARROW_WIDTH + 2, V_PADDING + gaugeYAdd + ARROW_WIDTH / 2, ARROW_X - 3, V_PADDING + gaugeYAdd + ARROW_WIDTH / 2);

                // Right arrow outline
                g.drawPlatformRoundRect(fArrow2X + 1, V_PADDING + gaugeYAdd, ARROW_WIDTH - 1, ARROW_WIDTH - 1, ARROW_WIDTH - 1, ARROW_WIDTH - 1);
                // Fill in the horizontal center line on the right arrow.
                g.drawLine(fArrow2X + V_PADDING + 1, V_PADDING + gaugeYAdd + ARROW_WIDTH / 2, fArrow2X + ARROW_WIDTH - 2, V_PADDING + gaugeYAdd + ARROW_WIDTH / 2);
                // Fill in the vertical center line on the right arrow.
                g.drawLine(fArrow2X + ARROW_WIDTH / 2 + 1, V_PADDING + gaugeYAdd + 2, fArrow2X + ARROW_WIDTH / 2 + 1, V_PADDING + gaugeYAdd + ARROW_WIDTH - 3);

            } else {
                // Non-interactive gauge
                g.fillPlatformRoundRect(NON_INTERACTIVE_GAUGE_X, V_PADDING + gaugeYAdd, fWidth - TOTAL_H_PADDING - 1, GAUGE_HEIGHT - 1, GAUGE_HEIGHT, GAUGE_HEIGHT);
                g.setColor(GAUGE_FOREGROUND_RGB);
                g.fillPlatformRoundRect(NON_INTERACTIVE_GAUGE_X, GAUGE_VALUE_Y + gaugeYAdd, fGaugeValueWidth, GAUGE_VALUE_HEIGHT, GAUGE_VALUE_HEIGHT, GAUGE_HEIGHT);
                g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BORDER_RGB);
                g.drawPlatformRoundRect(NON_INTERACTIVE_GAUGE_X - 1, V_PADDING + gaugeYAdd, fWidth - TOTAL_H_PADDING, GAUGE_HEIGHT - 1, GAUGE_HEIGHT, GAUGE_HEIGHT);
            }
            g.setColor(oldColor);
        }

    }

    /**
     * This method calculates the dimensions of the hourglass
     * which must changed when the gauge item is resized.
     */
    void recalculateHourglassValues() {
        // A square box centred horizontally; points sit at sixths, quarters, thirds and halves of
        // its side. With a font height of 16 the side is 28, so fHourglassX3 is fHourglassX + 14
        // and fHourglassY3 is 2 + 14 = 16.
        fHourglassW = CONTINUOUS_GAUGE_ITEM_HEIGHT - 4;
        fHourglassH = fHourglassW;
        fHourglassX = (fWidth - fHourglassW) / 2;

        fHourglassX1 = fHourglassX + fHourglassW / 6;
        fHourglassX2 = fHourglassX + fHourglassW / 3;
        fHourglassX3 = fHourglassX + fHourglassW / 2;
        fHourglassX4 = fHourglassX + fHourglassW * 2 / 3;
        fHourglassX5 = fHourglassX + fHourglassW * 5 / 6;
        fHourglassX6 = fHourglassX + fHourglassW;

        fHourglassY1 = HOURGLASS_Y + fHourglassH / 6;
        fHourglassY15 = HOURGLASS_Y + fHourglassH / 4;
        fHourglassY2 = HOURGLASS_Y + fHourglassH / 3;
        fHourglassY3 = HOURGLASS_Y + fHourglassH / 2;
        fHourglassY4 = HOURGLASS_Y + fHourglassH * 2 / 3;
        fHourglassY45 = HOURGLASS_Y + fHourglassH * 3 / 4;
        fHourglassY5 = HOURGLASS_Y + fHourglassH * 5 / 6;
        fHourglassY6 = HOURGLASS_Y + fHourglassH;
    }

    /**
     * Return true if max value of this gauge is set to Gauge.INDEFINITE
     * and the gauge is not an interactive gauge.
     *
     * @return boolean true when gauge is either incremenetal or continuous.
     */
    boolean indefiniteGaugeStylesApply() {
        // Interactive gauges always draw as a bar, even with an INDEFINITE max.
        if (fGauge.fMax == Gauge.INDEFINITE && !fGauge.fInteractive) {
            return true;  //incremental or continuous gauge
        }
        return false;
    }

    /**
     * Return true if fValue is Gauge.CONTINUOUS_IDLE or Gauge.CONTINUOUS_RUNNING.
     *
     * @return boolean true when gauge is continuous.
     */
    boolean isContinuous() {
        if (fGauge.fValue == Gauge.CONTINUOUS_IDLE || fGauge.fValue == Gauge.CONTINUOUS_RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * Return CONTINUOUS_GAUGE_ITEM_HEIGHT if the gauge is continuous. This is to give
     * the showing of the hourglass animations more room.
     *
     * @return int the minimum height to render this gauge.
     */
    int getMinContentHeight() {
        // Only an indefinite, non-interactive continuous gauge takes the double height for the
        // hourglass.
        if (indefiniteGaugeStylesApply() && isContinuous()) {
            return CONTINUOUS_GAUGE_ITEM_HEIGHT;
        }
        return GAUGE_ITEM_HEIGHT;
    }

    /**
     * Return a constant value GAUGE_ITEM_WIDTH which is usually about half the devices width.
     *
     * @return int The min width this gauge item should be rendered at.
     */
    int getMinContentWidth() {
        return GAUGE_ITEM_WIDTH;
    }

    void keyPressed(int keyCode) {
        // nothing to do unless the gauge is interactive
        if (!fGauge.fInteractive) {
            return;
        }
        int oldValue = fGauge.fValue;
        switch (CustomItemPeer.getGameAction(keyCode)) {
            case Canvas.LEFT:
            {
                fGauge.setValue(fGauge.fValue - 1);
                break;
            }
            case Canvas.RIGHT:
            {
                fGauge.setValue(fGauge.fValue + 1);
                break;
            }
            default:
            {
                return;
            }
        }
        // Gauge.setValue clamps to the range, so at a bound the value stays put and no change is
        // reported.
        if (fGauge.fValue != oldValue) {
            fGauge.notifyStateChanged();
        }
    }

    void keyRepeated(int keyCode) {
        // A held key steps one unit per repeat.
        keyPressed(keyCode);
    }

    void pointerPressed(int x, int y) {
        // the gauge is painted centred in a taller item
        y -= (fHeight - GAUGE_HEIGHT - TOTAL_V_PADDING) / 2;
        if (fGauge.isInteractive()) {
            // Kept for the whole press, drag and release, so release reports one change for a held
            // arrow.
            fOldGaugeValue = fGauge.fValue;

            // The arrows are tested before the gauge body because the hit ranges share their edge
            // columns; x == gaugeRight counts as the right arrow.
            if (isInLeftArrowField(x, y)) {
                decrementGaugeValue();
                fLeftPressed = true;
                // The press steps once at once; the thread sleeps 300 ms before each further step,
                // and true means increment.
                startGaugeThread(false);
            } else if (isInRightArrowField(x, y)) {
                incrementGaugeValue();
                fRightPressed = true;
                startGaugeThread(true);
            } else if (handleOnGaugePress(x, y)) {
                if (fGauge.fValue != fOldGaugeValue) {
                    fGauge.notifyStateChanged();
                }
            }
        }
    }

    void pointerDragged(int x, int y) {
        y -= (fHeight - GAUGE_HEIGHT - TOTAL_V_PADDING) / 2;
        if (fGauge.isInteractive()) {
            // if in the left and it was once pressed
            if (((fLeftPressed && isInLeftArrowField(x, y)) ||
                // of in the right one and it was once pressed
                 (fRightPressed && isInRightArrowField(x, y)))) {
                // Resume our gauge thread cause we're in business
                resumeGaugeThread();
            } else if (handleOnGaugePress(x, y)) {
                // The drag sets the value, so a held arrow no longer steps it.
                suspendGaugeThread();
                if (fGauge.fValue != fOldGaugeValue) {
                    fGauge.notifyStateChanged();
                }
            } else if (fGaugeThread != null) {
                // If the user drags out of a gauge arrow we should stop it.
                suspendGaugeThread();
            }
        }
    }

    void pointerReleased(int x, int y) {
        // An interactive gauge's thread runs only while an arrow is held; release ends it and
        // reports the held arrow's net change once. A continuous gauge's thread keeps running.
        if (fGauge.isInteractive() && fGaugeThread != null) {
            stopGaugeThread();
            fRightPressed = false;
            fLeftPressed = false;
            if (fGauge.fValue != fOldGaugeValue) {
                fGauge.notifyStateChanged();
            }
        }
    }

    /**
     * This function will handle a pointer press that may have occurred over
     * the gauge and increment or decrement the gauge's value accordingly.
     * @param int x The x coordinate of the pointer press
     * @param int y The y coordinate of the pointer press
     * @return boolean true if care is taken of the event, false otherwise.
     */
    boolean handleOnGaugePress(int x, int y) {
        int gaugeLeft = V_PADDING + ARROW_WIDTH;
        int gaugeRight = fWidth - ARROW_WIDTH - V_PADDING;
        if (y >= GAUGE_Y && y < GAUGE_Y + GAUGE_HEIGHT && x <= gaugeRight && x >= gaugeLeft) {
            int gaugeWidth = gaugeRight - gaugeLeft;
            // Figure out where we should set the value based on the x coordinate and value increment value 
            int halfIncrementWidth = gaugeWidth / fGauge.getMaxValue() / 2;
            // Maps x to a step, rounded to the nearest one by adding half a step's width first.
            // With fWidth 120 and ARROW_WIDTH 12, gaugeLeft is 14 and gaugeWidth 92; with max 10
            // the half step is 92 / 10 / 2 = 4, so x = 60 gives 10 * 50 / 92 = 5. When max exceeds
            // about half the width the half step is 0 and positions only truncate.
            int newGaugeValue = fGauge.getMaxValue() * (x + halfIncrementWidth - gaugeLeft) / gaugeWidth;
            fGauge.setValue(newGaugeValue);
            return true;
        }
        return false;
    }

    /**
     * Return true if x and y coordinate occur in the right interactive gauge arrows,
     * false otherwise.
     * @param int x The x coordinate that the given of the pointer press.
     * @param int y The y coordinate that the given of the pointer press.
     * @return boolean true if x,y is in the right arrow field, false otherwise
     */
    boolean isInRightArrowField(int x, int y) {
        // With fWidth 120 the right arrow is hit for x in 106..117; the left arrow below covers
        // 2..13.
        if (y >= GAUGE_Y && y < GAUGE_Y + GAUGE_HEIGHT && 
            x >= (fWidth - ARROW_WIDTH - V_PADDING) && x < (fWidth - V_PADDING)) {
            return true;
        }
        return false;
    }

    /**
     * Return true if x and y coordinate occur in the left interactive gauge arrows,
     * false otherwise.
     * @param int x The x coordinate that the given of the pointer press.
     * @param int y The y coordinate that the given of the pointer press.
     * @return boolean true if x,y is in the left arrow field, false otherwise
     */
    boolean isInLeftArrowField(int x, int y) {
        if (y >= GAUGE_Y && y < (GAUGE_Y + GAUGE_HEIGHT) && 
            x >= NON_INTERACTIVE_GAUGE_X && x < (NON_INTERACTIVE_GAUGE_X + ARROW_WIDTH)) {
            return true;
        }
        return false;
    }

    static class GaugeThread extends Thread {
        boolean fRunning;
        boolean fSuspended;
        boolean fDirection;
        final GaugePeer gaugePeer;
        
        GaugeThread (GaugePeer peer) {
            gaugePeer = peer;
            fRunning = true;
            fSuspended = false;
        }

        public void run () {
            while (fRunning) {
                try {
                    // Flags are rechecked after each sleep because stop or suspend may arrive
                    // while it sleeps.
                    while (!fSuspended) {
                        Thread.sleep(300);

                        // exit if we've shut down
                        if (!fRunning) {
                            return;
                        }

                        // if we've been suspended, exit the inner loop and wait
                        if (fSuspended) {
                            break;
                        }

                        // double ensure we're a continuous running 
                        if (gaugePeer.isContinuousRunning()) {
                            // Switch between the four hourglass animation indices between 0 and 3
                            if (++gaugePeer.fContinuousAnimationState >= 4) {
                                gaugePeer.fContinuousAnimationState = 0;
                            }
                            // Only the animation repaint takes the library lock; arrow steps
                            // repaint through setValue.
                            synchronized (Device.gLibraryLock) {
                                gaugePeer.repaint();
                            }
                        } else // or an interaction gauge
                        if (fDirection) {
                            gaugePeer.incrementGaugeValue();
                        } else {
                            gaugePeer.decrementGaugeValue();
                        }
                    }
                    // Waits on its own monitor, the one stop and resume notify under, unless
                    // resumed or stopped already.
                    synchronized(this) {
                        if (fSuspended && fRunning) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // Ignored
                }
            }
        }
    }

    boolean isContinuousRunning() {
        if (indefiniteGaugeStylesApply() && fGauge.fValue == Gauge.CONTINUOUS_RUNNING) {
            return true;  //continuous gauge
        }
        return false;
    }

    void incrementGaugeValue() {
        fGauge.setValue(fGauge.getValue() + 1);
    }

    void decrementGaugeValue() {
        fGauge.setValue(fGauge.getValue() - 1);
    }

    boolean traverse(int direction, int viewWidth, int viewHeight, int[] visibleRectangle, int x, int y) {
        // set the rect parameters -- all gauge items are always entirely visible
        visibleRectangle[0] = 0;
        visibleRectangle[1] = 0;
        visibleRectangle[2] = viewWidth;
        visibleRectangle[3] = viewHeight;

        // traversing into this item for the first time
        if (!hasFocus()) {
            // The first traversal only takes focus and leaves the value unchanged.
            fHighlighted = true;
            repaint();
            return true;
        }

        // traversing within the item
        if (fGauge.isInteractive()) {
            switch (direction) {
            case Canvas.LEFT:
                // device key code for left
                keyPressed(-3);
                return true;
            case Canvas.RIGHT:
                // device key code for right
                keyPressed(-4);
                return true;
            }
        }

        // left/right navigation for static/continuous/incremental gauge is handled by the ItemComponent
        return false;
    }

    void traverseOut() {
        fHighlighted = false;

        // paint the formatted value string without the highlight box
        repaint();
    }

    int getPrefContentWidth() {
        int dWidth = fItemComponent.fDisplayablePeer.fContentBounds.width;

        // default mode: the contents goes on the next line
        if (fItemComponent.fLabelComponent != null) {
            // 3 px is kept between label and content; with a 240 px content width and an 80 px
            // label, 157 px is returned if it exceeds the minimum of half the display width.
            int remainingPixels = dWidth - fItemComponent.fLabelComponent.fWidth - 3;

            // satisfied at the default label/contents horizontal padding
            if (remainingPixels > getMinContentWidth()) {
                return remainingPixels;
            }

            // default to rendering the contents on the next line
            return dWidth;
        }
        // no label component, so contents can be rendered at full width
        return dWidth;
    }

    // ItemPeer method overrides
    boolean isEditable() {
        return fGauge.isInteractive();
    }

}
