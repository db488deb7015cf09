/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */
package oj;

import oj.processor.EventProcessorOJ;
import oj.processor.MacroProcessorOJ;
import oj.processor.ToolStateProcessorOJ;
import oj.project.DataOJ;

public class OJ {
    private static DataOJ data;
    private static final EventProcessorOJ eventProcessor = new EventProcessorOJ();
    private static final ToolStateProcessorOJ toolStateProcessor = new ToolStateProcessorOJ();
    private static final MacroProcessorOJ macroProcessor = new MacroProcessorOJ();

    public static DataOJ getData() {
        return data;
    }

    public static void setData(DataOJ project) {
        data = project;
    }

    public static EventProcessorOJ getEventProcessor() {
        return eventProcessor;
    }

    public static ToolStateProcessorOJ getToolStateProcessor() {
        return toolStateProcessor;
    }

    public static MacroProcessorOJ getMacroProcessor() {
        return macroProcessor;
    }
}
