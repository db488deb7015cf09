/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.processor;

import oj.OJ;
import oj.processor.state.CreateCellStateOJ;
import oj.project.CellOJ;
import oj.project.YtemOJ;

public class ToolStateProcessorOJ {
    private Object toolStateObject;

    public Object getToolStateObject() {
        return toolStateObject;
    }

    public void setToolStateObject(Object state) {
        toolStateObject = state;
    }

    /** A click; in the create-cell state it adds a new cell to the image holding one ytem there. */
    public void mousePressed(String imageFilename, int stackIndex, double x, double y, int flags) {
        if (toolStateObject instanceof CreateCellStateOJ) {
            YtemOJ ytem = new YtemOJ(OJ.getMacroProcessor().getSelectedItem(), stackIndex, x, y);
            OJ.getData().getCells().addCell(new CellOJ(imageFilename, ytem));
        }
    }
}
