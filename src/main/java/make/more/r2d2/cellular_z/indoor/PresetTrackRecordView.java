/*
 * Shows a floor-plan bitmap that the user can pan, pinch-zoom and rotate, and lets them tap nodes
 * of a preset track (at most 26, labelled A–Z) that are stored in bitmap coordinates. Once
 * startRecording is called with two or more nodes, captureState buffers signal snapshots and each
 * advanceStep places the buffered ones along the current segment by linear time interpolation,
 * appending them to the shared Memento.indoorStates list. undo steps back through either nodes or
 * recorded segments. onDraw maps nodes and recorded states through imageMatrix, while saveBitmapTo
 * paints the states straight onto a copy of the base bitmap.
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
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.TrackControlView;

/**
 * 有预置轨迹记录 view
 */
public class PresetTrackRecordView extends View implements RadioGroup.OnCheckedChangeListener {
    /**
     * touchMode values: IDLE ignores moves, DRAG pans relative to the down position, ZOOM scales
     * and rotates about the two-finger midpoint.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;
    /**
     * Position and time of the first finger at ACTION_DOWN; they serve as the drag origin and also
     * decide on ACTION_UP whether the gesture was a tap.
     */
    float downX = 0;
    float downY = 0;
    long downTime = 0;
    /**
     * Midpoint of the two fingers at ACTION_POINTER_DOWN, used as the pivot for both scale and
     * rotation.
     */
    PointF center = new PointF();
    /**
     * Track nodes in bitmap coordinates, so they stay attached to the map whatever imageMatrix
     * becomes; node i is labelled 'A' + i.
     */
    List<PointF> points = new ArrayList<>();
    /**
     * 所有记录期间临时存储的蓝点核心信息
     */
    List<IndoorStateBean> pendingStates = new ArrayList<>();
    /**
     * 是否正在执行记录，如果不是则记录点位，即设置新轨迹节点
     */
    boolean recording = false;
    /**
     * 系统时间毫秒
     */
    long lastStepTime;
    /**
     * 1是第一步，第一步就是0与1之间点位，只用来设置轨迹，此时 currentStep 恒为 1
     */
    int currentStep = 1;
    /**
     * 每步储存的记录点数
     */
    int[] pointCounts;
    /**
     * Replaced at each ACTION_POINTER_DOWN before ZOOM mode reads it; the current distance divided
     * by it is the total scale since the gesture began.
     */
    float startDistance = 1f;
    // 初始手指旋转角度
    float startAngle = 0;
    /**
     * imageMatrix maps bitmap coordinates to view coordinates and is the only matrix onDraw uses;
     * savedMatrix is the snapshot at gesture start and workMatrix is rebuilt from it on every
     * move, so transforms never compound across move events.
     */
    Matrix imageMatrix = new Matrix();
    Matrix workMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int touchMode = STATE_IDLE;
    // 底图
    Bitmap baseBitmap;
    boolean isDirty = false;
    /**
     * Display size in pixels, used for the initial fit in setBitMap and for the bounds in
     * isImageOffscreen.
     */
    int screenWidth;
    int screenHeight;
    private Paint fillPaint = new Paint();
    private Paint linePaint = new Paint();
    private TextPaint labelPaint = new TextPaint();
    /**
     * Shared two-element buffer for Matrix.mapPoints, so drawing allocates no arrays per point.
     */
    private float[] tmpPoint = new float[2];

    public PresetTrackRecordView(Context context) {
        super(context);
        // Besides reading the screen size, this empties the shared Memento.indoorStates list.
        initScreenSize(context);
    }

    public PresetTrackRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    /**
     * 判断图片是否缩放过度或移出屏幕
     */
    private boolean isImageOffscreen() {
        if (baseBitmap == null) {
            return false;
        }
        // The nine values are the row-major 3x3 matrix; the four corners (0,0), (w,0), (0,h) and
        // (w,h) of the bitmap are mapped by hand as x' = v0·x + v1·y + v2 and y' = v3·x + v4·y +
        // v5.
        float[] imageMatrixValue = new float[9];
        workMatrix.getValues(imageMatrixValue);
        float p11x = imageMatrixValue[0] * 0 + imageMatrixValue[1] * 0 + imageMatrixValue[2];
        float p11y = imageMatrixValue[3] * 0 + imageMatrixValue[4] * 0 + imageMatrixValue[5];
        float p12x = imageMatrixValue[0] * baseBitmap.getWidth() + imageMatrixValue[1] * 0 + imageMatrixValue[2];
        float p12y = imageMatrixValue[3] * baseBitmap.getWidth() + imageMatrixValue[4] * 0 + imageMatrixValue[5];
        float p21x = imageMatrixValue[0] * 0 + imageMatrixValue[1] * baseBitmap.getHeight() + imageMatrixValue[2];
        float p21y = imageMatrixValue[3] * 0 + imageMatrixValue[4] * baseBitmap.getHeight() + imageMatrixValue[5];
        float p22x = imageMatrixValue[0] * baseBitmap.getWidth() + imageMatrixValue[1] * baseBitmap.getHeight() + imageMatrixValue[2];
        float p22y = imageMatrixValue[3] * baseBitmap.getWidth() + imageMatrixValue[4] * baseBitmap.getHeight() + imageMatrixValue[5];
        // Length of the mapped top edge, i.e. the on-screen width of the image; with screenWidth
        // 1080 it counts as over-zoomed below 360 or above 3240.
        double distance = Math.sqrt((p11x - p12x) * (p11x - p12x) + (p11y - p12y) * (p11y - p12y));
        if (distance < screenWidth / 3 || distance > screenWidth * 3) {
            return true;
        } else if ((p11x < screenWidth / 3 && p12x < screenWidth / 3 && p21x < screenWidth / 3 && p22x < screenWidth / 3) ||
                p11x > 2 * screenWidth / 3 && p12x > 2 * screenWidth / 3 && p21x > 2 * screenWidth / 3 && p22x > 2 * screenWidth / 3) {
            // Reached when all four corners lie left of one third of the screen width, or all lie
            // right of two thirds.
            return true;
        } else if ((p11y < screenHeight / 3 && p12y < screenHeight / 3 && p21y < screenHeight / 3 && p22y < screenHeight / 3) ||
                p11y > 2 * screenHeight / 3 && p12y > 2 * screenHeight / 3 && p21y > 2 * screenHeight / 3 && p22y > 2 * screenHeight / 3) {
            // Same test vertically, against thirds of the screen height.
            return true;
        }
        return false;
    }

    /**
     * 计算两个手指间的中间点
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        // Only pointers 0 and 1 are used; any further fingers are ignored.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 计算旋转角度
     */
    private float getRotationAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 gives the direction of the line between the two pointers in -180..180 degrees;
        // ACTION_MOVE uses its change since pointer down as the rotation.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    //计算 p1p2 之间距离
    private float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void captureState() {
        // Once currentStep reaches points.size() every segment is done, so later snapshots are
        // dropped.
        if (recording && currentStep < points.size()) { //此行记录的最后一点不要，因为要在进行本行记录时下一行的终止点
            pendingStates.add(IndoorStateBean.get());
        }
    }

    public void initScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        Memento.indoorStates.clear();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 中间步进结束，储存此行打点数据和步进操作，
     * 非记录时自由新增轨迹中的点，记录后将不可以
     */
    public int advanceStep() {
        // Handles segment currentStep-1 → currentStep. A pending state's fraction is (t −
        // lastStepTime)/(now − lastStepTime); with lastStepTime 1000, now 3000, t 2500 and nodes
        // (0,0)→(100,40), fraction 0.75 gives locOnPic (75,30). States not newer than lastStepTime
        // are discarded.
        if(currentStep <= points.size() - 1) {
            PointF from = points.get(currentStep - 1);
            PointF to = points.get(currentStep);
            long nowTime = System.currentTimeMillis();
            int count = 0;
            for (IndoorStateBean bean : pendingStates) {
                if (bean.timeMillis > lastStepTime) {
                    bean.locOnPic = new PointF(from.x + (to.x - from.x) * (bean.timeMillis - lastStepTime) / (nowTime - lastStepTime),
                            from.y + (to.y - from.y) * (bean.timeMillis - lastStepTime) / (nowTime - lastStepTime));
                    Memento.indoorStates.add(bean);
                    count++;
                }
            }
            pendingStates.clear();
            // Per-segment count lets undo pop exactly this segment's entries from the end of the
            // shared list.
            pointCounts[currentStep - 1] = count;
            currentStep ++;
            // The next segment is timed from this moment.
            lastStepTime = nowTime;
        }
        postInvalidate();
        // After the final segment the returned value equals points.size().
        return currentStep;
    }

    /**
     * 撤回一行记录的数据或点位
     * @return 当前步进数，未记录时为 0
     */
    public int undo() {
        // Before recording, undo removes the newest node and always returns 0; while recording it
        // removes the last completed segment instead.
        if (!recording) {
            if (points.size() > 0) {
                points.remove(points.size() - 1);
            }
            postInvalidate();
            return 0;
        } else {
            if (currentStep != 1) {
                // E.g. with currentStep 3 the B→C segment is undone: pointCounts[1] entries are
                // popped from the end of Memento.indoorStates and currentStep drops to 2. At step
                // 1 nothing has been stored, so nothing changes.
                for (int i = 0; i < pointCounts[currentStep - 2]; i++) {
                    Memento.indoorStates.remove(Memento.indoorStates.size() - 1);
                }
                currentStep --;
            }
        }
        postInvalidate();
        return currentStep;
    }

    /**
     * 保存测试功能
     */
    public void saveScreenshot() {
        // Renders the view as it currently looks, pan and zoom included, into an ARGB bitmap and
        // writes it as quality-100 JPEG to temp.jpg at the external storage root, replacing any
        // existing file.
        Bitmap temBitMap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temCanvas = new Canvas(temBitMap);
        this.draw(temCanvas);
        temCanvas.save();
        temCanvas.restore();
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "temp.jpg");
        if (!file.exists()) {
        } else {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            temBitMap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            System.out.println("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveBitmapTo(String folderStr, String fileName) {
        // Draws in bitmap coordinates (locOnPic without imageMatrix), so the output does not
        // depend on the current view transform; it needs baseBitmap to be set. Dot radius is
        // width/100 in integer division, e.g. 7 px for a 720-wide bitmap.
        Bitmap temBitMap = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), this.baseBitmap.getConfig());
        Canvas temCanvas = new Canvas(temBitMap);
        temCanvas.drawBitmap(this.baseBitmap, 0, 0, new Paint());
        Paint paint = new Paint();
        for (int i = 0; i < Memento.indoorStates.size(); i++) {
            IndoorStateBean bean = Memento.indoorStates.get(i);
            paint.setColor(TrackControlView.getCurrentLevel(bean));
            tmpPoint[0] = bean.locOnPic.x;
            tmpPoint[1] = bean.locOnPic.y;
            temCanvas.drawCircle(tmpPoint[0], tmpPoint[1], temBitMap.getWidth() / 100, paint);
        }
        temCanvas.save();
        temCanvas.restore();
        // 创建文件夹
        File folder = new File(folderStr);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders.
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        if (!file.exists()) {
        } else {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            temBitMap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            System.out.println("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始记录，此时点位不可以调整
     */
    public int startRecording() {
        // Needs at least two nodes to form a segment; with fewer nothing changes, and the returned
        // node count lets the caller tell.
        if(points.size() > 1) {
            recording = true;
            // One slot per segment, e.g. 4 nodes give 3 counts.
            pointCounts = new int[points.size() - 1];
            lastStepTime = System.currentTimeMillis();
            pendingStates.clear();
            postInvalidate();
        }
        return points.size();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any selection change triggers a redraw, which recomputes dot colours and numbers in
        // onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // SignalColors.resetSectionCounts before drawing and TrackControlView.clearSections after
        // it bracket the per-state calls to TrackControlView.
        SignalColors.resetSectionCounts();
            canvas.save();
            if (baseBitmap != null) {
                canvas.drawBitmap(baseBitmap, imageMatrix, null);
            }
            // Translucent white wash over the map so the markers stand out.
            canvas.drawColor(0x33FFFFFF);
            fillPaint.setColor(0xFF880000);
            linePaint.setColor(0x66000000);
            linePaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 1));
            labelPaint.setTextSize(ViewUtils.dpToPx(getContext(), 10));
            labelPaint.setColor(0xFFFFFFFF);
            // Float.MAX_VALUE marks that there is no previous node yet, so no line is drawn before
            // the first one.
            float lastX = Float.MAX_VALUE;
            float lastY = Float.MAX_VALUE;
            float dotSize;
            for (int i = 0; i < points.size(); i++) {
                // While recording, the target node of the current segment and the line into it are
                // green with a larger dot; otherwise the newest node is green. Other nodes reset
                // to dark red with grey lines.
                if (recording && i == currentStep) {
                    linePaint.setColor(0xFF008800);
                    fillPaint.setColor(0xFF008800);
                    dotSize = ViewUtils.dpToPx(getContext(), 8);
                } else if (!recording && i == points.size() - 1) {
                    fillPaint.setColor(0xFF008800);
                    dotSize = ViewUtils.dpToPx(getContext(), 8);
                } else {
                    linePaint.setColor(0x66000000);
                    fillPaint.setColor(0xFF880000);
                    dotSize = ViewUtils.dpToPx(getContext(), 6);
                }
                PointF point = points.get(i);
                tmpPoint[0] = point.x;
                tmpPoint[1] = point.y;
                imageMatrix.mapPoints(tmpPoint);
                if (lastX != Float.MAX_VALUE) {
                    canvas.drawLine(lastX, lastY, tmpPoint[0], tmpPoint[1], linePaint);
                }
                canvas.drawCircle(tmpPoint[0], tmpPoint[1], dotSize, fillPaint);
                // The 26-node cap in onTouchEvent keeps these labels within A–Z.
                String str = "" + (char) ('A' + i);
                Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                // Centred text: x is shifted left by half the text width, and since ascent is
                // negative, subtracting (ascent + descent)/2 centres the glyphs vertically on the
                // dot.
                canvas.drawText(str, tmpPoint[0] - labelPaint.measureText(str) / 2, tmpPoint[1] - (fontMetrics.ascent + fontMetrics.descent) / 2, labelPaint);
                lastX = tmpPoint[0];
                lastY = tmpPoint[1];
            }
            labelPaint.setTextSize(ViewUtils.dpToPx(getContext(), 6));
            labelPaint.setColor(0xCCFFFFFF);
            // Recorded states are stored in bitmap coordinates and mapped through imageMatrix like
            // the nodes; the number label is drawn only when getCurrentNumber returns non-null.
            for (int i = 0; i < Memento.indoorStates.size(); i++) {
                IndoorStateBean bean = Memento.indoorStates.get(i);
                fillPaint.setColor(TrackControlView.getCurrentLevel(bean));
                tmpPoint[0] = bean.locOnPic.x;
                tmpPoint[1] = bean.locOnPic.y;
                imageMatrix.mapPoints(tmpPoint);
                canvas.drawCircle(tmpPoint[0], tmpPoint[1], ViewUtils.dpToPx(getContext(), 6), fillPaint);
                Integer number = TrackControlView.getCurrentNumber(bean);
                if (number != null) {
                    String str = number.toString();
                    Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                    canvas.drawText(str, tmpPoint[0] - labelPaint.measureText(str) / 2, tmpPoint[1] - (fontMetrics.ascent + fontMetrics.descent) / 2, labelPaint);
                }
            }
            canvas.restore();
            TrackControlView.clearSections();
    }

    /**
     * 移动拖拽图片区域
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so POINTER_DOWN/UP are matched for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //当有触摸事件时
                touchMode = STATE_DRAG;
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                savedMatrix.set(imageMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers ends the gesture; the remaining finger does not
                // pan until a fresh ACTION_DOWN.
                touchMode = STATE_IDLE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当屏幕上已经有触点（手指），再有一个手指压下屏幕
                touchMode = STATE_ZOOM;
                startDistance = getPointerDistance(event);
                startAngle = getRotationAngle(event);
                // Re-snapshotting lets the zoom start from any pan already applied.
                savedMatrix.set(imageMatrix);
                computeMidpoint(center, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == STATE_ZOOM) {
                    // 处理缩放和旋转
                    workMatrix.set(savedMatrix);
                    float rotateAngle = getRotationAngle(event) - startAngle;
                    float scale = getPointerDistance(event) / startDistance;
                    workMatrix.postScale(scale, scale, center.x, center.y);
                    workMatrix.postRotate(rotateAngle, center.x, center.y);
                    imageMatrix.set(workMatrix);
                    invalidate();
                } else if (touchMode == STATE_DRAG){
                    // 处理拖拽事件
                    workMatrix.set(savedMatrix);
                    float translateX = event.getX() - downX;
                    float translateY = event.getY() - downY;
                    workMatrix.postTranslate(translateX, translateY);
                    imageMatrix.set(workMatrix);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a DRAG that moved under 2 dp on each axis and lasted under 200 ms, and
                // it adds a node only while not recording and with fewer than 26 nodes.
                if (touchMode == STATE_DRAG && !recording) {
                    if (Math.abs(event.getX() - downX) < ViewUtils.dpToPx(getContext(), 2) && Math.abs(event.getY() - downY) < ViewUtils.dpToPx(getContext(), 2)
                            && System.currentTimeMillis() - downTime < 200 && points.size() < 26) {
                        float[] pointsTemp = new float[2];
                        pointsTemp [0] = event.getX();
                        pointsTemp [1] = event.getY();
                        Matrix matrix = new Matrix();
                        // The inverse matrix turns the touch position into bitmap coordinates for
                        // storage.
                        imageMatrix.invert(matrix);
                        matrix.mapPoints(pointsTemp);
                        PointF pointTemp = new PointF(pointsTemp[0], pointsTemp[1]);
                        points.add(pointTemp);
                        invalidate();
                    }
                }
                touchMode = STATE_IDLE;
                break;
        }
        return true;
    }

    // 更新底图
    public void setBitMap(Bitmap bit){
        // A null bitmap is replaced by a blank 720x1280 RGB_565 placeholder.
        baseBitmap = bit;
        if (baseBitmap ==null){
            baseBitmap = Bitmap.createBitmap(720,1280, Bitmap.Config.RGB_565);
        }
        imageMatrix = new Matrix();
        // Fits the bitmap to the screen width and centres it vertically: a 720x1280 bitmap on a
        // 1080x1920 screen gets scale 1.5 and offset 960 − 640·1.5 = 0.
        float scale = screenWidth*1.0f/baseBitmap.getWidth();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(0, screenHeight/2- baseBitmap.getHeight()/2*scale);
    }
}
