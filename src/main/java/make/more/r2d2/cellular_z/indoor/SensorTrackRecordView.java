/*
 * Shows a floor-plan bitmap under a display matrix and plots the shared Memento.indoorStates track
 * on it, with colours and numbers taken from TrackControlView. On each onLocationFixed it turns
 * the map to follow the compass. Unless user-fix mode is on, it also slides the map one step and,
 * if enabled, records the point under the view centre, converted to bitmap coordinates through the
 * inverse matrix. In user-fix mode, touch drags, pinches and rotates the matrix instead. Saving
 * renders either the whole view or the bitmap plus the track to a JPEG.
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
import android.util.Log;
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
import make.more.r2d2.cellular_z.app.SensorLocationMgr;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.TrackControlView;

public class SensorTrackRecordView extends View implements SensorLocationMgr.FixedLocationListener, RadioGroup.OnCheckedChangeListener {
    // 图片位移，缩放，旋转
    Bitmap bitmap;
    /**
     * Touch position at ACTION_DOWN. Drag moves are measured from it.
     */
    float downX = 0, downY = 0;

    /**
     * Midpoint of the two fingers when the second one touches down. Pinch scaling and rotation
     * pivot on it.
     */
    PointF midPoint = new PointF();
    /**
     * Finger distance and angle at the start of a pinch. Later moves are divided by, or subtracted
     * from, these values.
     */
    float startSpacing = 1;
    float startAngle = 0;
    /**
     * displayMatrix maps bitmap pixels to view pixels and is used for drawing and point
     * conversion. currentMatrix is scratch space for a gesture and is rebuilt from savedMatrix,
     * which holds displayMatrix as it was when the gesture began.
     */
    Matrix displayMatrix = new Matrix();
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Holds one of the MODE_ constants. It is set on down events and returns to MODE_NONE when any
     * pointer lifts.
     */
    int touchMode = 0;
    private final static int MODE_NONE = 0;// 初始状态
    private final static int MODE_DRAG = 1;// 拖动
    private final static int MODE_ZOOM = 2;// 缩放
    boolean unusedFlag = false;
    /**
     * Divisor for the map shift on each fix. Each fix moves the map by the displayed bitmap width
     * over this value, so one fiftieth of that width by default.
     */
    public int scale = 50;
    /**
     * Reused two-element buffer that holds one x,y pair at a time for matrix mapping.
     */
    private float[] pointBuffer = new float[2];
    private Paint paint = new Paint();

    private TextPaint textPaint = new TextPaint();

    public SensorTrackRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the screen size and empties the shared track, so creating this view discards any
        // previously recorded points.
        initScreenSize(context);
    }

    public SensorTrackRecordView(Context context) {
        super(context);
        initScreenSize(context);
    }
/**
 * -1 means no compass reading yet. The first reading is only stored, without rotating the map.
 */
private float azimuth=-1;
    /**
     * While true, fixes only rotate the map and touch gestures move it. While false, touches are
     * swallowed and fixes also shift the map.
     */
    private boolean userFixMode = false;
    /**
     * Controls whether each fix appends the view-centre point to the track.
     */
    private boolean addStepPoint = false;
    /**
     * 判断是否超出可视范围
     */
    private boolean isOutOfView() {
        // Maps the four bitmap corners through currentMatrix. It returns true when the mapped top
        // edge is narrower than a third of the screen width or wider than three times it, or when
        // all four corners lie in the outer third on one side. For example, on a 1080-wide screen
        // every corner x below 360 counts as out of view. Without a bitmap it returns false.
        if (bitmap == null)
            return false;
        float[] tempFloat = new float[9];
        currentMatrix.getValues(tempFloat);
        float
                x = tempFloat[Matrix.MSCALE_X] * 0 + tempFloat[Matrix.MSKEW_X] * 0 + tempFloat[Matrix.MTRANS_X],// 左上角x
                y = tempFloat[Matrix.MSKEW_Y] * 0 + tempFloat[Matrix.MSCALE_Y] * 0 + tempFloat[Matrix.MTRANS_Y],

                x1 = tempFloat[Matrix.MSCALE_X] * bitmap.getWidth() + tempFloat[Matrix.MSKEW_X] * 0 + tempFloat[Matrix.MTRANS_X],// 右上角x1
                y1 = tempFloat[Matrix.MSKEW_Y] * bitmap.getWidth() + tempFloat[Matrix.MSCALE_Y] * 0 + tempFloat[Matrix.MTRANS_Y],

                x2 = tempFloat[Matrix.MSCALE_X] * 0 + tempFloat[Matrix.MSKEW_X] * bitmap.getHeight() + tempFloat[Matrix.MTRANS_X],// 左下角x2
                y2 = tempFloat[Matrix.MSKEW_Y] * 0 + tempFloat[Matrix.MSCALE_Y] * bitmap.getHeight() + tempFloat[Matrix.MTRANS_Y],

                x3 = tempFloat[Matrix.MSCALE_X] * bitmap.getWidth() + tempFloat[Matrix.MSKEW_X] * bitmap.getHeight() + tempFloat[Matrix.MTRANS_X],// 右下角x3
                y3 = tempFloat[Matrix.MSKEW_Y] * bitmap.getWidth() + tempFloat[Matrix.MSCALE_Y] * bitmap.getHeight() + tempFloat[Matrix.MTRANS_Y];
        // Length of the transformed top edge, which is the displayed width whatever the rotation.
        double width = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));// 图片宽度
        if (width < screenWidth / 3 || width > screenWidth * 3)// 图片缩小的尺寸or放大的倍数
            return true;
        if ((x < screenWidth / 3 && x1 < screenWidth / 3 && x2 < screenWidth / 3 && x3 < screenWidth / 3)
                || (x > screenWidth * 2 / 3 && x1 > screenWidth * 2 / 3 && x2 > screenWidth * 2 / 3 && x3 > screenWidth * 2 / 3))// 缩放后的图片是否在左右超出界面的一定范围
            return true;
        return (y < screenHeight / 3 && y1 < screenHeight / 3 && y2 < screenHeight / 3 && y3 < screenHeight / 3)
                || (y > screenHeight * 2 / 3 && y1 > screenHeight * 2 / 3 && y2 > screenHeight * 2 / 3 && y3 > screenHeight * 2 / 3);// 缩放后的图片是否在上下超出手机屏幕大小范围
    }

    /**
     * 设置中心点
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        // Only the first two pointers are used. Any further fingers are ignored.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 计算旋转的角度
     */
    private float getRotationAngle(MotionEvent event) {
        // Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180. Subtracting
        // two such angles gives the rotation between them.
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radius = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radius);
    }

    /**
     * 获取距离
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    int screenWidth, screenHeight;

    /**
     * Uses the pixel size of the default display, not the view's own bounds.
     */
    public void initScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Memento.indoorStates.clear();
    }

    public void setBitMap(Bitmap bitMap) {
        bitmap = bitMap;
        // A null input falls back to a blank 720x1280 RGB_565 bitmap, so drawing and saving always
        // have a size to work with.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(720, 1280,Bitmap.Config.RGB_565);

        }
        // Discards any earlier rotation, drag or zoom, scales the bitmap to the screen width and
        // centres it vertically. For a 1080x1920 screen and a 540x960 bitmap, the scale is 2 and
        // the y shift is 960 - 480*2 = 0.
        displayMatrix = new Matrix();
        float scaleOfImage = 1f * screenWidth / bitmap.getWidth();
        displayMatrix.postScale(scaleOfImage, scaleOfImage);
        displayMatrix.postTranslate(0, screenHeight / 2 - (bitmap.getHeight() / 2 * scaleOfImage));
    }

    /**
     * 随指南针转动
     */

    public void rotateToAzimuth(float newAzimuth) {
        if (azimuth == newAzimuth)
            return;
        if (azimuth == -1) {
            azimuth = newAzimuth;
            return;
        }
        // Rotates about the view centre by the old azimuth minus the new one. A reading rising
        // from 30 to 40 turns the map 10 degrees counter-clockwise, which keeps the plan aligned
        // with the compass.
        displayMatrix.postRotate(azimuth - newAzimuth, getWidth() / 2, getHeight() / 2);
        azimuth = newAzimuth;
        postInvalidate();
    }

    /**
     * 截屏并保存在SD卡
     */
    public void saveScreenshot(){
        // Renders the view as it is shown, with the matrix applied to both map and points, into a
        // view-sized bitmap. It saves this as temp.jpg in the external storage root, replacing any
        // earlier file.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);
        canvas.save();
        canvas.restore();
        File f=new File(Environment.getExternalStorageDirectory().getPath(), "temp.jpg");
        if(f.exists())
        {
            f.delete();
        }
        try
        {
            f.createNewFile();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            FileOutputStream fs = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
            fs.close();
            System.out.println("saveBmp is here");

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    //为指定位图保存
    public void saveBitmapWithTracks(String folderStr,String filename){
        //复制目标位图，在其上进行绘制
        Bitmap cbitmap=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),bitmap.getConfig());
        // Draws the track in raw bitmap coordinates with no display matrix, so setBitMap must have
        // run. Circle radius is one hundredth of the bitmap width, for example 10 px on a
        // 1000-wide map.
        Canvas canvas =new Canvas(cbitmap);
        canvas.drawBitmap(bitmap,0,0,new Paint());
        Paint paint=new Paint();
        paint.setColor(0xff990000);
        for (IndoorStateBean state : Memento.indoorStates) {
            paint.setColor(TrackControlView.getCurrentLevel(state));
            this.pointBuffer[0]=state.locOnPic.x;
            this.pointBuffer[1]=state.locOnPic.y;
            //绘制点
            canvas.drawCircle(this.pointBuffer[0], this.pointBuffer[1], cbitmap.getWidth()/100, paint);
        }
        canvas.save();
        canvas.restore();
        // Creates the folder if it is missing and deletes a file with the same name. IO errors are
        // printed, not thrown.
        File folder = new File(folderStr);//文件夹不存在时新建
        if (!folder.exists())  {
            folder.mkdirs();
        }
        File f=new File(folder,filename);
        if(f.exists())
        {
            f.delete();
        }
        try
        {
            f.createNewFile();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            FileOutputStream fs = new FileOutputStream(f);
            cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
            fs.close();
            System.out.println("saveBmp is here");

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any change in the radio group triggers a redraw, and point colours and numbers are read
        // from TrackControlView again at draw time.
        invalidate();
    }

    /**
     * 重新绘制图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw resets the SignalColors counts first and clears the TrackControlView sections
        // last, around the level and number lookups made for every point.
        SignalColors.resetSectionCounts();
        canvas.save();
        // Translucent white background under the map.
        canvas.drawColor(0x33ffffff);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, displayMatrix, null);//注意在这儿加矩阵变化
        //开始画点
        textPaint.setTextSize(ViewUtils.dpToPx(getContext(),6));
        textPaint.setColor(0xccffffff);
        for (IndoorStateBean state : Memento.indoorStates) {
            paint.setColor(TrackControlView.getCurrentLevel(state));
            this.pointBuffer[0]=state.locOnPic.x;
            this.pointBuffer[1]=state.locOnPic.y;
            // Converts the stored bitmap coordinate to view coordinates, so points follow the map
            // through every pan, zoom and rotation.
            this.displayMatrix.mapPoints(this.pointBuffer);

            //绘制点
            canvas.drawCircle(this.pointBuffer[0], this.pointBuffer[1], ViewUtils.dpToPx(getContext(),6), paint);
            //显示数字
            Integer currentNumber = TrackControlView.getCurrentNumber(state);
            if (currentNumber != null) {
                String data = currentNumber.toString();
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                //文本的基线是Y轴指定的坐标，而文本的X轴的起点则要就文本长度的一半
                canvas.drawText(data, this.pointBuffer[0] - textPaint.measureText(data) / 2, this.pointBuffer[1] - (fm.ascent + fm.descent) / 2, textPaint);
            }

        }
        canvas.restore();
        TrackControlView.clearSections();
    }

    @Override
    public void onLocationFixed() {
        // Compass rotation happens even in user-fix mode. Only the step shift and point recording
        // are skipped.
        rotateToAzimuth(SensorLocationMgr.computeAzimuth());
        if (userFixMode) {
            return;
        }
        //平移图片
        float[] matrixValues = new float[9];
        this.displayMatrix.getValues(matrixValues);
        // Matrix scale taken from the first column, sqrt(MSCALE_X² + MSKEW_Y²), which stays the
        // same under rotation.
        double scale = Math.sqrt(matrixValues[0] * matrixValues[0] + matrixValues[3] * matrixValues[3]);
        // Shifts the map down the screen by the displayed width over this.scale. For example, a
        // 1000 px bitmap at scale 0.5 with this.scale 50 moves 10 px. Without a bitmap, a width of
        // 1000 is assumed.
        this.displayMatrix.postTranslate(0, (float) ((bitmap != null ? bitmap.getWidth() : 1000) * scale / this.scale));
        Log.d("Marlow", "SCALE:" + scale);
        //取中点转换坐标
        if (this.addStepPoint) {
            // The view centre stands for the current position. Mapping it through the inverse
            // matrix gives the bitmap pixel that the track stores.
            this.pointBuffer[0] = (float) (getWidth() / 2);
            this.pointBuffer[1] = (float) (getHeight() / 2);
            Matrix inversedDisplayMatrix = new Matrix();
            this.displayMatrix.invert(inversedDisplayMatrix);
            inversedDisplayMatrix.mapPoints(this.pointBuffer);
            IndoorStateBean state = IndoorStateBean.get(new PointF(this.pointBuffer[0], this.pointBuffer[1]));
            Memento.indoorStates.add(state);
        }
        postInvalidate();
    }

    /*
     * 处理触屏事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside user-fix mode every touch is consumed with no effect, so the map cannot be moved
        // by hand.
        if (!this.userFixMode)
            return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = MODE_DRAG;
                downX = event.getX();
                downY = event.getY();
                // 设置初始化图片
                savedMatrix.set(displayMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode and captures the start distance, angle
                // and midpoint.
                touchMode = MODE_ZOOM;
                startSpacing = getSpacing(event);
                startAngle = getRotationAngle(event);
                savedMatrix.set(displayMatrix);
                setMidPoint(midPoint, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture. Moving the remaining finger does nothing
                // until a fresh ACTION_DOWN.
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_ZOOM) {// 双点
                    currentMatrix.set(savedMatrix);
                    // For example, fingers moving from 200 px to 300 px apart scale the map by
                    // 1.5, and the angle change rotates it by the same amount, both about the
                    // starting midpoint.
                    float rotateAngle = getRotationAngle(event) - startAngle;
                    float scaleSize = getSpacing(event) / startSpacing;
                    currentMatrix.postScale(scaleSize, scaleSize, midPoint.x, midPoint.y);
                    currentMatrix.postRotate(rotateAngle, midPoint.x, midPoint.y);
                    displayMatrix.set(currentMatrix);
                    invalidate();
                } else if (touchMode == MODE_DRAG) {// 单点
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    displayMatrix.set(currentMatrix);
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setAddStepPoint(boolean b) {
        addStepPoint = b;
    }

    public void setAzimuth(float azimuth) {
        // Setting -1 makes the next compass reading only be stored, without a rotation.
        this.azimuth = azimuth;
    }

    public void setUserFixMode(boolean value) {
        userFixMode = value;
    }
}
