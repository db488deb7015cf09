/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

/** A marker ytem: an item type name and one location on a stack slice. */
public class YtemOJ {
    private String type;
    private int stack;
    private double x;
    private double y;

    public YtemOJ(String type, int stack, double x, double y) {
        this.type = type;
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public String getYtemDef() {
        return type;
    }

    /** A marker has a single location, whatever the index. */
    public LocationOJ getLocation(int index) {
        return new LocationOJ(x, y);
    }

    public int getStackIndex() {
        return stack;
    }
}
