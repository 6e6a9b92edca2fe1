/*
 * Maps a satellite svid to a display record made of a label from the ConstellationType string
 * array, a flag drawable and a possibly shifted number. getPrnInfo tests fixed svid ranges in
 * order, and any value outside them yields null.
 */
package make.more.r2d2.cellular_z.util;

import android.content.Context;

import make.more.r2d2.cellular_z.R;

public class PrnUtil {

    public static PrnInfo getPrnInfo(Context context, int svid) {
        // The array needs at least six entries; index 0 is never used.
        String[] typeArr = context.getResources().getStringArray(R.array.ConstellationType);

        if (svid < 1) {
            return null;
        } else if (svid <= 32) {
            return new PrnInfo(typeArr[1], R.mipmap.flag_usa, svid);
        } else if (33 <= svid & svid <= 64) {
            // Ranges 33–64 and 96–105 share this label, flag and +87 shift, e.g. 40 becomes 127
            // and 100 becomes 187.
            return new PrnInfo(typeArr[2], R.mipmap.flag_sbas, svid + 87);
        } else if (65 <= svid & svid <= 88) {
            // Both flag_russia ranges subtract 64: 65–88 give 1–24, and 157–170 give 93–106.
            return new PrnInfo(typeArr[3], R.mipmap.flag_russia, svid - 64);
        } else if (96 <= svid & svid <= 105) {
            return new PrnInfo(typeArr[2], R.mipmap.flag_sbas, svid + 87);
        } else if (157 <= svid & svid <= 170) {
            return new PrnInfo(typeArr[3], R.mipmap.flag_russia, svid - 64);
        } else if (193 <= svid & svid <= 200) {
            return new PrnInfo(typeArr[4], R.mipmap.flag_jp, svid);
        } else if (201 <= svid & svid <= 237) {
            // 201–237 map to 1–37; gaps such as 89–95, 106–156 and 171–192, and anything above
            // 237, fall through to null.
            return new PrnInfo(typeArr[5], R.mipmap.flag_cn, svid - 200);
        } else {
            return null;
        }
    }

    public static class PrnInfo {

        public String type;
        public int flag;
        public int svid;

        public PrnInfo(String type, int flag, int svid) {
            this.type = type;
            this.flag = flag;
            this.svid = svid;
        }
    }


}
