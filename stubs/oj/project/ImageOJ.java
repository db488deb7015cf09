/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.project;

import ij.ImagePlus;
import ij.WindowManager;

/** An image of the project; its cells are found in the project's cell list as they stand now. */
public class ImageOJ {
    private final String filename;
    private final CellsOJ cells;

    ImageOJ(String filename, CellsOJ cells) {
        this.filename = filename;
        this.cells = cells;
    }

    public String getFilename() {
        return filename;
    }

    /** The global index of this image's first cell, -1 when it has none. */
    public int getFirstCell() {
        return cells.firstIndexOf(filename);
    }

    /** The global index of this image's last cell, -1 when it has none. */
    public int getLastCell() {
        return cells.lastIndexOf(filename);
    }

    public int getCellCount() {
        return getFirstCell() < 0 ? 0 : getLastCell() - getFirstCell() + 1;
    }

    /** The ImageJ ID of the open image of this title, 0 when none is open. */
    public int getID() {
        ImagePlus imp = getImagePlus();
        return imp == null ? 0 : imp.getID();
    }

    public ImagePlus getImagePlus() {
        return WindowManager.getImage(filename);
    }
}
