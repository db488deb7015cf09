/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

import java.util.ArrayList;
import java.util.List;

/** The project's cells; the cells of one image stay together, in the project's image order. */
public class CellsOJ {
    private final List<CellOJ> cells = new ArrayList<CellOJ>();
    private final ImagesOJ images;

    CellsOJ(ImagesOJ images) {
        this.images = images;
    }

    public CellOJ getCellByIndex(int index) {
        return index >= 0 && index < cells.size() ? cells.get(index) : null;
    }

    public void removeCellByIndex(int index) {
        cells.remove(index);
    }

    /** Adds a cell after the last cell of its image. */
    public void addCell(CellOJ cell) {
        int order = images.indexOf(cell.getImageName());
        int index = 0;
        while (index < cells.size() && images.indexOf(cells.get(index).getImageName()) <= order) {
            index++;
        }
        cells.add(index, cell);
    }

    int firstIndexOf(String imageName) {
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).getImageName().equals(imageName)) {
                return i;
            }
        }
        return -1;
    }

    int lastIndexOf(String imageName) {
        for (int i = cells.size() - 1; i >= 0; i--) {
            if (cells.get(i).getImageName().equals(imageName)) {
                return i;
            }
        }
        return -1;
    }
}
