/* Stand-in for ObjectJ, which no registry serves: a small in-memory project, with only what ptReg_ uses. */

import java.io.File;
import java.io.IOException;

import com.google.gson.JsonParseException;

import ij.IJ;
import ij.Macro;
import ij.plugin.PlugIn;

import oj.OJ;
import oj.project.DataOJ;

/**
 * Installs the stand-in and opens the project file named by the "project" option, as in
 * run("ObjectJ ", "project=[/path/cells.ojj]").
 */
public class ObjectJ_ implements PlugIn {
    public static int isInstalled = 0;

    @Override
    public void run(String arg) {
        isInstalled = 1;
        String options = Macro.getOptions();
        String project = options == null ? null : Macro.getValue(options, "project", null);
        if (project == null) {
            return;
        }
        try {
            OJ.setData(DataOJ.open(new File(project)));
        } catch (IOException | JsonParseException e) {
            IJ.error("ObjectJ", "Cannot open " + project + ": " + e.getMessage());
        }
    }
}
