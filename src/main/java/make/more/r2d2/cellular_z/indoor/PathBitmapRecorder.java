/*
 * Records a dead-reckoned path on a bitmap. Each onLocationFixed call adds a point 10 pixels from
 * the previous one, in the direction of the current compass azimuth, starting from the bitmap
 * centre. saveBitmap later draws every recorded point as a dark red circle on a copy of the bitmap
 * and writes the copy as a JPEG. setBitmap must be called before either method, because both read
 * the bitmap.
 */
package make.more.r2d2.cellular_z.indoor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.SensorLocationMgr;

/**
 * 按方位角记录定位点，保存时将轨迹绘制到位图副本上
 */

public class PathBitmapRecorder implements SensorLocationMgr.FixedLocationListener {
    List<IndoorStateBean> points=new ArrayList<>();
    Bitmap bitmap;
    public PathBitmapRecorder() {

    }

    /**
     * Creates folderStr if it is missing and replaces any file with the same name. IO errors are
     * printed, not thrown.
     */
    public void saveBitmap(String folderStr,String filename){
        //复制目标位图，在其上进行绘制
        Bitmap cbitmap=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),bitmap.getConfig());
        Canvas canvas =new Canvas(cbitmap);
        // The source bitmap is only read, so the recorded path never changes the map itself.
        canvas.drawBitmap(bitmap,0,0,new Paint());
        Paint paint=new Paint();
        paint.setColor(0xff990000);
        float[] pointBuffer=new float[2];
        for (IndoorStateBean state : points) {
            pointBuffer[0]=state.locOnPic.x;
            pointBuffer[1]=state.locOnPic.y;
            //绘制点
            canvas.drawCircle(pointBuffer[0], pointBuffer[1], 5, paint);
        }
        canvas.save();
        canvas.restore();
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
            // Quality 100 is the highest JPEG setting.
            cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
            fs.close();
            System.out.println("saveBmp is here");

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitMap) {
        bitmap=bitMap;
    }

    @Override
    public void onLocationFixed() {
        // The first point steps off from the bitmap centre. Later points step from the last
        // recorded point.
        PointF prePoint=new PointF(bitmap.getWidth()/2,bitmap.getHeight()/2);
        if (this.points.size()>0)
            prePoint=points.get(points.size()-1).locOnPic;
        float azimuth=SensorLocationMgr.computeAzimuth();
        double radius=Math.PI*azimuth/180;
        // With azimuth 90, sin is 1 and cos is 0, so the point moves 10 px right. With azimuth 0
        // it moves 10 px up, because y grows downward.
        IndoorStateBean st=IndoorStateBean.get(new PointF(prePoint.x+(float) (10*Math.sin(radius)),prePoint.y-(float)(10*Math.cos(radius))));
        this.points.add(st);
    }

}
