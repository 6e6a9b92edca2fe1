package make.more.r2d2.cellular;

/**
 * Told what changed. Codes: 1 pulse, 2 service state, 3 cell location, 4 cell info or signal,
 * 5 call state, 11 location fix, 21 Wi-Fi.
 */
public interface RefreshListener {
    void refresh(int code);
}
