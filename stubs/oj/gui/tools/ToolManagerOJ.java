/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj.gui.tools;

import oj.OJ;
import oj.processor.state.CreateCellStateOJ;

public class ToolManagerOJ {
    private static final ToolManagerOJ instance = new ToolManagerOJ();

    public static ToolManagerOJ getInstance() {
        return instance;
    }

    /** The "Marker" tool creates cells; the stand-in has no other tool. */
    public void selectTool(String toolName) {
        OJ.getToolStateProcessor().setToolStateObject(toolName.equals("Marker") ? new CreateCellStateOJ() : null);
    }
}
