/*
 * Lets views expose the RoundHelper they draw with.
 */
package make.more.r2d2.round_corner.round;

public interface RoundHelperProvider {
    RoundHelper getRoundHelper();
}
