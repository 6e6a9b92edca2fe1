/*
 * Keeps running lists of RSRP, RxLev and SNR samples plus timestamped network-type entries, and
 * averages each numeric list on demand. The lists are public, so callers append to them directly.
 * The four-argument resetCache restarts every list with at most one first sample. The no-argument
 * resetCache empties all four lists, and resetCacheNetStates empties only the network entries.
 */
package make.more.r2d2.cellular.pojo;

import java.util.ArrayList;

public class CacheStrength {
    public ArrayList<Integer> cacheRsrp = new ArrayList<>();
    public ArrayList<Integer> cacheRxlev = new ArrayList<>();
    public ArrayList<Integer> cacheSnr = new ArrayList<>();
    public ArrayList<NetState> cacheNetStates = new ArrayList<>();

    /**
     * Returns null for an empty list rather than 0, so callers can tell "no samples" from a real
     * zero. The sum is taken as int and then divided as float, e.g. [-100, -101] gives -201 / 2f =
     * -100.5.
     */
    private Float getAvg(ArrayList<Integer> cache){
        Float result = null;
        if(cache.size() > 0){
            int sum = 0;
            for(Integer i : cache){
                sum += i.intValue();
            }
            result = sum / (float)cache.size();
        }
        return result;
    }

    public Float getAvgRsrp(){
        return getAvg(cacheRsrp);
    }

    public Float getAvgRxlev(){
        return getAvg(cacheRxlev);
    }

    public Float getAvgSnr(){
        return getAvg(cacheSnr);
    }

    public void resetCache(Integer rsrp, Integer rxlev, Integer snr, String net){
        cacheRsrp.clear();
        cacheRxlev.clear();
        cacheSnr.clear();
        cacheNetStates.clear();
        // Each null argument leaves its list empty instead of adding a null sample.
        if(rsrp != null) cacheRsrp.add(rsrp);
        if(rxlev != null) cacheRxlev.add(rxlev);
        if(snr != null) cacheSnr.add(snr);
        if(net != null) cacheNetStates.add(new NetState(net));
    }

    public void resetCacheNetStates(){
        cacheNetStates.clear();
    }

    public void resetCache(){
        cacheRsrp.clear();
        cacheRxlev.clear();
        cacheSnr.clear();
        cacheNetStates.clear();
    }

    /**
     * time is the creation moment in milliseconds from System.currentTimeMillis.
     */
    public static class NetState {
        public String net;
        public long time;

        public NetState(String net){
            this.net = net;
            this.time = System.currentTimeMillis();
        }
    }
}
