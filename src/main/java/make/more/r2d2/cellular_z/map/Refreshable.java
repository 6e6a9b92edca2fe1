/*
 * Single-method contract: implementers refresh their state when update() is called.
 */
package make.more.r2d2.cellular_z.map;

public interface Refreshable {

    void update();

}
