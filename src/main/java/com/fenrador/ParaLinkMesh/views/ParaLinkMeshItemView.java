/*
 * Draws one client's panel on a fixed 960×720 design canvas that is letterboxed into the view's
 * real size, and turns taps on that panel into command strings. The `mode` field picks the screen:
 * mode 1 is a polar radar plot of four 181-slot distance arrays, mode 2 is a question panel with
 * option rows, battery cells and a slider, and mode 3 is a yes/no vote screen. All state lives in
 * public fields, which onDraw reads on every frame. onDraw also stores offsetX, offsetY and
 * viewScale, and isInside uses them to map touch points back into design units. Button hits
 * therefore depend on at least one draw having run. Commands go out through messageSender, tagged
 * with clientID.
 */
package com.fenrador.ParaLinkMesh.views;

import callbacks.SpeakerCallback;
import callbacks.ItemViewCallback;
import callbacks.StringCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrador.ParaLinkMesh.MainActivity;
import com.fenrador.ParaLinkMesh.R;

import java.util.Arrays;

/**
 * A custom View whose drawing and touch handling share one coordinate space, since every shape
 * uses fixed 960×720 design coordinates. The Paint objects are shared between screens and
 * reconfigured before use. A paint's size, alignment or style at any point therefore depends on
 * what the previous draw step left set.
 */
public class ParaLinkMeshItemView extends View {

    /**
     * Point and line width multiplier, stored as text. Every plotted reading parses it, so it must
     * hold a whole number; the stroke width is twice the value.
     */
    public String pointSize ="1";
    /**
     * Radar range in centimetres. Readings above it are clamped onto the outer ring, and mode 1
     * prints it under Max Distance.
     */
    public int maxDistance = 800;
    /**
     * Computed once, when the field is initialised, from the initial maxDistance: 480 / 800 = 0.6
     * design units per centimetre. With the 0.9 factor applied when plotting, 800 cm maps to 0.6 ×
     * 800 × 0.9 = 432, which is exactly radarRadius.
     */
    public float distanceScale = 480f / maxDistance;
  //Display mode polar array for radar end oscilloscope
    public final int maxSamples = 180;
    /**
     * When true, every mode draws the red stop square instead of the green start circle. It also
     * gates the radar plot and needle in mode 1 and drives the blue pulse in mode 3.
     */
    public boolean running = false;
    /**
     * Temperature as text, parsed with Integer.parseInt on every mode 1 draw, so a non-integer
     * string throws inside onDraw.
     */
    public String lunaTemp ="0";
    public int lastAngle = -1;
    public int displayMode=1; //1 dots 2 join 3 changes
    public int batteryLevel=100;
    /**
     * Screen selector read by both onDraw and onTouchEvent: 1 is the radar, 2 the question panel,
     * 3 the yes/no screen. Any other value draws nothing and passes touches straight to View.
     */
    public int mode = 1;
    /**
     * While this is below 2, mode 1 prints Calibrating over the plot whenever a red-array slot
     * holds a reading.
     */
    public int calibrationCount=0;
    public final Paint accentPaint;
    public final Paint textPaint;
    public final Paint gridPaint;
    public String questionText = "";

    /**
     * Set on attach and cleared on detach, so the attach step posts to the handler only once per
     * attachment.
     */
    public boolean attached=false;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Letterbox geometry, rewritten by every onDraw and read by isInside to invert the transform.
     * viewScale stays 0 until the first draw.
     */
    public int viewWidth;
    public int viewHeight;
    public float offsetX;
    public float offsetY;
    public float viewScale;

    /**
     * Distance per whole degree, where the index is the angle. The value 65535 marks an empty
     * slot, which the plot skips. dataMode 0 draws A in red and B in yellow; dataMode 1 draws C in
     * red and D in yellow.
     */
    public final int[] readingsA = new int[maxSamples + 1];
    public final int[] readingsC = new int[maxSamples + 1];
    public final int[] readingsB = new int[maxSamples + 1];
    public final int[] readingsD = new int[maxSamples + 1];

    /**
     * Radar grid divisions: four equally spaced range rings and eight spokes 45 degrees apart.
     */
    public final int ringCount = 4;
    public final int sectorCount = 8;
    public float radarRadius;
    /**
     * Selects which array pair mode 1 plots: 0 uses A and B, 1 uses C and D. Other values plot
     * nothing.
     */
    public int dataMode=0;
    /**
     * Centimetre margin for displayMode 3. A yellow-array reading is drawn only when it differs by
     * more than this from the red-array reading at the same angle.
     */
    public int threshold=0;
    /**
     * Sweep needle angle in degrees. Mode 1 draws it only while running and only when the value
     * lies in 0 to 180.
     */
    public int needleAngle=0;
    /**
     * A value of -π/2 places the mode 3 marker straight above the centre: 480 + cos(-π/2)·75 = 480
     * and 360 + sin(-π/2)·75 = 285, which falls inside the black disc of radius 82.
     */
    public float startAngle = (float) -Math.PI / 2;
    public final float touchX = -1;
    public final float touchY = -1;

    public float needleX;
    public float needleY;
    public final Paint yellowPaint;
    public final Paint redPointPaint;
    public final Paint darkBluePaint;
    public final Paint yellowPointPaint;
    public final Paint greenPaint;
    public final Paint orangePaint;
    public final Paint brownPaint;
    public final Paint darkGreenPaint;
    public final Paint redFillPaint;
    public final Paint redThickPaint;
    public final Paint blackPaint;
    public String clientID="";
    public final Bitmap liteBitmap;
    public final Bitmap secondBitmap;
    public final Bitmap centerBitmap;
    public SpeakerCallback speakerHost;
    public ItemViewCallback clickListener;
    public StringCallback messageSender;
    /**
     * Seven text rows drawn down the centre in mode 2, 50 units apart from y 290 to y 590. The
     * constructor fills them with empty strings so drawText never receives null.
     */
    public final String[] optionLabels = new String[7];
    /**
     * Mode 2 slider position. The marker moves 3 units down per step above 190, so 220 gives y =
     * 572 + 30 × 3 = 662, inside the 571–711 frame.
     */
    public int sliderValue = 700;
    /**
     * Blue channel of the mode 3 panels, with blueRising as its direction. Each mode 3 frame drawn
     * while running moves it by 3 between 6 and 150. The pulse speed therefore follows the redraw
     * rate.
     */
    public int blueLevel = 150;
    public boolean blueRising = true;
    public final Paint titlePaint;
    public final Paint labelPaint;
    public final Paint whitePaint;
    public final Paint blueFillPaint;
    public final Paint smallLabelPaint;
    public final Paint rightSmallPaint;
    /**
     * Vote highlights for mode 3: yes is green, no red, maybe orange and pass teal. Maybe and pass
     * only show when yesNoOnly is false, and stopping from mode 3 clears all four.
     */
    public boolean yesHighlighted = false;
    public boolean noHighlighted = false;
    public boolean maybeHighlighted = false;
    public boolean passHighlighted = false;
    /**
     * When true, the mode 3 area is split into two tall panels; when false, into four quarter
     * panels. The legend button toggles it.
     */
    public boolean yesNoOnly = true;
    public boolean mmWave = false;
    public int delete = 0;
    /**
     * Draws a rectangle from an origin and a size rather than two corners. With fill set, it
     * switches the paint to FILL for one draw and then restores the prior style, so shared stroke
     * paints such as orangePaint keep drawing outlines afterwards.
     */
    public static void drawBox(Canvas canvas, int left, int top, int width, int height, Paint paint, boolean fill) {
        Paint.Style prevStyle = paint.getStyle();
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawRect(left, top, left + width, top + height, paint);
        if (fill) {
            paint.setStyle(prevStyle);
        }
    }

    /**
     * Builds the shared paints and decodes the three bitmaps once per view; the drawing code
     * rescales the bitmaps on each frame. It ends by marking every reading empty and blanking the
     * option labels, both of which onDraw reads without null checks.
     */
    public ParaLinkMeshItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        accentPaint = new Paint();
        accentPaint.setColor(Color.rgb(150,0, 0));
        accentPaint.setStrokeWidth(1f);
        accentPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(8f);
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setColor(Color.rgb(150,150,150));
        gridPaint.setStrokeWidth(1f);
        gridPaint.setStyle(Paint.Style.STROKE);

        yellowPaint = new Paint();
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setStrokeWidth(1f);
        yellowPaint.setStyle(Paint.Style.STROKE);
        redPointPaint = new Paint();
        redPointPaint.setColor(Color.RED);
        redPointPaint.setStrokeWidth(1f);

        darkBluePaint = new Paint();
        darkBluePaint.setColor(Color.rgb(0,0,100));
        darkBluePaint.setStrokeWidth(1f);

        yellowPointPaint = new Paint();
        yellowPointPaint.setColor(Color.YELLOW);
        yellowPointPaint.setStrokeWidth(1f);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.rgb(0,200,0));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(2.0f);

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setColor(Color.rgb(255,165,0));
        orangePaint.setStyle(Paint.Style.STROKE);
        orangePaint.setTextAlign(Paint.Align.LEFT);
        orangePaint.setStrokeWidth(2.0f);

        brownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brownPaint.setColor(Color.rgb(200,100,0));
        brownPaint.setStyle(Paint.Style.STROKE);
        brownPaint.setTextAlign(Paint.Align.LEFT);
        brownPaint.setStrokeWidth(2.0f);

        darkGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkGreenPaint.setColor(Color.rgb(0,100,0));

        darkGreenPaint.setStrokeWidth(1.5f);

        redFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redFillPaint.setColor(Color.RED);
        redFillPaint.setStyle(Paint.Style.FILL);

        redThickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redThickPaint.setColor(Color.RED);
        redThickPaint.setStrokeWidth(3f);
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        blackPaint.setStyle(Paint.Style.FILL);

        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(0,100,0));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(60f);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setTextSize(40f);

        blueFillPaint = new Paint();
        // Starts at the initial blueLevel of 150; drawYesNoScreen rewrites this colour on every
        // frame from the current pulse value.
        blueFillPaint.setColor(Color.rgb(0,0,blueLevel));
        blueFillPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setColor(Color.rgb(0,100,0));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(50f);

        smallLabelPaint = new Paint();
        smallLabelPaint.setColor(Color.rgb(0,100,0));
        smallLabelPaint.setAntiAlias(true);
        smallLabelPaint.setTextAlign(Paint.Align.LEFT);
        smallLabelPaint.setTextSize(20f);

        rightSmallPaint = new Paint();
        rightSmallPaint.setColor(Color.rgb(0,100,0));
        rightSmallPaint.setAntiAlias(true);
        rightSmallPaint.setTextAlign(Paint.Align.RIGHT);
        rightSmallPaint.setTextSize(20f);

        // Load bitmaps
        liteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lite);
        secondBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seconds);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popcorn_question);

        // Initialize cursor position
        needleX = 480;
        // Starts the marker at the design centre, but drawYesNoScreen recomputes needleX and
        // needleY from startAngle on every mode 3 frame.
        needleY = 360;

        clearReadings();
        Arrays.fill(optionLabels, "");
    }



    /**
     * Draws the mode 3 screen: a logo header, a pulsing blue panel grid with vote highlights, the
     * centre image with its marker, the start/stop control and the legend squares. Each call
     * advances the pulse by one step while running, so calling it is not free of side effects.
     */
    public final void drawYesNoScreen(Canvas canvas) {
        canvas.drawRect(0, 0, 960, 720, blackPaint);

        titlePaint.setTextSize(100f);
        titlePaint.setTextAlign(Paint.Align.LEFT);

        int newWidth = 960 / 2;
        // Keeps the logo's aspect ratio at half the canvas width; for example, a 1000×250 source
        // becomes 480×120.
        int newHeight = (int) (newWidth * ((float) liteBitmap.getHeight() / liteBitmap.getWidth()));
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(liteBitmap, newWidth, newHeight, true);
        canvas.drawBitmap(scaledBitmap, 0, 10, null);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(8f);
        textPaint.setTextSize(25f);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setStyle(Paint.Style.STROKE);
        // Drawing the same text twice, first as a thick black stroke and then as a white fill,
        // produces outlined lettering. The same pairing is used for YES, NO, MAYBE and PASS.
        canvas.drawText("L I T E", scaledBitmap.getWidth() -30,90f, textPaint);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        canvas.drawText("L I T E", scaledBitmap.getWidth() -30,90f, textPaint);
        labelPaint.setTextSize(45f);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(clientID, 960-20, scaledBitmap.getHeight()-10, labelPaint);

        // Each rule is drawn on two adjacent rows to make a 2-unit line. These lines use the
        // whitePaint field, because the local whitePaint declared further down only shadows it
        // from that point on.
        canvas.drawLine(20, 110, 940, 110, whitePaint);
        canvas.drawLine(20, 111, 940, 111, whitePaint);
        canvas.drawLine(20, 600, 940, 600, whitePaint);
        canvas.drawLine(20, 601, 940, 601, whitePaint);

        needleX = (float) (480 + Math.cos(startAngle) * 75);
        needleY = (float) (360 + Math.sin(startAngle) * 75);
        // Worked bounce of the pulse: at 150 while rising, +3 gives 153, which is clamped to 150
        // and the direction flips. Falling, 9 becomes 6, then 3, which is clamped to 6 and flips
        // back to rising.
        if(running)
        {
            Paint.Style prevStyle = accentPaint.getStyle();
            accentPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(450, 640, 510, 700, accentPaint);
            accentPaint.setStyle(prevStyle);
            if (blueRising) {
                blueLevel += 3;
                if (blueLevel > 150) {
                    blueLevel = 150;
                    blueRising = false;
                }
            } else {
                blueLevel -= 3;
                if (blueLevel < 6) {
                    blueLevel = 6;
                    blueRising = true;
                }
            }
        }
        else {
            canvas.drawCircle(480, 670, 30, darkGreenPaint);
        }

        // Applies the pulse value before the base panels are filled, so they pick up this frame's
        // step.
        blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));

        // Base panels are filled first and the highlight colours are painted over them. Each
        // highlight then resets blueFillPaint to the pulse colour.
        if (yesNoOnly) {
            canvas.drawRect(20, 120, 475, 590, blueFillPaint); // left
            canvas.drawRect(485, 120, 940, 590, blueFillPaint); // right
        } else {
            canvas.drawRect(20, 120, 475, 350, blueFillPaint);
            canvas.drawRect(485, 120, 940, 350, blueFillPaint);
            canvas.drawRect(20, 360, 475, 590, blueFillPaint);
            canvas.drawRect(485, 360, 940, 590, blueFillPaint);
        }
        if (yesNoOnly)
        {
            if (yesHighlighted) {
                blueFillPaint.setColor(Color.rgb(0, 150, 0));
                canvas.drawRect(20, 120, 475, 590, blueFillPaint); // left
                blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));
            }
            if (noHighlighted) {
                blueFillPaint.setColor(Color.rgb(150, 0, 0));
                canvas.drawRect(485, 120, 940, 590, blueFillPaint); // right
                blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));
            }

            // Every textPaint property is set again here because the header left it right-aligned
            // at size 25.
            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(80f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("YES", 255, 380, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText("YES", 255, 380, textPaint);

            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(80f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("NO", 705, 380, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText("NO", 705, 380, textPaint);
        }
        else
        {
            if (yesHighlighted) {
                blueFillPaint.setColor(Color.rgb(0, 150, 0));
                canvas.drawRect(20, 120, 475, 350, blueFillPaint);
                blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));
            }
            if (noHighlighted) {
                blueFillPaint.setColor(Color.rgb(150, 0, 0));
                canvas.drawRect(485, 120, 940, 350, blueFillPaint);
                blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));
            }
            if (maybeHighlighted) {
                blueFillPaint.setColor(Color.rgb(160, 80, 0));
                canvas.drawRect(20, 360, 475, 590, blueFillPaint);
                blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));
            }
            if (passHighlighted) {
                blueFillPaint.setColor(Color.rgb(0, 110, 110));
                canvas.drawRect(485, 360, 940, 590, blueFillPaint);
                blueFillPaint.setColor(Color.rgb(0, 0, blueLevel));
            }

            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(80f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("YES", 255, 265, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText("YES", 255, 265, textPaint);

            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(80f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("NO", 705, 265, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText("NO", 705, 265, textPaint);

            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(80f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("MAYBE", 255, 495, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText("MAYBE", 255, 495, textPaint);

            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(80f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("PASS", 705, 495, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.LTGRAY);
            canvas.drawText("PASS", 705, 495, textPaint);
        }

        // Clears a disc of radius 82, slightly larger than the 160-unit image's half-width of 80.
        // The half-transparent image therefore sits on black rather than on the panels.
        canvas.drawCircle(480, 360, 82, blackPaint);

        // This local paint shadows the field for the rest of the method and only supplies 50
        // percent alpha for the centre image.
        Paint whitePaint = new Paint();
        whitePaint.setAlpha(128);

        Bitmap centerScaledBitmap = Bitmap.createScaledBitmap(centerBitmap, 160, 160, true);
        canvas.drawBitmap(centerScaledBitmap,
                480 - centerScaledBitmap.getWidth() / 2f,
                360 - centerScaledBitmap.getHeight() / 2f,
                whitePaint);

        // yellowPaint is a yellow stroke paint that mode 1 also uses, so its style and colour are
        // saved here and restored after the magenta marker dot is drawn.
        Paint.Style yellowStyle = yellowPaint.getStyle();
        int yellowColor = yellowPaint.getColor();

        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setColor(Color.rgb(255, 0, 255));
        canvas.drawCircle(needleX, needleY, 4, yellowPaint);

        yellowPaint.setStyle(yellowStyle);
        yellowPaint.setColor(yellowColor);

        // Legend squares in the bottom-right corner: four small colour squares when yesNoOnly is
        // true, two tall green and red bars when it is false. They lie inside the hit box of the
        // toggle button.
        if (yesNoOnly) {
            blueFillPaint.setColor(Color.rgb(0, 150, 0));
            canvas.drawRect(810, 640, 840, 670, blueFillPaint);
            blueFillPaint.setColor(Color.rgb(150, 0, 0));
            canvas.drawRect(850, 640, 880, 670, blueFillPaint);

            blueFillPaint.setColor(Color.rgb(160, 80, 0));
            canvas.drawRect(810, 680, 840, 710, blueFillPaint);
            blueFillPaint.setColor(Color.rgb(0, 110, 110));
            canvas.drawRect(850, 680, 880, 710, blueFillPaint);
        } else {
            blueFillPaint.setColor(Color.rgb(0, 150, 0));
            canvas.drawRect(810, 640, 840, 710, blueFillPaint);
            blueFillPaint.setColor(Color.rgb(150, 0, 0));
            canvas.drawRect(850, 640, 880, 710, blueFillPaint);
        }
    }

    /**
     * Maps the touch from view pixels back into design units using the latest onDraw geometry,
     * then tests a 100×100 box whose top-left corner is (x, y). For example, a 1920×1080 view has
     * viewScale 1.5, offsetX 240 and offsetY 0. A tap at (960, 990) becomes (480, 660), which lies
     * inside the start box at (430, 620). Before the first draw, the division by a viewScale of 0
     * yields infinity or NaN, so every comparison fails and the method returns false.
     */
    public final boolean isInside(int x, int y, MotionEvent event) {
        float touchX = (event.getX() - offsetX) / viewScale;
        float touchY = (event.getY() - offsetY) / viewScale;

        return touchX >= x && touchX <= x + 100 && touchY >= y && touchY <= y + 100;
    }

    /**
     * Marks all 181 slots of every array with 65535, the value the plot treats as empty, so
     * nothing is drawn until readings arrive.
     */
    public final void clearReadings() {
        for (int i = 0; i < maxSamples + 1; i++) {
            readingsA[i] = 65535;
            readingsC[i] = 65535;
            readingsB[i] = 65535;
            readingsD[i] = 65535;
        }
    }

    /**
     * Passes the command together with this view's clientID to the sender. Without a sender the
     * command is dropped.
     */
    public final void sendMessage(String info) {
        if (messageSender != null) {
            messageSender.handle(clientID, info);
        }
    }

    /**
     * Requires speakerHost to be a non-null MainActivity, because the cast and the field read
     * depend on it. QUEUE_FLUSH drops any speech still queued, and "tts1" is the utterance id.
     */
    public final void speak(String data) {
        TextToSpeech tts = ((MainActivity) speakerHost).tts;
        if (tts != null) {
            tts.speak(data, TextToSpeech.QUEUE_FLUSH, null, "tts1");
        }
    }

    @Override
    public final void onAttachedToWindow() {
        // The attached flag makes repeated attach callbacks post to the main-thread handler only
        // once until the view is detached again.
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag lets the next attach post again.
        attached = false;
        handler.removeCallbacks(null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        float baseWidth = 960f;
        float baseHeight = 720f;

        float scaleX = viewWidth / baseWidth;
        float scaleY = viewHeight / baseHeight;
        viewScale = Math.min(scaleX, scaleY);

        offsetX = (viewWidth - baseWidth * viewScale) / 2f;
        offsetY = (viewHeight - baseHeight * viewScale) / 2f;

        // Every draw below uses design coordinates under this translate and scale; the matching
        // restore runs at the end of every mode branch.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(viewScale, viewScale);

        int centerX = 480;
        // The radar centre sits low on the canvas at y 600, so the 0 to 180 degree half-plot opens
        // upward across the screen.
        int centerY = 600;

        if(mode == 1) {
            canvas.drawRect(0, 0, 960, 720, blackPaint);

            titlePaint.setTextSize(100f);
            titlePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("SpecTracer", 20, 82, titlePaint);

            labelPaint.setTextSize(45f);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(clientID, 960 - 20, 82, labelPaint);

            smallLabelPaint.setTextSize(45f);
            orangePaint.setTextSize(45f);
            brownPaint.setTextSize(45f);
            canvas.drawText("Luna Temp ", 20, 138, smallLabelPaint);
            // Picks the temperature colour: above 59 is brown, 55 to 59 orange, otherwise green.
            // For example, "57" is drawn in orange.
            if (Integer.parseInt(lunaTemp) > 59)
                canvas.drawText(lunaTemp + "C", 20, 188, brownPaint);
            else if (Integer.parseInt(lunaTemp) > 54)
                canvas.drawText(lunaTemp + "C", 20, 188, orangePaint);
            else
                canvas.drawText(lunaTemp + "C", 20, 188, smallLabelPaint);

            rightSmallPaint.setTextSize(45f);
            canvas.drawText("Max Distance", 960 - 20, 138, rightSmallPaint);
            canvas.drawText(maxDistance + " cm", 960 - 20, 188, rightSmallPaint);

            // min(480, 600) × 0.9 = 432 design units, which keeps the outer ring 48 units inside
            // the side edges.
            radarRadius = Math.min(480f, centerY) * 0.9f;

            for (int i = 0; i < sectorCount; i++) {
                float angle = (float) (360.0 / sectorCount * i);
                float lineEndX = centerX + (float) (radarRadius * Math.cos(Math.toRadians(angle)));
                float lineEndY = centerY + (float) (radarRadius * Math.sin(Math.toRadians(angle)));

                // Spokes 0 and 4 lie at 0 and 180 degrees, forming the baseline through the
                // centre, and are drawn bright green; the other six are dark green.
                if (i == 0 || i == sectorCount - 4) {
                    canvas.drawLine(centerX, centerY, lineEndX, lineEndY, greenPaint);
                } else {
                    canvas.drawLine(centerX, centerY, lineEndX, lineEndY, darkGreenPaint);
                }
            }

            for (int i = 1; i <= ringCount; i++) {
                // Rings sit at 108, 216, 324 and 432, matching quarter steps of maxDistance under
                // the initial scale.
                float ringRadius = radarRadius * (i / (float) ringCount);
                canvas.drawCircle(centerX, centerY, ringRadius, greenPaint);
            }
            if (touchX >= 0 && touchY >= 0) {
                canvas.drawCircle(centerX + touchX, centerY + touchY, 10, redFillPaint);
            }
            if (running) {
                // For each whole-degree slot, the red array is drawn and then the yellow array, so
                // yellow lies on top wherever both land on the same pixel.
                for (int i = 0; i < maxSamples + 1; i++) {
                    float r_data; // radial distance
                    int x_data; // x axis position
                    int y_data; // y axis position
                    float r_data1; // temp register
                    int x_data1; // temp register
                    int y_data1; // temp register

                    if (dataMode == 0) {
                        if (readingsA[i] != 0xffff) {
                            if (readingsA[i] != 65535) {

                                int reading = readingsA[i];
                                // Clamping pins far readings onto the outer ring rather than
                                // outside the grid.
                                if(reading>maxDistance)
                                    reading=maxDistance;
                                // Polar to screen: y is subtracted so that angles rise upward. For
                                // example, 400 cm at 90 degrees gives r = 0.6 × 400 × 0.9 = 216, x
                                // = 480 and y = 600 − 216 = 384.
                                r_data = distanceScale * reading * 0.9f;
                                x_data = (int) (centerX + 1.0 * r_data * Math.cos(i * (Math.PI / 180.0)));
                                y_data = (int) (centerY - 1.0 * r_data * Math.sin(i * (Math.PI / 180.0)));

                                if (displayMode == 1)// dots
                                {
                                    // Integer.parseInt throws NumberFormatException if pointSize
                                    // is not a whole number. "1" gives a 2-unit point.
                                    redPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                    canvas.drawPoint(x_data, y_data, redPointPaint);
                                } else if (displayMode == 2)// join dots
                                {
                                    // dataMode 0 joins each point back to slot i − 1, so slot 0
                                    // has nothing to join and a point is skipped when its
                                    // predecessor is empty.
                                    if (i > 0) {
                                        if (readingsA[i - 1] != 0xffff) {
                                            int previous = readingsA[i - 1];
                                            if(previous>maxDistance)
                                                previous=maxDistance;
                                            r_data1 = distanceScale * previous * 0.9f;
                                            x_data1 = (int) (centerX + 1.0 * r_data1 * Math.cos((i - 1) * (Math.PI / 180.0)));
                                            y_data1 = (int) (centerY - 1.0 * r_data1 * Math.sin((i - 1) * (Math.PI / 180.0)));
                                            redPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                            canvas.drawLine(x_data1, y_data1, x_data, y_data, redPointPaint);
                                        }
                                    }
                                }

                                // This text is drawn again for every valid slot at the same spot,
                                // so it appears as soon as any red reading exists.
                                if (calibrationCount < 2) {
                                    whitePaint.setTextSize(70f);
                                    canvas.drawText("Calibrating", 480, 350, whitePaint);
                                }
                            }
                        }
                        if (readingsB[i] != 0xffff) {
                            if (readingsB[i] != 65535) {

                                int reading = readingsB[i];
                                if(reading>maxDistance)
                                    reading=maxDistance;
                                r_data = distanceScale * reading * 0.9f;
                                x_data = (int) (centerX + 1.0 * r_data * Math.cos(i * (Math.PI / 180.0)));
                                y_data = (int) (centerY - 1.0 * r_data * Math.sin(i * (Math.PI / 180.0)));

                                if (displayMode == 1)// dots
                                {
                                    yellowPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                    canvas.drawPoint(x_data, y_data, yellowPointPaint);
                                } else if (displayMode == 2)// join dots
                                {
                                    if (i > 0) {
                                        if (readingsB[i - 1] != 0xffff) {
                                            int previous = readingsB[i - 1];
                                            if(previous>maxDistance)
                                                previous=maxDistance;
                                            r_data1 = distanceScale * previous * 0.9f;
                                            x_data1 = (int) (centerX + 1.0 * r_data1 * Math.cos((i - 1) * (Math.PI / 180.0)));
                                            y_data1 = (int) (centerY - 1.0 * r_data1 * Math.sin((i - 1) * (Math.PI / 180.0)));
                                            yellowPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                            canvas.drawLine(x_data1, y_data1, x_data, y_data, yellowPointPaint);
                                        }
                                    }
                                } else if (displayMode == 3) {
                                    // Changes view: for example, with A = 300 and threshold 20, B
                                    // = 350 exceeds 320 and is drawn, while B = 310 is not. No red
                                    // point is drawn in this display mode.
                                    if (readingsB[i] > (readingsA[i] + threshold)) {
                                        yellowPointPaint.setStrokeWidth(3);
                                        canvas.drawPoint(x_data, y_data, yellowPointPaint);
                                    }
                                    if (readingsB[i] < (readingsA[i] - threshold)) {
                                        yellowPointPaint.setStrokeWidth(3);
                                        canvas.drawPoint(x_data, y_data, yellowPointPaint);
                                    }
                                }
                            }
                        }
                    } else if (dataMode == 1) {
                        // Same plotting as dataMode 0, but reading from C and D.
                        if (readingsC[i] != 0xffff) {
                            if (readingsC[i] != 65535 ) {
                                int reading = readingsC[i];
                                if(reading>maxDistance)
                                    reading=maxDistance;
                                r_data = distanceScale * reading * 0.9f;

                                x_data = (int) (centerX + 1.0 * r_data * Math.cos(i * (Math.PI / 180.0)));
                                y_data = (int) (centerY - 1.0 * r_data * Math.sin(i * (Math.PI / 180.0)));


                                if (displayMode == 1)// dots
                                {
                                    redPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                    canvas.drawPoint(x_data, y_data, redPointPaint);
                                } else if (displayMode == 2)// join dots
                                {
                                    // dataMode 1 joins each point forward to i + 1, where dataMode
                                    // 0 joins back to i - 1. This bound makes 179 to 180 the last
                                    // segment.
                                    if (i < maxSamples) {
                                        if (readingsC[i + 1] != 0xffff) {
                                            int next = readingsC[i + 1];
                                            if(next>maxDistance)
                                                next=maxDistance;
                                            r_data1 = distanceScale * next * 0.9f;
                                            x_data1 = (int) (centerX + 1.0 * r_data1 * Math.cos((i + 1) * (Math.PI / 180.0)));
                                            y_data1 = (int) (centerY - 1.0 * r_data1 * Math.sin((i + 1) * (Math.PI / 180.0)));
                                            redPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                            canvas.drawLine(x_data1, y_data1, x_data, y_data, redPointPaint);
                                        }
                                    }
                                }

                                if (calibrationCount < 2) {
                                    whitePaint.setTextSize(70f);
                                    canvas.drawText("Calibrating", 480, 350, whitePaint);
                                }
                            }
                        }
                        if (readingsD[i] != 0xffff) {
                            if (readingsD[i] != 65535) {
                                int reading = readingsD[i];
                                if(reading>maxDistance)
                                    reading=maxDistance;
                                r_data = distanceScale * reading * 0.9f;

                                x_data = (int) (centerX + 1.0 * r_data * Math.cos(i * (Math.PI / 180.0)));
                                y_data = (int) (centerY - 1.0 * r_data * Math.sin(i * (Math.PI / 180.0)));

                                if (displayMode == 1)// dots
                                {
                                    yellowPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                    canvas.drawPoint(x_data, y_data, yellowPointPaint);
                                } else if (displayMode == 2)// join dots
                                {
                                    if (i < maxSamples) {
                                        if (readingsD[i + 1] != 0xffff) {
                                            int next = readingsD[i + 1];
                                            if (next > maxDistance)
                                                next = maxDistance;
                                            r_data1 = distanceScale * next * 0.9f;
                                            x_data1 = (int) (centerX + 1.0 * r_data1 * Math.cos((i + 1) * (Math.PI / 180.0)));
                                            y_data1 = (int) (centerY - 1.0 * r_data1 * Math.sin((i + 1) * (Math.PI / 180.0)));
                                            yellowPointPaint.setStrokeWidth(2 * Integer.parseInt(pointSize));
                                            canvas.drawLine(x_data1, y_data1, x_data, y_data, yellowPointPaint);
                                        }
                                    }
                                } else if (displayMode == 3) {

                                    // Same change test as dataMode 0, comparing D against C.
                                    if (readingsD[i] > (readingsC[i] + threshold)) {
                                        yellowPointPaint.setStrokeWidth(3);
                                        canvas.drawPoint(x_data, y_data, yellowPointPaint);
                                    }
                                    if (readingsD[i] < (readingsC[i] - threshold)) {
                                        yellowPointPaint.setStrokeWidth(3);
                                        canvas.drawPoint(x_data, y_data, yellowPointPaint);
                                    }
                                }
                            }
                        }
                    }

                }
                // The needle uses the same upward-angle convention as the points, so 90 degrees
                // points straight up from the centre.
                float endX = centerX + (float) (radarRadius * Math.cos(Math.toRadians(needleAngle)));
                float endY = centerY - (float) (radarRadius * Math.sin(Math.toRadians(needleAngle)));
                if (needleAngle >= 0 && needleAngle <= 180)
                    canvas.drawLine(centerX, centerY, endX, endY, redThickPaint);
            }


            // Covers everything below the baseline, including the ring arcs that reach down to y
            // 1032, beyond the 720-unit frame. It paints dark grey to y 1320 and then black over
            // the part inside the frame, which hides the lower half of the grid.
            blackPaint.setColor(Color.rgb(17, 17, 17));
            canvas.drawRect(-10, 601, 960 + 10, 1320, blackPaint);
            blackPaint.setColor(Color.BLACK);
            canvas.drawRect(-10, 601, 960 + 10, 720, blackPaint);


            if (running) {
                // The start/stop control is drawn after the cover so it stays visible. A filled
                // red square means running; a green circle means stopped.
                Paint.Style prevStyle = accentPaint.getStyle();
                accentPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(450, 640, 510, 700, accentPaint);
                accentPaint.setStyle(prevStyle);
            } else {
                canvas.drawCircle(480, 670, 30, darkGreenPaint);
            }

            // An axis corner followed by an icon that mirrors displayMode: crossing red and yellow
            // lines for join, scattered points for dots, and a single yellow ring for changes.
            canvas.drawLine(250, 640, 250, 700, gridPaint); // vertical
            canvas.drawLine(250, 700, 330, 700, gridPaint); // horizontal
            if (displayMode == 2) {
                float origWw = accentPaint.getStrokeWidth();
                accentPaint.setStrokeWidth(2);
                {
                    canvas.drawLine(260, 650, 290, 690, accentPaint);
                    canvas.drawLine(320, 650, 290, 690, accentPaint);
                }
                accentPaint.setStrokeWidth(origWw);
                float origW = yellowPaint.getStrokeWidth();
                yellowPaint.setStrokeWidth(2);
                canvas.drawLine(260, 690, 290, 650, yellowPaint);
                canvas.drawLine(320, 690, 290, 650, yellowPaint);
                yellowPaint.setStrokeWidth(origW);
            } else if (displayMode == 1) {
                float origWw = accentPaint.getStrokeWidth();
                accentPaint.setStrokeWidth(6);
                {
                    canvas.drawPoint(270, 660, accentPaint);
                    canvas.drawPoint(310, 660, accentPaint);
                    canvas.drawPoint(290, 680, accentPaint);
                }
                accentPaint.setStrokeWidth(origWw);
                float origW = yellowPaint.getStrokeWidth();
                yellowPaint.setStrokeWidth(6);

                canvas.drawPoint(270, 680, yellowPaint);
                canvas.drawPoint(310, 680, yellowPaint);
                canvas.drawPoint(290, 660, yellowPaint);
                yellowPaint.setStrokeWidth(origW);
            } else if (displayMode == 3) {
                float origW = yellowPaint.getStrokeWidth();
                yellowPaint.setStrokeWidth(6);

                canvas.drawCircle(310, 660, 3, yellowPaint);

                yellowPaint.setStrokeWidth(origW);
            }

            // double-headed arrow (max distance button)
            canvas.drawLine(630, 670, 730, 670, gridPaint);
            canvas.drawLine(630, 670, 660, 640, gridPaint);
            canvas.drawLine(630, 670, 660, 700, gridPaint);
            canvas.drawLine(730, 670, 700, 640, gridPaint);
            canvas.drawLine(730, 670, 700, 700, gridPaint);
        }
        else if (mode == 2) {
            // Draw black background
            canvas.drawRect(0, 0, 960, 720, blackPaint);

            // Title & Client ID (Top Row)
            titlePaint.setTextSize(100f);
            titlePaint.setTextAlign(Paint.Align.LEFT);

            // Repeats the logo header from drawYesNoScreen; the same 480-wide aspect-preserving
            // scaling applies.
            int newWidth = 960 / 2;
            int newHeight = (int) (newWidth * ((float) liteBitmap.getHeight() / liteBitmap.getWidth()));
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(liteBitmap, newWidth, newHeight, true);
            canvas.drawBitmap(scaledBitmap, 0, 10, null);
            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(8f);
            textPaint.setTextSize(25f);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("L I T E", scaledBitmap.getWidth() -30,90f, textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            canvas.drawText("L I T E", scaledBitmap.getWidth() -30,90f, textPaint);

            labelPaint.setTextSize(45f);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(clientID, 960-20, scaledBitmap.getHeight()-10, labelPaint);

            // These two rules frame the question text, which is centred at y 190.
            canvas.drawLine(20, 110, 940, 110, whitePaint);
            canvas.drawLine(20, 230, 940, 230, whitePaint);

            // Draw center image
            Paint whitePaint = new Paint();
            // This local paint shadows the field and only sets half alpha for the centre image.
            // The question text below therefore names this.whitePaint explicitly to get the white,
            // centred, size-40 text paint.
            whitePaint.setAlpha(128);

            Bitmap scaledBitmapl = Bitmap.createScaledBitmap(secondBitmap, 200, 200, true);
            canvas.drawBitmap(scaledBitmapl,
                    480 - scaledBitmapl.getWidth() / 2f,
                    360 - scaledBitmapl.getHeight() / 2f + 50,
                    whitePaint);


            canvas.drawText(questionText, 480, 190, this.whitePaint);

            // Each row resets textPaint in full, because the header left it right-aligned at size
            // 25.
            for (int i = 0; i < 7; i++) {
                textPaint.setColor(Color.BLACK);
                textPaint.setStrokeWidth(8f);
                textPaint.setTextSize(40f);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(optionLabels[i], 480, 290 + i * 50, textPaint);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.WHITE);
                canvas.drawText(optionLabels[i], 480, 290 + i * 50, textPaint);
            }






            // Sliders
            canvas.drawRect(874,571, 874+72, 571+140, accentPaint);
            // Three nested rectangles give the slider frame a 3-unit border. The three marker
            // lines at −1, 0 and +1 rows do the same for the marker.
            canvas.drawRect(875,572, 875+70, 572+138, accentPaint);
            canvas.drawRect(876,573, 876+68, 573+136, accentPaint);
            canvas.drawLine(875, 572 + (sliderValue-190) *3, 875+70, 572+(sliderValue-190) *3, accentPaint);
            canvas.drawLine(875, 573 + (sliderValue-190)*3, 875+70, 573+(sliderValue-190) *3, accentPaint);
            canvas.drawLine(875, 571 + (sliderValue-190)*3, 875+70, 571+(sliderValue-190) *3, accentPaint);



            // Bottom Left (Pass Rate)
            drawBox(canvas, 15, 571, 72, 140, orangePaint, false);
            // A battery outline with a terminal cap on top. Levels 100 and 75 fill three cells, 50
            // fills two, and 25 fills one cell in red; any other value leaves it empty.
            drawBox(canvas, 27, 551, 50, 20, orangePaint, false);
            if (batteryLevel == 100 || batteryLevel == 75) {
                drawBox(canvas, 19, 666, 64, 40, orangePaint, true);
                drawBox(canvas, 19, 621, 64, 40, orangePaint, true);
                drawBox(canvas, 19, 576, 64, 40, orangePaint, true);
            } else if (batteryLevel == 50) {
                drawBox(canvas, 19, 666, 64, 40, orangePaint, true);
                drawBox(canvas, 19, 621, 64, 40, orangePaint, true);
            } else if (batteryLevel == 25) {
                drawBox(canvas, 19, 666, 64, 40, accentPaint, true);
            }

            // Same start/stop control as the other modes, drawn from the running field.
            if (running) {
                Paint.Style savedStyle = accentPaint.getStyle();
                accentPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(450, 640, 510, 700, accentPaint);
                accentPaint.setStyle(savedStyle);
            } else {
                canvas.drawCircle(480, 670, 30, darkGreenPaint);
            }

        }
        else if (mode == 3) {
            // All of mode 3's drawing lives in drawYesNoScreen, under the same letterbox
            // transform.
            drawYesNoScreen(canvas);
        }


        canvas.restore();

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 200;
        int desiredHeight = 100;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = widthSize == 0 ? desiredWidth : widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else {
            height = heightSize == 0 ? desiredHeight : heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The buttons are checked in order: start/stop, max distance, then radar mode. Mode 1
            // sends STARTSTOP without changing running.
            if (mode == 1) {
                // Button 1: Start (x=430)
                if (isInside(430, 620, event)) {
                    sendMessage("STARTSTOP");
                    return true;
                }

                // Button 2: Distance (x=630)
                if (isInside(630, 620, event)) {
                    sendMessage("MAX_DISTANCE");
                    return true;
                }

                // Button 3: Mode (x=230)
                if (isInside(230, 630, event)) {
                    sendMessage("RADAR_MODE");
                    return true;
                }
                // A tap that misses every button counts as selecting this view.
                performClick();
                return true;
            }
            else if (mode == 2) {
                // Button 1: Start (x=430)
                if (isInside(430, 620, event)) {
                    // Mode 2 flips running locally before sending, so the control redraws with the
                    // new state on the next frame.
                    running=!running;
                    sendMessage("STARTSTOP");
                    return true;
                }

                performClick();
                return true;

            }
            else if (mode == 3) {
                // Button 1: Start (x=430)
                if (isInside(430, 620, event)) {
                    running = !running;
                    sendMessage("STARTSTOPYESNO");
                    // Stopping resets all four highlights and restarts the pulse at 150 while
                    // rising, so the next start begins from a clean screen.
                    if(!running)
                    {
                        yesHighlighted = false;
                        noHighlighted = false;
                        maybeHighlighted = false;
                        passHighlighted = false;
                        blueLevel = 150;
                        blueRising = true;
                    }
                    return true;
                }

                // Button 2: Yes/No only toggle (x=810)
                if (isInside(810, 640, event)) {
                    // The hit box at (810, 640) covers the legend squares. The flip takes effect
                    // locally before ONLYYESNO is sent.
                    yesNoOnly = !yesNoOnly;

                    sendMessage("ONLYYESNO");
                    return true;

                }

                performClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        if (clickListener != null) {
            clickListener.onItemSelected(this);
        }
        return true;
    }

    public void setSpeaker(SpeakerCallback speaker) {
        // speak casts this host to MainActivity, so the host passed here must be one.
        speakerHost = speaker;
    }

    public void setClientID(String id) {
        clientID = id;
    }

    public void setMessageSender(StringCallback sender) {
        messageSender = sender;
    }

    /**
     * This is an overload, not an override: it takes an ItemViewCallback, stores it for
     * performClick and leaves View's own OnClickListener untouched.
     */
    public void setOnClickListener(ItemViewCallback listener) {
        clickListener = listener;
    }

    public void setType(int value) {
        // Only 1, 2 and 3 select a screen; any other value makes onDraw draw nothing.
        mode = value;
    }

    /**
     * Asks for a redraw from any thread, such as a client's reader thread.
     */
    public void refreshData() {
        postInvalidate();
    }

}
