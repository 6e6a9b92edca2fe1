/*
 * A zoomable, pannable floor-plan view in which every quick tap records a signal state at the
 * tapped spot, building a manual track. Taps are mapped from screen to bitmap coordinates through
 * the inverse of displayMatrix and turned into states by IndoorStateBean.get, which are appended
 * directly to the shared Memento.indoorStates list. onDraw walks that list, mapping each stored
 * position back through displayMatrix and joining consecutive states with lines; undo removes the
 * newest state. saveBitmap renders the states on an untransformed copy of the bitmap and writes it
 * as a JPEG.
 */
package make.more.r2d2.cellular_z.indoor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Environment;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.TrackControlView;

public class ManualTrackRecordView extends View implements RadioGroup.OnCheckedChangeListener {
	
    int screenWidth;
    int screenHeight;
    
    Bitmap bitmap;
    float downX = 0;
    float downY = 0;
    long downTimeMillis = 0;
    PointF pivot = new PointF();
    
    float baseSpread = 1f;
    float baseRotation = 0f;
    /**
     * displayMatrix maps bitmap to screen; savedMatrix holds it at gesture start and tempMatrix is
     * recomputed from that snapshot on each move.
     */
    Matrix displayMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
	static private final int STATE_IDLE = 0;
	static private final int STATE_DRAG = 1;
    static private final int STATE_ZOOM = 2;
    /**
     * DRAG from first touch to release, ZOOM while two fingers are down, IDLE once any pointer
     * lifts.
     */
    int touchMode = STATE_IDLE;
    
    boolean locked = false;

	/**
	 * Sets marker radii: (markerLevel + 1) * 3 dp for the newest state and (markerLevel + 1) * 2
	 * dp for the others, i.e. 9dp and 6dp at the value 2.
	 */
	private int markerLevel = 2;
	private Paint pointPaint = new Paint();
    private Paint linePaint = new Paint();
    private android.text.TextPaint labelPaint = new TextPaint();
    private float[] pointBuffer = new float[2];

	/**
	 * Once freeze sets this, taps stop recording states, while pan and zoom continue.
	 */
	private boolean frozen = false;
    
    
    
    public ManualTrackRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreen(context);
    }

    public ManualTrackRecordView(Context context) {
        super(context);
        initScreen(context);
    }
    
    /**
     * Whether the transformed bitmap is too small, too large or lies mostly outside the screen.
     */
    private boolean isOutOfRange() {
    	if (bitmap == null) {
    		return false;
    	}
    	float[] tmp = new float[9];
        // Takes the bitmap's four corners through tempMatrix, ordered top-left, top-right,
        // bottom-left, bottom-right.
        tempMatrix.getValues(tmp);
        float x1 = tmp[Matrix.MSCALE_X] * 0 + tmp[Matrix.MSKEW_X] * 0 + tmp[Matrix.MTRANS_X];
        float y1 = (tmp[Matrix.MSKEW_Y] * 0 + tmp[Matrix.MSCALE_Y] * 0 + tmp[Matrix.MTRANS_Y]);
        float x2 = tmp[Matrix.MSCALE_X] * bitmap.getWidth() + tmp[Matrix.MSKEW_X] * 0 + tmp[Matrix.MTRANS_X];
        float y2 = (tmp[Matrix.MSKEW_Y] * bitmap.getWidth() + tmp[Matrix.MSCALE_Y] * 0 + tmp[Matrix.MTRANS_Y]);
        float x3 = tmp[Matrix.MSCALE_X] * 0 + tmp[Matrix.MSKEW_X] * bitmap.getHeight() + tmp[Matrix.MTRANS_X];
        float y3 = (tmp[Matrix.MSKEW_Y] * 0 + tmp[Matrix.MSCALE_Y] * bitmap.getHeight() + tmp[Matrix.MTRANS_Y]);
        float x4 = tmp[Matrix.MSCALE_X] * bitmap.getWidth() + tmp[Matrix.MSKEW_X] * bitmap.getHeight() +tmp[Matrix.MTRANS_X];
        float y4 = (tmp[Matrix.MSKEW_Y] * bitmap.getWidth() + tmp[Matrix.MSCALE_Y] * bitmap.getHeight() + tmp[Matrix.MTRANS_Y]);
        // Out of range when the mapped top edge is under a third or over three times the screen
        // width, or every corner falls inside one outer third of the screen; the thirds use
        // integer division.
        if (Math.sqrt((x1 - x2) * (x1- x2) + (y1 - y2) * (y1 - y2)) < screenWidth/3
                || Math.sqrt((x1 - x2) * (x1- x2) + (y1 - y2) * (y1 - y2)) > screenWidth*3 
                || (x1 < screenWidth/3 && x2 < screenWidth/3 && x3 < screenWidth/3 && x4 < screenWidth/3) 
                || (x1 > screenWidth*2/3 && x2 > screenWidth*2/3 && x3 > screenWidth*2/3 && x4 > screenWidth*2/3) 
                || (y1 < screenHeight/3 && y2 < screenHeight/3 && y3 < screenHeight/3 && y4 < screenHeight/3) 
                || (y1 > screenHeight*2/3 && y2 > screenHeight*2/3 && y3 > screenHeight*2/3 && y4 > screenHeight*2/3)) {
            return true;
        }
    	return false;
    }
    
    /**
     * Sets point to the midpoint of the first two pointers.
     */
    private void setMidpoint(PointF point, MotionEvent event) {
    	point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
    
    /**
     * Degrees in -180..180 of the vector from pointer 1 to pointer 0; the difference from
     * baseRotation gives the twist.
     */
    private float calculateAngle(MotionEvent event) {
    	double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }
    
    private float calculateSpacing(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    public void initScreen(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics outMetrics = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Clearing the shared list here means a newly built view starts with an empty track.
        Memento.indoorStates.clear();
    }
    
    public void undo() {
		// Each tap added exactly one state, so removing the last list entry undoes the last tap;
		// an empty list is left unchanged.
		if (Memento.indoorStates.size() > 0) {
			Memento.indoorStates.remove(Memento.indoorStates.size() - 1);
			postInvalidate();
		}
    }
    
    /**
     * Save a screenshot of current screen to SD Card
     */
    public void saveScreenshot() {
    	// Captures the view as displayed, including pan and zoom, and writes it to temp.jpg in the
    	// external storage root, replacing any existing file; errors are only printed.
    	Bitmap screenshotBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas screenshotCanvas = new Canvas(screenshotBitmap);
        this.draw(screenshotCanvas);
        screenshotCanvas.save();
        screenshotCanvas.restore();
        
    	File file = new File(Environment.getExternalStorageDirectory().getPath(), "temp.jpg");
        if (file.exists()) {
            file.delete();
        }
        
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            FileOutputStream  out = new FileOutputStream(file);  
            screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            System.out.println("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        }  
    }
    
    /**
	 * Save current bitmap with points to SD Card
	 * @param folderStr
	 * @param fileName
	 */
    public void saveBitmap(String folderStr, String fileName) {
		// Requires a bitmap set through setBitMap; the output has the bitmap's own size and states
		// are drawn at their stored bitmap coordinates.
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas outputCanvas = new Canvas(outputBitmap);
        outputCanvas.drawBitmap(bitmap, 0, 0, new Paint());
        // The same overlay onDraw adds is applied here so the saved image matches the on-screen
        // tint.
        outputCanvas.drawColor(0x33ffffff);
        Paint savePointPaint = new Paint();
        savePointPaint.setColor(0xff990000);
        for (IndoorStateBean state : Memento.indoorStates) {
            savePointPaint.setColor(TrackControlView.getCurrentLevel(state));
            // Radius is the bitmap width over 100 in integer division; no connecting lines or
            // labels are saved.
            outputCanvas.drawCircle(state.locOnPic.x, state.locOnPic.y, outputBitmap.getWidth() / 100, savePointPaint);
        }
        outputCanvas.save();
        outputCanvas.restore();
        
        File dir = new File(folderStr);
        if(!dir.exists()){    
            dir.mkdirs();    
        }
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            FileOutputStream  out = new FileOutputStream(file);  
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }  
	}

	public void freeze() {
		frozen = true;
	}
    
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Redraws on any radio selection change so colors and numbers are fetched again from
		// TrackControlView.
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Together with clearSections at the end, frames the per-state TrackControlView calls made
		// during one drawing pass.
		SignalColors.resetSectionCounts();
		canvas.save();
		
		if (bitmap != null) {
    		canvas.drawBitmap(bitmap, displayMatrix, null);
    	}
		canvas.drawColor(0x33ffffff);
		
        linePaint.setColor(0x66000000);
        linePaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 1f));

		labelPaint.setTextSize(ViewUtils.dpToPx(getContext(), 6f));
		labelPaint.setColor(0xccffffff);

		// Float.MAX_VALUE means no earlier point yet, so the first state gets no line leading into
		// it.
		float x = Float.MAX_VALUE;
		float y = Float.MAX_VALUE;
		for (int i = 0; i < Memento.indoorStates.size(); ++i) {
        	IndoorStateBean state = Memento.indoorStates.get(i);
			pointPaint.setColor(TrackControlView.getCurrentLevel(state));
			pointBuffer[0] = state.locOnPic.x;
			pointBuffer[1] = state.locOnPic.y;
			displayMatrix.mapPoints(pointBuffer);
			if (i == Memento.indoorStates.size() - 1) {
				canvas.drawCircle(pointBuffer[0], pointBuffer[1], ViewUtils.dpToPx(getContext(), (markerLevel + 1) * 3), pointPaint);
			} else {
				canvas.drawCircle(pointBuffer[0], pointBuffer[1], ViewUtils.dpToPx(getContext(), (markerLevel + 1) * 2), pointPaint);
			}
			// The line is drawn after the current circle, so it lies over both endpoint markers;
			// the label comes last and stays on top.
			if (y != Float.MAX_VALUE) {
				canvas.drawLine(x, y, pointBuffer[0], pointBuffer[1], linePaint);
			}
			x = pointBuffer[0];
			y = pointBuffer[1];
            Integer number = TrackControlView.getCurrentNumber(state);
            if (number != null) {
                String point = number.toString();
                TextPaint.FontMetrics fm = labelPaint.getFontMetrics();
                // Centers the number on the marker: half the text width to the left, and half of
                // ascent plus descent (ascent is negative) downward.
                canvas.drawText(point, pointBuffer[0] - labelPaint.measureText(point) / 2, pointBuffer[1] - (fm.ascent + fm.descent) / 2, labelPaint);
            }
        }
		
		canvas.restore();
		TrackControlView.clearSections();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	touchMode = STATE_DRAG;
                downX = event.getX();
                downY = event.getY();
                downTimeMillis = System.currentTimeMillis();
                // Snapshot lets each drag move apply the full offset since touch-down instead of
                // adding up increments.
                savedMatrix.set(displayMatrix);
                break;
            }
            case MotionEvent.ACTION_UP: {
            	// A tap needs under 2dp movement on both axes, under 200 ms, no freeze, and no
            	// second pointer during the gesture, since that moves the mode away from DRAG.
            	if (touchMode == STATE_DRAG && !frozen
                        && Math.abs(event.getX() - downX) < ViewUtils.dpToPx(getContext(), 2)
                        && Math.abs(event.getY() - downY) < ViewUtils.dpToPx(getContext(), 2) 
                        && System.currentTimeMillis() - downTimeMillis < 200) {
                    float[] origin = new float[]{event.getX(), event.getY()};
                    // Use inverse matrix to map the point to bitmap on the screen.
                    Matrix imageToScreen = new Matrix();
                    // The inverted matrix maps screen pixels to bitmap pixels, so the state's
                    // position stays fixed on the image under later pan or zoom.
                    displayMatrix.invert(imageToScreen);
                    imageToScreen.mapPoints(origin);
					PointF point = new PointF(origin[0], origin[1]);
					IndoorStateBean state = IndoorStateBean.get(point);
					Memento.indoorStates.add(state);
		            invalidate();
                }
            	touchMode = STATE_IDLE;
            	break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
            	// Lifting either finger ends the gesture; the remaining finger does nothing until
            	// a new touch starts.
            	touchMode = STATE_IDLE;
            	break;
            }
            case MotionEvent.ACTION_MOVE: {
            	if (touchMode == STATE_ZOOM) {
            		tempMatrix.set(savedMatrix);
            		float rotation = calculateAngle(event) - this.baseRotation;
                    float spread = calculateSpacing(event);
                    // Scale relative to spacing at second-finger down: 200 px growing to 300 px
                    // zooms by 1.5 about the starting midpoint.
                    float scale =  spread / this.baseSpread;
                    tempMatrix.postScale(scale, scale, pivot.x, pivot.y);
                    tempMatrix.postRotate(rotation, pivot.x, pivot.y);
                    displayMatrix.set(tempMatrix);
                    invalidate();
            	} else if(touchMode == STATE_DRAG) {
            		tempMatrix.set(savedMatrix);
            		tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    displayMatrix.set(tempMatrix);
            		invalidate();	
            	}
            	break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
            	touchMode = STATE_ZOOM;
                // Spacing, angle, matrix and pivot are all captured together so the pinch is
                // measured from this instant.
                baseSpread = calculateSpacing(event);
                baseRotation = calculateAngle(event);
                savedMatrix.set(displayMatrix);
                setMidpoint(pivot, event);
                break;
            }
        }
        return true;
        
    }
    
    public void setBitMap(Bitmap bitmap) {
    	this.bitmap = bitmap;
    	if (bitmap == null) {
    		// Without a bitmap a blank 720x1280 one is used, so sizing and saving still work.
    		this.bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.RGB_565);
    	}
    	displayMatrix = new Matrix();
        // Scales to the screen width and centers vertically; for 720x1280 on 1080x1920 the scale
        // is 1.5 and the vertical shift 960 - 640*1.5 = 0. Any earlier pan or zoom is lost.
        float mainScaleX = screenWidth * 1.0f / this.bitmap.getWidth();
        displayMatrix.postScale(mainScaleX, mainScaleX);
        displayMatrix.postTranslate(0, screenHeight / 2 - this.bitmap.getHeight() / 2 * mainScaleX);
    }
}
