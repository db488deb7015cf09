/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

public class YtemDefOJ {
    private final String name;

    YtemDefOJ(String name) {
        this.name = name;
    }

    public String getYtemDefName() {
        return name;
    }
}
