/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

import java.util.ArrayList;
import java.util.List;

/** A cell of one image, holding ytems. */
public class CellOJ {
    private String image;
    private List<YtemOJ> ytems = new ArrayList<YtemOJ>();

    public CellOJ(String image, YtemOJ ytem) {
        this.image = image;
        ytems.add(ytem);
    }

    String getImageName() {
        return image;
    }

    public int getYtemsCount() {
        return ytems.size();
    }

    public YtemOJ getYtemByIndex(int index) {
        return ytems.get(index);
    }
}
