/*
 * Draws a polar sky plot of satellites, with a per-constellation count legend at the top left.
 * Data arrives through either setSatellite overload. One takes a GnssStatus, stored as Object and
 * cast only after an API 24 check. The other takes a list of legacy GpsSatellite. Each setter
 * stores its data and posts a redraw. onDraw uses the GnssStatus on API 24 and above when one is
 * set, and the list otherwise. For each satellite it clears the counts, places a flag at a spot
 * computed from elevation and azimuth, and counts it by constellation before drawing the legend.
 */
package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.PrnUtil;
import make.more.r2d2.cellular_z.util.ViewUtils;

public class SatelliteSky extends View {
    /**
     * The index matches the GnssStatus constellation type constants, 0 unknown through 7 IRNSS.
     * That index is also used for satelliteCounts and the legend order.
     */
    int[] flagIds = {
            R.mipmap.flag_ufo,              //0
            R.mipmap.flag_usa,              //1
            R.mipmap.flag_sbas,             //2
            R.mipmap.flag_russia,           //3
            R.mipmap.flag_jp,               //4
            R.mipmap.flag_cn,               //5
            R.mipmap.flag_eu,               //6
            R.mipmap.flag_india             //7
    };

    private Object gnssStatus;
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint labelPaint = new TextPaint();
    /**
     * One counter per flagIds entry; it is rebuilt on every draw and feeds the legend.
     */
    int[] satelliteCounts = new int[flagIds.length];
    private ArrayList<GpsSatellite> satellites;

    public SatelliteSky(Context context) {
        super(context);
    }

    public SatelliteSky(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SatelliteSky(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Half of the smaller content dimension; for example, 300x200 content gives 100.
     */
    private int getSpace() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height < width) {
            return height / 2;
        }
        return width / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        super.onDraw(canvas);
        float textSize = ViewUtils.dpToPx(getContext(), 8); //文本大小
        // Shrunk by half the text size so edge labels fit; for example, a space of 100 and a
        // textSize of 16 give a radius of 92.
        int radius = getSpace() - (int) textSize / 2;

        canvas.save();
        // Moves the origin to the plot center: radius in from the right padding and getSpace below
        // the top padding. This leaves the left side free for the legend.
        canvas.translate(getWidth() - getPaddingRight() - radius, getPaddingTop() + getSpace());

        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on each oval. With radius 90, the outer oval at 75 and a stroke
        // of 30 give a band from 60 to 90. The inner oval at 15 gives a filled disk out to 30.
        ringPaint.setStrokeWidth(radius / 3);
        ringPaint.setColor(0x44FFFFFF);

        tickPaint.setStrokeWidth((float) ViewUtils.dpToPx(getContext(), 0.5f));
        tickPaint.setColor(0x22FFFFFF);

        outerRect.set(-radius * 5 / 6, -radius * 5 / 6, radius * 5 / 6, radius * 5 / 6);
        innerRect.set(-radius / 6, -radius / 6, radius / 6, radius / 6);
        canvas.drawOval(outerRect, ringPaint);
        canvas.drawOval(innerRect, ringPaint);

        // Six diameters at 30 degree steps draw twelve spokes from the center.
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * i / 6;
            int x = (int) (radius * Math.sin(angle));
            int y = (int) (radius * Math.cos(angle));
            canvas.drawLine(x, y, -x, -y, tickPaint);
        }

        labelPaint.setARGB(255, 232, 191, 106);
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);

        // Cleared each frame so counts reflect only what this frame plots.
        for (int i = 0; i < satelliteCounts.length; i++) {
            satelliteCounts[i] = 0;
        }

        //android 7.0及以上，且已有GnssStatus
        if (Build.VERSION.SDK_INT >= 24 && gnssStatus != null) {
            GnssStatus status = (GnssStatus) gnssStatus;
            if (status.getSatelliteCount() > 0) {
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    try {
                        // Distance from the center is radius times cos(elevation), so 0 degrees
                        // lies on the rim and 90 degrees at the center. For example, radius 90 and
                        // elevation 60 give 45.
                        double radius_ = radius * Math.cos(Math.PI * status.getElevationDegrees(i) / 180);
                        // Azimuth turns clockwise from up, with sin giving x and cos giving y. y
                        // is negated when drawing because canvas y grows downward. For example, 90
                        // degrees lands to the right.
                        int x = (int) (radius_ * Math.sin(Math.PI * status.getAzimuthDegrees(i) / 180));
                        int y = (int) (radius_ * Math.cos(Math.PI * status.getAzimuthDegrees(i) / 180));
                        // A constellation type beyond 7 overflows the array and is caught below,
                        // skipping that satellite.
                        satelliteCounts[status.getConstellationType(i)]++;
                        int flagId = flagIds[status.getConstellationType(i)];
                        // mutate() keeps the alpha change from reaching other drawables that share
                        // the same resource state.
                        Drawable drawable = getResources().getDrawable(flagId).mutate();
                        // A square of side 2·textSize centered on the satellite's point.
                        drawable.setBounds(x - (int) textSize, -y - (int) textSize, x + (int) textSize, -y + (int) textSize);
                        drawable.setAlpha(200);
                        drawable.draw(canvas);
                        // The svid label sits right of the flag, with its baseline lifted by the
                        // font's bottom metric.
                        canvas.drawText(String.valueOf(status.getSvid(i)), x + textSize, -y - labelPaint.getFontMetrics().bottom, labelPaint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }//android 7.0以下，或没有GnssStatus
        else {
            if (satellites != null && satellites.size() > 0) {
                // Walks the list backwards, so earlier entries are drawn last and end up on top.
                for (int i = satellites.size() - 1; i >= 0; i--) {
                    int x, y;
                    int flagId;
                    try {
                        GpsSatellite gpsSatellite = satellites.get(i);
                        double radius_ = radius * Math.cos(Math.PI * gpsSatellite.getElevation() / 180);
                        x = (int) (radius_ * Math.sin(Math.PI * gpsSatellite.getAzimuth() / 180));
                        y = (int) (radius_ * Math.cos(Math.PI * gpsSatellite.getAzimuth() / 180));
                        // Unrecognized PRNs keep the unknown flag and get no label.
                        flagId = R.mipmap.flag_ufo;
                        PrnUtil.PrnInfo prnInfo = PrnUtil.getPrnInfo(getContext(), gpsSatellite.getPrn());
                        if (prnInfo != null) {
                            //绘制对应的标识即可
                            flagId = prnInfo.flag;
                            canvas.drawText(String.valueOf(prnInfo.svid), x + textSize, -y - labelPaint.getFontMetrics().bottom, labelPaint);
                        }
                        // Maps the flag resource back to its index; a flag not in flagIds is drawn
                        // but not counted.
                        for (int j = 0; j < flagIds.length; j++) {
                            if (flagId == flagIds[j]) {
                                satelliteCounts[j]++;
                            }
                        }
                        Drawable drawable = getResources().getDrawable(flagId).mutate();
                        drawable.setAlpha(200);
                        drawable.setBounds(x - (int) textSize, -y - (int) textSize, x + (int) textSize, -y + (int) textSize);
                        drawable.draw(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Restored before the legend, so the legend uses untranslated view coordinates.
        canvas.restore();

        // Legend rows are 2·textSize tall and stack from the top padding, one per constellation
        // with a nonzero count. The ++index inside setBounds makes the bottom edge the next row's
        // top. For example, with textSize 16 the rows span 0–32 and then 32–64.
        int index = 0;
        for (int i = 0; i < satelliteCounts.length; i++) {
            if (satelliteCounts[i] > 0) {
                Drawable drawable = getResources().getDrawable(flagIds[i]);
                drawable.setBounds(getPaddingLeft(), getPaddingTop() + (index * (int) textSize * 2),
                        getPaddingLeft() + (int) textSize * 2, getPaddingTop() + (++index * (int) textSize * 2));
                drawable.draw(canvas);
                Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                // index has already been incremented, so (index - 1) selects this row. The
                // textSize term is half a row and centers the count vertically beside the flag.
                canvas.drawText(String.valueOf(satelliteCounts[i]), getPaddingLeft() + textSize * 2.3f, getPaddingTop() + textSize + textHeight / 2 - fontMetrics.bottom + (index - 1) * (int) textSize * 2, labelPaint);
            }
        }
    }

    public void setSatellite(ArrayList<GpsSatellite> satellites) {
        this.satellites = satellites;
        // postInvalidate allows calls from threads other than the UI thread.
        postInvalidate();
    }

    /**
     * A non-null status takes precedence over the list on API 24 and above.
     */
    public void setSatellite(Object status) {
        this.gnssStatus = status;
        postInvalidate();
    }
}
